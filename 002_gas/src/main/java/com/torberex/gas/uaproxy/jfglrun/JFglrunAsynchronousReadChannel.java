/*
 * Carries text from the program to a waiting reader, one message per read. A reader registers a
 * buffer with read, and the program's writeData blocks until such a buffer exists. writeData then
 * copies the message in and wakes anyone blocked in get. This object is itself the Future returned
 * by read, so each read replaces the previous buffer and resets the result to zero.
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

public class JFglrunAsynchronousReadChannel implements Future<Integer> {
	protected final ReentrantLock readLock = new ReentrantLock();
	protected final Condition readLockReady = readLock.newCondition();
	protected final Condition readLockDone = readLock.newCondition();
	
	/**
	 * Byte count of the last delivered message. It is 0 from each read until writeData delivers,
	 * which is what isDone tests.
	 */
	private AtomicInteger readSize = new AtomicInteger(0);
	private ByteBuffer readBuffer = null;
	private JFglrunProcess readDvm = null;
	private CompletionHandler<Integer, JFglrunProcess> readHandler = null;	
	
	
	JFglrunAsynchronousReadChannel()	{	}

	void writeData(String s) {
		try {
			readLock.lock();			
			if(readBuffer == null) {
				// Waits for read to supply a buffer; read signals readLockReady after setting it.
				readLockReady.await();
			}

			// Example: "ok\n" becomes 3 bytes in the default charset, which are put into
			// readBuffer; readSize becomes 3, and a registered handler gets completed(3,
			// attachment).
			byte[] m = s.getBytes();
			readBuffer.put(m);
			readSize.set(m.length);
						
			if(readHandler != null) {
				CompletionHandler<Integer, JFglrunProcess> toCall = readHandler;
				// The handler is cleared before it is called, so one registration fires only once.
				readHandler = null;
				if(toCall != null)
					toCall.completed(m.length, readDvm);
			}
			// A null buffer marks the hand-off finished, which get checks before waiting.
			readBuffer = null;
			readLockDone.signal();
			readLock.unlock();
		} catch (InterruptedException e) {
			e.printStackTrace();
			readLock.unlock();
			Thread.currentThread().interrupt();
		}		
	}
	
	Future<Integer> read(ByteBuffer data) {
		readLock.lock();
		
		readBuffer = data;
		readSize.set(0);
		readLockReady.signal();
		
		readLock.unlock();
		
		return this;
	}

	<A> void read(ByteBuffer data, A attachment, CompletionHandler<Integer, ? super A> handler){
		readLock.lock();
		
		readBuffer = data;
		readSize.set(0);
		
		if (handler != null){
			readDvm = (JFglrunProcess) attachment;
			readHandler = (CompletionHandler<Integer, JFglrunProcess>) handler;
		}
		readLockReady.signal();
		
		readLock.unlock();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public Integer get() throws InterruptedException, ExecutionException {
		readLock.lock();
		if(readBuffer != null) {
			readLockDone.await();
		}
		Integer ret = readSize.get();
		readLock.unlock();
		return ret;
	}

	@Override
	public Integer get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		readLock.lock();
		if(readBuffer != null) {
			if(!readLockDone.await(timeout, unit)) {
				readLock.unlock();
				throw new TimeoutException();
			}
		}
		Integer ret = readSize.get();
		readLock.unlock();
		return ret;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return readSize.get() != 0;
	}	

}
