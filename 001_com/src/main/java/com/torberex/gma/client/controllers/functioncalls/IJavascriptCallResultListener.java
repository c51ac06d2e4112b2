/*
 * Contract pairing a JavaScript command string with separate error and result callbacks.
 */
package com.torberex.gma.client.controllers.functioncalls;

public interface IJavascriptCallResultListener {

	public String getJSCommand();

	public void onJavascriptCallError(String errorMessage);

	public void onJavascriptCallResult(String result);
	
}
