/*
 * Presents an in-process program as an AsynchronousByteChannel by pairing two hand-off objects
 * whose directions cross. Bytes the proxy writes are taken by the program through readData. Text
 * the program emits through writeData fills the buffer the proxy supplied in read. Closing only
 * clears the flag that isOpen reports; neither hand-off is woken or stopped.
 */
package com.torberex.gas.uaproxy.jfglrun;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousByteChannel;
import java.nio.channels.CompletionHandler;
import java.util.concurrent.Future;

public class AsynchronousJFglrunChannel implements AsynchronousByteChannel  {

	private final JFglrunAsynchronousReadChannel readChannel = new JFglrunAsynchronousReadChannel();
	private final JFglrunAsynchronousWriteChannel writeChannel = new JFglrunAsynchronousWriteChannel();
	
	boolean isOpened = true;

	public AsynchronousJFglrunChannel() {
	}

	public void writeData(String s)	{
		readChannel.writeData(s);
	}

	public String readData() throws InterruptedException {
		return writeChannel.readData();
	}

	
	@Override
	public void close() throws IOException {
		isOpened = false;
	}

	@Override
	public boolean isOpen() { return isOpened; }
	
	@Override
	public Future<Integer> read(ByteBuffer data) { return readChannel.read(data); }
	
	@Override
	public <A> void read(ByteBuffer data, A attachment, CompletionHandler<Integer, ? super A> handler) { 
		readChannel.read(data, attachment, handler); 
	}
	
	@Override
	public Future<Integer> write(ByteBuffer data) { return writeChannel.write(data); }
	
	@Override
	public <A> void write(ByteBuffer data, A attachment, CompletionHandler<Integer, ? super A> handler) { 
		writeChannel.write(data, attachment, handler);
	}

}
