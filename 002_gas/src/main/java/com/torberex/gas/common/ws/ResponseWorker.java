package com.torberex.gas.common.ws;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CompletionHandler;
import java.nio.channels.InterruptedByTimeoutException;
import java.util.concurrent.TimeUnit;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletResponse;

public class ResponseWorker implements CompletionHandler<Integer, DVMProxy> {
	/*
	 * Buffer size for async processing of the HTTP response.
	 */
	private static final int BUF_SIZE = 4096;

	private final DVMProxy dvm;
	private final ResponseListener responseListener;
	private final int timeout;
	private byte[] data;
	private int index, size;
	private String line;
	private ByteBuffer buffer;
	private AsyncContext ctx;
	private HttpServletResponse response;

	private static final int FIRST_LINE = 1;
	private static final int HEADERS = 2;
	private static final int BODY = 3;
	private static final int CHUNKED_BODY = 4;
	private static final int CHUNKED_HEADER = 5;
	private static final int CHUNKED_FOOTER = 6;
	private static final int CHUNKED_FINISHED = 7;
	// Current state of the response parser
	private int state;
	// HTTP header - know content lengh field value (chunked if -1)
	private long contentLength;
	// Remaining bytes of the current chunk
	private long chunkLength;

	/**
	 * Construct a response reader bound to the specified DVMProxy.
	 * 
	 * @param dvm
	 * @param l
	 * @param timeout
	 */
	public ResponseWorker(DVMProxy dvm, ResponseListener l, int timeout) {
		line = null;
		buffer = null;
		data = new byte[BUF_SIZE];
		ctx = null;
		response = null;
		contentLength = chunkLength = 0;
		this.dvm = dvm;
		this.responseListener = l;
		this.timeout = timeout;
		buffer = ByteBuffer.wrap(data);
	}

	/**
	 * Begin to read the response.
	 * 
	 * @param ctx
	 */
	public void startResponse(AsyncContext ctx) {
		this.ctx = ctx;
		this.response = (HttpServletResponse) ctx.getResponse();

		state = FIRST_LINE;

		responseListener.beginResponse(this.dvm);

		// Initiate reading async
		if (timeout > 0) {
			dvm.getSocket().read(buffer, timeout, TimeUnit.SECONDS, dvm, this);
		} else {
			dvm.getSocket().read(buffer, dvm, this);
		}
	}

	/**
	 * Extract the current line from CRLF. If reaching the end of the buffer,
	 * complete with the next read call.
	 * 
	 * @return The line read.
	 */
	private String getLine() {
		int i;

		for (i = index; i < size; i++) {
			if (data[i] == '\r')
				continue;
			if (data[i] == '\n') {
				if (line == null) {
					line = new String(data, index, i - index + 1);
				} else {
					line += new String(data, index, i - index + 1);
				}
				index = i + 1;
				String ret = line.substring(0, line.length() - 2);
				line = null;
				return ret;
			}
		}
		if (line == null) {
			line = new String(data, index, size - index);
		} else {
			line += new String(data, index, size - index);
		}
		index = size;
		return null;
	}

	/**
	 * Response worker is going to interpret the HTTP response using the
	 * following state machine
	 * 
	 * FIRST_LINE parse the first line and get the HTTP return code switch to
	 * HEADERS HEADERS read all headers and remains int the machine until we
	 * reach and empty line if contentLength is -1 switch to CHUNKED_HEADER else
	 * if there was no body (contentLength==0) terminate the state machine switch
	 * to BODY
	 * 
	 * BODY read size bytes for body and push it to the response if contentLength
	 * reaches 0 terminate the state machine
	 * 
	 * CHUNKED_HEADER read size of chunk if size is zero switch to
	 * CHUNKED_FINISHED else switch to CHUNKED_BODY
	 * 
	 * CHUNKED_BODY
	 * 
	 * read a chunk then switch to CHUNKED_FOOTER
	 * 
	 * CHUNKED_FOOTER the chunk is followed by a CRLF so we need to read it.
	 * switch to CHUNKED_HEADER
	 * 
	 * CHUNKED_FINISHED the last chunk is followed by another CRLF so we need to
	 * read it then terminate
	 */
	@Override
	public void completed(Integer result, DVMProxy dvm) {
		int httpRetCode;
		String chunkSize;

		this.size = result;
		responseListener.forwardedResponse(this.dvm, this.data, this.size);

		if (this.size == -1) { // Failed
			this.ctx.complete();
			this.responseListener.failedResponse(this.dvm, new Exception("Unable to read"));
			return;
		} else if (this.size == 0) { // DVM returned zero byte. Just fail
			this.ctx.complete();
			this.responseListener.failedResponse(this.dvm, new Exception("DVM has shutdown"));
			return;
		}

		index = 0;
		while (index < size) {
			switch (state) {
			case FIRST_LINE:
				/*
				 * PB: It's important to know when the socket is OUT of data. So
				 * we need to interpret its end ... for chunked body but also to
				 * know if the DVM failed!
				 */
				String startline = getLine();
				if (startline != null) {
					httpRetCode = Integer.parseInt(startline.substring(9, 12));
					response.setStatus(httpRetCode);
					state = HEADERS;
				}
				break;
			case HEADERS:
				String h = null, line = null, v = null;
				while ((line = getLine()) != null) {
					if (line.isEmpty()) {
						if (contentLength == -1) {
							state = CHUNKED_HEADER;
							break;
						} else if (contentLength == 0) {
							this.ctx.complete();
							this.responseListener.endedResponse(this.dvm);
							return;
						} else {
							state = BODY;
							break;
						}
					}

					int colon = line.indexOf(':');
					h = line.substring(0, colon);
					v = line.substring(colon + 2);
					response.addHeader(h, v);
					if (h.equalsIgnoreCase("Transfer-Encoding")) {
						contentLength = -1;
					} else if (h.equalsIgnoreCase("Content-Length")) {
						contentLength = Long.parseLong(v);
					}
				}
				break;
			case BODY:
				try {
					int s = size - index;
					response.getOutputStream().write(data, index, s);
					index = size; // Force to read not-yet-received data
					contentLength -= s;
					if (contentLength == 0) {
						this.ctx.complete();
						this.responseListener.endedResponse(this.dvm);
						return;
					}
				} catch (IOException e) {
					this.ctx.complete();
					this.responseListener.failedResponse(this.dvm, e);
					return;
				}
				break;
			case CHUNKED_BODY:
				try {
					int s = size - index;
					if (s > chunkLength) {
						response.getOutputStream().write(data, index, (int) chunkLength);
						index += (int) chunkLength;
						chunkLength = 0;
					} else {
						response.getOutputStream().write(data, index, s);
						index = size;
						chunkLength -= s;
					}

					if (chunkLength == 0) {
						state = CHUNKED_FOOTER;
					}
				} catch (IOException e) {
					this.ctx.complete();
					this.responseListener.failedResponse(this.dvm, e);
					return;
				}
				break;
			case CHUNKED_HEADER:
				chunkSize = getLine();
				if (chunkSize != null) {
					chunkLength = Long.parseLong(chunkSize, 16);
					if (chunkLength == 0) {
						state = CHUNKED_FINISHED;
					} else {
						state = CHUNKED_BODY;
					}
				}
				break;
			case CHUNKED_FOOTER:
				String footer = getLine();
				if (footer != null) {
					if (footer.isEmpty()) {
						state = CHUNKED_HEADER;
					} else { // fail
						this.ctx.complete();
						this.responseListener.failedResponse(this.dvm, new IOException("Invalid footer chunk"));
						return;
					}
				}
				break;
			case CHUNKED_FINISHED:
				String finished = getLine();
				if (finished != null) {
					if (finished.isEmpty()) { // successfully completed
						this.ctx.complete();
						this.responseListener.endedResponse(this.dvm);
						return;
					} else { // fail
						this.ctx.complete();
						this.responseListener.failedResponse(this.dvm, new IOException("Invalid ending chunk"));
						return;
					}
				}
				break;
			}
		}

		// Keep on reading...
		this.buffer.clear();
		if (timeout > 0) {
			dvm.getSocket().read(this.buffer, timeout, TimeUnit.SECONDS, dvm, this);
		} else {
			dvm.getSocket().read(this.buffer, dvm, this);
		}
	}

	@Override
	public void failed(Throwable exc, DVMProxy attachment) {
		this.ctx.complete();
		if (exc instanceof InterruptedByTimeoutException) {
			this.responseListener.timeoutResponse(attachment);
		} else {
			this.responseListener.failedResponse(attachment, exc);
		}
	}
}
