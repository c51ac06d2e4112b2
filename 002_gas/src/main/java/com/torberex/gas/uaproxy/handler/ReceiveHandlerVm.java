package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.VmState;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Read ReceiveHandler for use DVM-connected dvm : Vm order is checked for a
 * terminal character (newline character)
 *
 */
class ReceiveHandlerVm extends ReceiveHandler {

	private final ByteBuffer bb;
	private final byte[] tmpdata = new byte[BUF_SIZE];
	private static final int BUF_SIZE = 32768;
	/**
	 * Per-handler buffer that holds a partial order across reads until its newline arrives.
	 */
	private final ByteArrayOutputStream data;

	public ReceiveHandlerVm(UAProcess vm) {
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
			// No read is issued once the process is CLOSED or ERROR. The handler then stays
			// registered and nothing is delivered.
			if (vm.getState() != VmState.CLOSED && vm.getState() != VmState.ERROR) {
				bb.clear();
				try {
					logger.debug("Waiting data from vm", vm);
					vm.getDvmChannel().read(bb, vm, this);
				} catch (Exception e) {
					logger.error("Read failed: exception thrown: ", vm, e);
					vm.clearReceiveHandler();
				}
			}
		}
	}

	/*
	 * Read ReceiveHandler for use with a DVM-connected vm : Wait until a
	 * complete order is received
	 */
	@Override
	public void completed(Integer result, UAProcess vm) {

		logger.debug("Data received", vm, "length=", result);

		int count = result;
		if (count > 0) {
			data.write(tmpdata, 0, count);
		}

		// DVM : Must have received a complete message : Ends with \n
		if (count <= 0 || tmpdata[count - 1] == '\n') {
			vm.clearReceiveHandler();
			// eof reached -> no pending output to send since it's not buffered
			vm.vmReceiveComplete(data, count <= 0);
			data.reset();
		} else {
			// DVM: Don't send incomplete messages
			logger.debug("Data received", vm, "Received order is incomplete, read again()");
			// Reads again with this same handler, so the partial order in data is kept.
			go();
		}
	}
}
