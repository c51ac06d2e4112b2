/*
 * Declares a single callback that supplies a context string on demand.
 */
package com.torberex.gas.logger;

public interface ContextProvider {
	public String getContext();
}
