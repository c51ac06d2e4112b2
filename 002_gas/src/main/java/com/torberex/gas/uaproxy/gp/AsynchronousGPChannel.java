/*
 * In-memory byte channel linking UA request handling to an app running in its own thread, with a
 * read side and a write side that each have their own lock and condition. The UA side registers a
 * buffer and completion handler through read or write. The app thread then fills that buffer with
 * writeData or drains it with readData, waiting until a handler is registered, and calls the
 * handler with the byte count. The Future forms of read and write return null.
 */
package com.torberex.gas.uaproxy.gp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousByteChannel;
import java.nio.channels.CompletionHandler;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class AsynchronousGPChannel implements AsynchronousByteChannel {

	protected final ReentrantLock readLock = new ReentrantLock();
	protected final Condition readLockReady = readLock.newCondition();
	private CompletionHandler<Integer, GPProcess> readHandler = null;
	private ByteBuffer readBuffer = null;
	private GPProcess readDvm = null;

	
	protected final ReentrantLock writeLock = new ReentrantLock();
	protected final Condition writeLockReady = writeLock.newCondition();
	private CompletionHandler<Integer, GPProcess> writeHandler = null;
	private ByteBuffer writeBuffer = null;
	private GPProcess writeDvm = null;
	
	boolean isOpened = true;

	
	public void writeData(String s) {
		try {
			readLock.lock();
			// Loops until a read is pending; each call to read signals this condition.
			while (readHandler == null) {
				readLockReady.await();
			}

			CompletionHandler<Integer, GPProcess> toCall = readHandler;
			readHandler = null;

			// Encoded with the platform default charset. An empty string completes the read with
			// 0, which the receive handlers treat as end of stream. More bytes than the buffer has
			// room for make put throw BufferOverflowException.
			byte[] m = s.getBytes();
			readBuffer.put(m);
			if (toCall != null) {
				// The handler runs on this thread while readLock is still held.
				toCall.completed(m.length, readDvm);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} finally {
			readLock.unlock();
		}
	}

	public String readData() throws InterruptedException {
		String ret = null;
		writeLock.lock();
		try {
		if (writeHandler == null) {
			writeLockReady.await();
		}

		CompletionHandler<Integer, GPProcess> toCall = writeHandler;
		writeHandler = null;

		int len = writeBuffer.remaining();
		// Works on the backing array, so the buffer must be array-backed, as the wrapped array
		// from WriteHandlerGp is.
		ret = new String(writeBuffer.array(), writeBuffer.arrayOffset() + writeBuffer.position(), writeBuffer.remaining());
		writeBuffer.clear();
		if (toCall != null) {
			toCall.completed(len, writeDvm);
		}
		} finally {
			writeLock.unlock();
		}
		return ret;
	}

	@Override
	public void close() throws IOException {
		isOpened = false;
	}

	@Override
	public boolean isOpen() {
		return isOpened;
	}

	@Override
	public Future<Integer> read(ByteBuffer data) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <A> void read(ByteBuffer data, A attachment, CompletionHandler<Integer, ? super A> handler) {
		readLock.lock();
		readBuffer = data;
		// With a null handler only the buffer is replaced, and a waiting writeData keeps waiting.
		if (handler != null) {
			// The attachment must be a GPProcess, or this cast throws ClassCastException.
			readDvm = (GPProcess) attachment;
			readHandler = (CompletionHandler<Integer, GPProcess>) handler;
		}
		readLockReady.signal();
		readLock.unlock();
	}

	@Override
	public Future<Integer> write(ByteBuffer data) {
		return null;
	}


	@SuppressWarnings("unchecked")
	@Override
	public <A> void write(ByteBuffer data, A attachment, CompletionHandler<Integer, ? super A> handler) {
		writeLock.lock();
		writeBuffer = data;
		if (handler != null) {
			writeDvm = (GPProcess) attachment;
			writeHandler = (CompletionHandler<Integer, GPProcess>) handler;
		}
		writeLockReady.signal();
		writeLock.unlock();
	}

}
