/*
 * Stand-in for the outside language runtime (see the README): how a program step ended.
 */
package com.torberex.jfglrun;

public enum State {
	/** The program waits for the front end's next events. */
	Paused,
	/** The program ended. */
	Finished,
	/** The program stopped on an error. */
	Error
}
