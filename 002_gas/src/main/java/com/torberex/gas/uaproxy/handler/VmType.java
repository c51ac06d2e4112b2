package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.uaproxy.UAProcess;

/**
 * Enumeration representing the use case of the current VM.
 * 
 */
public enum VmType {
	/**
	 * Represent a DVM
	 */
	DVM("Dvm") {

		@Override
		public ReceiveHandler receiveHandler(UAProcess vm) {
			return new ReceiveHandlerVm(vm);
		}

		@Override
		public WriteHandler writeHandler(UAProcess vm) {
			return new WriteHandlerVm(vm);
		}
	},
	
	/**
	 * Represent the VM located in the Genero Platform
	 */
	GP("Gp") {
		@Override
		public ReceiveHandler receiveHandler(UAProcess vm) {
			// GP reads reuse the DVM receive handler, so the embedded app must end each order with
			// a newline.
			return new ReceiveHandlerVm(vm);
		}
		@Override
		public WriteHandler writeHandler(UAProcess vm) {
			return new WriteHandlerGp(vm);
		}
	},
	
	/**
	 * Represent the VM of the Genero Report Viewer
	 */
	GRV("Grv") {
		@Override
		public ReceiveHandler receiveHandler(UAProcess vm) {
			return new ReceiveHandlerGrv(vm);
		}
		@Override
		public WriteHandler writeHandler(UAProcess vm) {
			return new WriteHandlerGrv(vm);
		}
	},
	
	/**
	 * Represent the VM run through JFglrun
	 */
	JFGLRUN("JFglrun") {
		@Override
		public ReceiveHandler receiveHandler(UAProcess vm) {
			return new ReceiveHandlerJFglrun(vm);
		}
		@Override
		public WriteHandler writeHandler(UAProcess vm) {
			return new WriteHandlerJFglrun(vm);
		}
	},
	
	/**
	 * Unknown type of use.
	 */
	UNKNOWN("Unknown") {
		@Override
		public ReceiveHandler receiveHandler(UAProcess vm) {
			return new ReceiveHandlerUnknown(vm);
		}
		@Override
		public WriteHandler writeHandler(UAProcess vm) {
			// UNKNOWN writes like a DVM but reads with its own handler, which skips the
			// CLOSED/ERROR check.
			return new WriteHandlerVm(vm);
		}
	};

	
	private final String description;

	private VmType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the constant name, not the description: JFGLRUN rather than JFglrun.
	 */
	@Override
	public String toString() {
		return this.name();
	}

	/**
	 * Factory method returning a ReceiveHandler instance related to the enum
	 * value
	 * 
	 * @param vm
	 *            The UAProcess owning the receive handler
	 * @return A ReceiveHandler instance
	 */
	public abstract ReceiveHandler receiveHandler(UAProcess vm);

	/**
	 * Factory method returning a WriteHandler instance related to the enum
	 * value
	 * 
	 * @param vm
	 *            The UAProcess owning the write handler
	 * @return A WriteHandler instance
	 */
	public abstract WriteHandler writeHandler(UAProcess vm);
	
	
}
