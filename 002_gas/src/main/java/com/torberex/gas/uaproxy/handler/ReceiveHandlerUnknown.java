/*
 * Receives vm output through a 32768-byte buffer and gathers chunks until one ends with a newline,
 * then hands the whole order to the process. Data already waiting at the process is delivered at
 * once, without reading.
 */
package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.uaproxy.UAProcess;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Read ReceiveHandler for  vm/gp/grv: Check for complete order
 *
 */
class ReceiveHandlerUnknown extends ReceiveHandler {

	private final ByteBuffer bb;
	private final byte[] tmpdata = new byte[BUF_SIZE];
	private static final int BUF_SIZE = 32768;
	private final ByteArrayOutputStream data;

	public ReceiveHandlerUnknown(UAProcess vm) {
		super(vm);
		bb = ByteBuffer.wrap(tmpdata);
		data = new ByteArrayOutputStream();
	}

	@Override
	public void go() {
		if (vm.hasDataReady()) {
			vm.clearReceiveHandler();
			logger.debug("VM data ready, call vmReceiveComplete", vm);
			vm.vmReceiveComplete(null, false);
		} else {
			try {
				bb.clear();
				logger.debug("Waiting data from vm", vm);
				vm.getDvmChannel().read(bb, vm, this);
			} catch (Exception e) {
				vm.clearReceiveHandler();
				logger.error("Read failed: exception thrown: ", vm, e);
			}
		}
	}

	@Override
	public void completed(Integer result, UAProcess vm) {

		logger.debug("Data received", vm, "length=", result);

		int count = result;
		if (count > 0) {
			data.write(tmpdata, 0, count);
		}
		
		// Must have received a complete message : Ends with \n
		if (count <= 0 || tmpdata[count - 1] == '\n'){
			// Only the last byte of the newest chunk is checked. Reading "abc" and then "def\n"
			// reads again after the first chunk and delivers "abcdef\n" after the second; a count
			// of 0 or less is end of stream.
			vm.clearReceiveHandler();
			vm.vmReceiveComplete(data, count <= 0);
			// Reset after delivery so that the next order starts empty.
			data.reset();
		}
		else {
			logger.debug("Data received", "VM order is incomplete, read again");
			go();
		}
	}
}
