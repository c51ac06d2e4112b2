/*
 * Carries bytes from the proxy to the program, one buffer at a time. write parks the caller's
 * buffer and signals. The program's readData blocks until a buffer is parked, turns its remaining
 * bytes into a String, marks them consumed and wakes callers blocked in get. As on the read side,
 * this object is the Future that write returns.
 */
package com.torberex.gas.uaproxy.jfglrun;

import java.nio.ByteBuffer;
import java.nio.channels.CompletionHandler;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class JFglrunAsynchronousWriteChannel implements Future<Integer> {
	
	protected final ReentrantLock writeLock = new ReentrantLock();
	protected final Condition writeLockReady = writeLock.newCondition();
	protected final Condition writeLockDone = writeLock.newCondition();
	
	private ByteBuffer writeBuffer = null;
	private AtomicInteger writeSize = new AtomicInteger(0);
	private JFglrunProcess writeDvm = null;
	private CompletionHandler<Integer, JFglrunProcess> writeHandler = null;
	
	JFglrunAsynchronousWriteChannel() {	}

	String readData()throws InterruptedException {
		String ret = null;
		writeLock.lock();

		// A loop, so a wake-up without a parked buffer waits again.
		while(writeBuffer == null)
			writeLockReady.await();
		// This needs an array-backed buffer, such as one from ByteBuffer.wrap; the bytes from
		// position to limit are decoded with the default charset.
		ret = new String(writeBuffer.array(), writeBuffer.arrayOffset() + writeBuffer.position(), writeBuffer.remaining());
		writeSize.set(writeBuffer.remaining());
		// Example: a wrapped 10-byte array has position 0 and limit 10, and flip sets the limit to
		// 0. remaining() then reads 0, so a writer looping on remaining stops after one pass.
		writeBuffer.flip();
						
		writeBuffer = null;
		// The handler is cleared before it is called, so one registration fires once, with the
		// byte count and the stored attachment.
		if(writeHandler != null) {
			CompletionHandler<Integer, JFglrunProcess> toCall = writeHandler;
			writeHandler = null;
			if(toCall != null)
				toCall.completed(writeSize.get(), writeDvm);
		}
		writeLockDone.signal();
		writeLock.unlock();
		
		return ret;
	}

	Future<Integer> write(ByteBuffer data) {
		writeLock.lock();
		
		writeBuffer = data;
		writeSize.set(0);
		writeLockReady.signal();
		writeLock.unlock();
		
		return this;
	}

	<A> void write(ByteBuffer data, A attachment, CompletionHandler<Integer, ? super A> handler){
		writeLock.lock();
		writeBuffer = data;
		writeSize.set(0);
		
		if (handler != null){
			writeDvm = (JFglrunProcess) attachment;
			writeHandler = (CompletionHandler<Integer, JFglrunProcess>) handler;
		}
		writeLockReady.signal();
		writeLock.unlock();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public Integer get() throws InterruptedException, ExecutionException {
		writeLock.lock();
		if(writeBuffer != null) {
			writeLockDone.await();
		}
		Integer ret = writeSize.get();
		writeLock.unlock();
		return ret;
	}

	@Override
	public Integer get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		writeLock.lock();
		if(writeBuffer != null) {
			if(!writeLockDone.await(timeout, unit)) {
				writeLock.unlock();
				throw new TimeoutException();
			}
		}
		Integer ret = writeSize.get();
		writeLock.unlock();
		return ret;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return writeSize.get() != 0;
	}	
}
