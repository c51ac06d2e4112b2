/*
 * Stand-in for the outside language runtime (see the README): the program's link to its front
 * end.
 */
package com.torberex.jfglrun;

import com.torberex.jgenero.util.GeneroProtocolInputStream;
import com.torberex.jgenero.util.GeneroProtocolOutputInterface;

public class UserInterface {
	GeneroProtocolInputStream input;
	GeneroProtocolOutputInterface output;

	/** The front end is reached through these streams. */
	public void setServerMode(GeneroProtocolInputStream input, GeneroProtocolOutputInterface output) {
		this.input = input;
		this.output = output;
	}
}
