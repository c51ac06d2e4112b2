/*
 * Writes protocol headers onto an HTTP response. Both constructors set status 200 and the no-cache
 * headers at once, so each message starts as an uncached success. Each setter then adds one
 * X-TorbeRex header. The static error helper builds such a message with a null request and adds
 * the error header.
 */
package com.torberex.gas.uaproxy;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UAMessage {
	private final HttpServletRequest request;
	private final HttpServletResponse response;

	/**
	 * This runs after the fields are assigned, so the status and cache headers come before any
	 * later header.
	 */
	private void initialize() {
		response.setStatus(HttpServletResponse.SC_OK);
		response.addHeader("Cache-Control", "no-cache, no-store");
		response.addHeader("Expires", "-1");
		response.addHeader("Pragma", "no-cache");
	}

	/**
	 * The casts assume the async context wraps an HTTP request and response.
	 */
	public UAMessage(AsyncContext ctxt) {
		request = (HttpServletRequest) ctxt.getRequest();
		response = (HttpServletResponse) ctxt.getResponse();
		initialize();
	}

	public UAMessage(HttpServletRequest request, HttpServletResponse response)
	{
		this.request = request;
		this.response = response;
		initialize();
	}

	public static UAMessage error(HttpServletResponse response, String message) {
		// The request is null here; every method of this class writes only to the response.
		UAMessage msg = new UAMessage(null, response);
		msg.addError(message);
		return msg;
	}

	public void addError(String message) {
    // Each call adds a value, so repeated errors produce several headers with this name.
    response.addHeader("X-TorbeRex-Error",  message);
	}

	public void setContentType(String contentType) {
		response.setContentType(contentType);
	}

	public void setWebComponent(String webComponent)
	{
    response.addHeader("X-TorbeRex-WebComponent",  webComponent);
	}

	public void setDevelopmentMode(boolean development)
	{
    response.addHeader("X-TorbeRex-Development",  development ? "true" : "false");
	}

	public void newTask(int appId) {
    // %d writes the plain decimal number; for example, 42 becomes "42".
    response.addHeader("X-TorbeRex-NewTask",  String.format("%d", appId));
	}

	public void setVmReady()
	{
    response.addHeader("X-TorbeRex-VmReady",  "1");
	}

	public void setClosed()
	{
    response.addHeader("X-TorbeRex-Closed",  "true");
	}

	public void setSessionClosed()
	{
    response.addHeader("X-TorbeRex-Session-Closed",  "true");
	}

	public void setTimeout(int timeout)
	{
    response.addHeader("X-TorbeRex-Timeout",  String.format("%d", timeout));
	}

	public void setRequestResult(int timeout)
	{
    response.addHeader("X-TorbeRex-Request-Result",  String.format("%d", timeout));
	}

	public void setId(String sessionId) {
		response.addHeader("X-TorbeRex-Id", sessionId);
	}

	public void setFeatures() {
    // The feature list is fixed and sent as one comma-separated header value.
    response.addHeader("X-TorbeRex-Server-Features",  "browser-multi-page, close-session, ft-lock-file");
	}
}
