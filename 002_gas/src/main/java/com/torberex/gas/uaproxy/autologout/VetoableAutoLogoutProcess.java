/*
 * Lets an external command decide an auto logout. The command line is tokenized, started as a
 * process and waited on for the timeout. Only exit status 0 vetoes the logout; a failure to start,
 * a timeout or any other status lets it proceed.
 */
package com.torberex.gas.uaproxy.autologout;

import com.torberex.gas.common.CommandLineUtils;
import com.torberex.gas.common.ProcessUtils;
import com.torberex.gas.logger.Logger;

import java.io.IOException;
import java.util.List;

public class VetoableAutoLogoutProcess implements IVetoableAutoLogout {
	private final String commandLine;
	private final int timeout;
	private final Logger logger;

	
	public VetoableAutoLogoutProcess(Logger logger, String commandLine, int timeout) {
		assert commandLine != null;

		this.logger = logger;
		this.commandLine = commandLine;
		this.timeout = timeout;
	}
	
	@Override
	public boolean autoLogout(){
			List<String> commandLineTokens = CommandLineUtils.tokenize(commandLine);

			ProcessBuilder pb = new ProcessBuilder(commandLineTokens);
			Process proc = null;
			try {
				proc = pb.start();
			} catch (IOException ioe) {
				// A failure to start counts as permission to log out.
				logger.error("Auto logout", "Failed to start command: " + commandLine + ", auto logout authorized", ioe);
				return true;
			}

			int exitStatus = new ProcessUtils(proc).waitFor(timeout);
			switch (exitStatus) {
			// The code reads -1 from waitFor as a timeout and allows the logout.
			case -1:
				logger.error("Auto logout", "AutoLogout command exit timedout, auto logout authorized.");
				return true;
			case 0:
				logger.info("Auto logout", "AutoLogout command exit Status 0, auto logout denied.");
				return false;
			default:
				logger.info("Auto logout", "AutoLogout command exit Status = " + exitStatus + ", auto logout allowed.");
				return true;
			}	
	}
}
