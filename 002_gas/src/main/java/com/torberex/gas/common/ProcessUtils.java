/*
 * Waits up to timeout seconds for a process on a helper thread; if the status is still -1
 * afterwards, the process is destroyed and -1 is returned.
 */
package com.torberex.gas.common;

public class ProcessUtils {
	private final Process p;
	private int exitStatus = -1;

	public ProcessUtils(Process p) {
		this.p = p;
	}

	public int waitFor(int timeout) {
		Thread thd = new Thread() {
			@Override
			public void run() {
				try {
					exitStatus = p.waitFor();
				} catch (InterruptedException ie) {
					exitStatus = -1;
				}
			}
		};
		thd.start();
		try {
			thd.join(timeout * 1000);
		} catch (InterruptedException ie) {
			exitStatus = -1;
		}
		if (exitStatus == -1) {
			p.destroy();
			return -1;
		}
		return exitStatus;
	}


}
