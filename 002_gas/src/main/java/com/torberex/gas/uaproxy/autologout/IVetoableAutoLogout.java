/*
 * Asks whether an auto logout may proceed: true allows it, false vetoes it.
 */
package com.torberex.gas.uaproxy.autologout;

public interface IVetoableAutoLogout {
	public abstract boolean autoLogout();
}
