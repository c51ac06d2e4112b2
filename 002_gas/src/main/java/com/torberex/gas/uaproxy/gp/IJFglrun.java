package com.torberex.gas.uaproxy.gp;

import java.util.Map;

/**
 *
 * Interface providing the dynamic invocation of the JFglrun class (the java
 * wrapper for Genero Platform)
 *
 */
public interface IJFglrun {

	public void setFgldir(String fgldir);

	/**
	 * Called on the app thread before startApp. The app exchanges its protocol data through c.
	 */
	public void initializeServlet(AsynchronousGPChannel c, String encoding, String frontEndId) throws Exception;

	public Map<String, String> getAttributes();
		
	public void startApp();

}
