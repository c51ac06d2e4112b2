/*
 * Callback that receives a Configuration after it has been updated.
 */
package com.torberex.gas.config;

public interface ConfigurationUpdatedListener {

	public void configurationUpdated( Configuration config );
	
}
