/*
 * Sends an HTTP request body to an in-thread app. The whole body is read into the process output
 * buffer; an empty body writes nothing, and a body that does not end in a newline is rejected with
 * UAException. The bytes are wrapped and written to the process channel with this object as
 * completion handler, and only a failure is acted on, by passing it to the process.
 */
package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAProcess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.CompletionHandler;

import javax.servlet.http.HttpServletRequest;

class WriteHandlerGp extends WriteHandler implements CompletionHandler<Integer, UAProcess> {

	private static final int BUF_SIZE = 32768;

	public WriteHandlerGp(UAProcess vm) {
		super(vm);
	}

	@Override
	public void go() throws UAException {

		HttpServletRequest request = vm.getRequest();
		ByteArrayOutputStream data = vm.getOutputBuffer();

		try (InputStream is = request.getInputStream()) {
			byte[] tmpdata = new byte[BUF_SIZE];
			while (true) {
				int count = is.read(tmpdata, 0, tmpdata.length);
				if (count == -1) {
					break;
				}
				data.write(tmpdata, 0, count);
			}
			if (data.size() == 0) {
				return;
			}

			byte[] bdata = data.toByteArray();
			if (bdata[bdata.length - 1] != '\n') {
				throw new UAException("Invalid protocol data received. Dvm orders must end with a '\n' character.");
			}
			ByteBuffer bb = ByteBuffer.wrap(bdata);

			vm.getDvmChannel().write(bb, vm, this);
		} catch (IOException ioe) {
			throw new UAException("Failed to read HTTP request body", ioe);
		} finally {
			// Runs on every path, including the early return and exceptions, so the shared buffer
			// is emptied after each call.
			data.reset();
		}
	}

	@Override
	public void completed(Integer result, UAProcess vm) {
	}

	@Override
	public void failed(Throwable exc, UAProcess vm) {
		vm.vmWriteFailed(exc, vm);
	}

}
