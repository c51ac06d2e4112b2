package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.uaproxy.UAProcess;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Read ReceiveHandler for use GRV-connected dvm : vm order is not checked for a
 * terminal character (newline character)
 *
 */
class ReceiveHandlerGrv extends ReceiveHandler {

	private final ByteBuffer bb;
	/**
	 * BUF_SIZE is a compile-time constant, so using it before its declaration still gives 32768.
	 */
	private final byte[] tmpdata = new byte[BUF_SIZE];
	private static final int BUF_SIZE = 32768;

	public ReceiveHandlerGrv(UAProcess vm) {
		super(vm);
		bb = ByteBuffer.wrap(tmpdata);
	}

	@Override
	public void go() {
		// Data already buffered on the process is delivered without a read, passing null as the
		// data.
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

	/*
	 * Forward whatever has been received, without waiting for a complete
	 * order
	 */
	@Override
	public void completed(Integer result, UAProcess vm) {
		ByteArrayOutputStream data = vm.getInputBuffer();

		logger.debug("Data received", vm, "length=", result);

		// Every read is forwarded at once, with no newline check. A count of zero or less is
		// reported as end of stream.
		int count = result;
		if (count > 0) {
			data.write(tmpdata, 0, count);
		}

		vm.clearReceiveHandler();

		// eof reached -> no pending output to send since it's not buffered
		vm.vmReceiveComplete(data, count <= 0);
		// The process's shared input buffer is reset after delivery, so vmReceiveComplete must
		// consume it before returning.
		data.reset();
	}


}
