package com.torberex.gas.common.ws;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.delegate.DelegateHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.CompletionHandler;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestWorker implements CompletionHandler<Integer, DVMProxy> {
	private static final int BUF_SIZE = 1024;

	private static final char[] eol = { '\r', '\n' };
	private static final char[] space = { ' ' };
	private static final char[] question = { '?' };
	private static final char[] colon = { ':' };
	private static final String XTorbeRexEnvironmentVariable = "X-TorbeRex-Environment-Variable-";
	/*
	 * Buffers used for the async writes to the dvm
	 */
	private byte[] data;
	private ByteBuffer buffer;
	// The DVM in charge of handling this request
	private final DVMProxy dvm;
	private final RequestListener requestListener;
	// Servlet3 async request context
	private HttpServletRequest request;
	private HttpServletResponse response;
	private AsyncContext ctx;

	public RequestWorker(RequestListener l, DVMProxy dvm) {
		data = null;
		buffer = null;
		request = null;
		response = null;
		ctx = null;
		this.dvm = dvm;
		this.requestListener = l;
	}

	/**
	 * Check if the request contains a body
	 * 
	 * @param req
	 * @return
	 */
	private static boolean hasBody(HttpServletRequest req) {
		if (req.getMethod().equals("POST") || req.getMethod().equals("PUT") || req.getContentLength() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuild the URI with the configured connector prefix and /ws/r/servicename
	 * base, and strip a trailing slash.
	 * 
	 * @param uri
	 * @param config
	 * @return
	 */
	private static String fixupHTTPUri(String uri, Configuration config) {
		String ret = uri;
		if (config.getRootUrlPrefix() != null) {
			String srvName = config.getServletName();
			StringBuffer sb = new StringBuffer();
			if (config.getRootUrlServerConnectorURI() != null)
				sb.append(config.getRootUrlServerConnectorURI());
			sb.append("/ws/r/");
			sb.append(srvName);
			int i = uri.indexOf(srvName);
			sb.append(uri.substring(i + srvName.length()));
			ret = sb.toString();
		}
		if (ret.endsWith("/")) {
			ret = ret.substring(0, ret.length() - 1);
		}
		return ret;
	}

	/**
	 * Fix the WSDL location parameter.
	 * 
	 * @param uri
	 * @param config
	 * @param request
	 */
	private static String fixupWSDLUrlLocation(String uri, Configuration config, HttpServletRequest request) {
		StringBuffer sb = new StringBuffer();
		if (config.getRootUrlPrefix() != null) {
			sb.append(config.getRootUrlScheme());
			sb.append("://");
			sb.append(config.getRootUrlServerName());
			if (config.getRootUrlServerPort() != -1) {
				sb.append(':');
				sb.append(config.getRootUrlServerPort());
			}
			sb.append(uri);
		} else {
			sb.append(request.getScheme());
			sb.append("://");
			sb.append(request.getServerName());
			if (request.getServerPort() != -1) {
				sb.append(':');
				sb.append(request.getServerPort());
			}
			sb.append(uri);
		}
		return sb.toString();
	}

	/**
	 * Generate the start line of the underlying HTTP request. If it contains a
	 * query string, check if there is a WSDL or OPENAPI request. In this case,
	 * set the base URL 'location' parameter
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void processHTTPFirstLine(StringBuilder sb) throws UnsupportedEncodingException {
		Configuration config = (Configuration) request.getAttribute("config");
		sb.append(request.getMethod());
		sb.append(space);

		String uri = fixupHTTPUri(request.getRequestURI(), config);
		String srvName = config.getServletName();
		if (uri.endsWith(srvName)) {
			sb.append("/");
		} else {
			sb.append(uri);
		}

		String query = request.getQueryString();
		if (query != null) {

			sb.append(question);
			sb.append(query);
			if (request.getParameter("wsdl") != null || request.getParameter("WSDL") != null
					|| request.getParameter("openapi.json") != null || request.getParameter("openapi.yaml") != null) {
				sb.append("&location=");
				sb.append(URLEncoder.encode(fixupWSDLUrlLocation(uri, config, request), "UTF-8"));
			}
		}

		sb.append(space);
		sb.append(request.getProtocol());
		sb.append(eol);
	}

	/**
	 * Generate all HTTP headers from the servlet3 request.
	 */
	private void processHTTPHeaders(StringBuilder sb) {
		Configuration config = (Configuration) request.getAttribute("config");
		assert config != null : "Configuration object is missing from request.";
		boolean hasRootUrlPrefix = (config.getRootUrlPrefix() != null);
		Enumeration<String> iter = request.getHeaderNames();

		while (iter.hasMoreElements()) {
			String h = iter.nextElement();

			if (hasRootUrlPrefix && h.equalsIgnoreCase("host")) {
				sb.append(String.format("%s: %s%s%s", h, config.getRootUrlServerName(),
						config.getRootUrlServerPort() != -1 ? ":" + config.getRootUrlServerPort() : "", "\r\n"));
			} else {
				String val = request.getHeader(h);

				sb.append(h);
				sb.append(colon);
				sb.append(space);

				if (val != null) {
					sb.append(val);
				}

				sb.append(eol);
			}
		}

		// Generate standard X-TORBEREX-ENVIRONMENT-VARIABLE-xxx that have not
		// been provided.
		if (request.getHeader("X-TORBEREX-ENVIRONMENT-VARIABLE-REMOTE_ADDR") == null && request.getRemoteAddr() != null) {
			sb.append(XTorbeRexEnvironmentVariable);
			sb.append("REMOTE_ADDR: ");
			sb.append(request.getRemoteAddr());
			sb.append(eol);
		}
		if (request.getHeader("X-TORBEREX-ENVIRONMENT-VARIABLE-REMOTE_USER") == null && request.getRemoteUser() != null) {
			sb.append(XTorbeRexEnvironmentVariable);
			sb.append("REMOTE_USER: ");
			sb.append(request.getRemoteUser());
			sb.append(eol);
		}
		if (request.getServerName() != null) {
			sb.append(XTorbeRexEnvironmentVariable);
			sb.append("SERVER_NAME: ");
			sb.append(request.getServerName());
			sb.append(eol);
		}

		if (request.getHeader("X-TORBEREX-ENVIRONMENT-VARIABLE-HTTPS") == null && request.isSecure()) {
			sb.append(XTorbeRexEnvironmentVariable + "HTTPS: on\r\n");
		}
		
		HashMap<String, String> delegateHeaders = DelegateHelper.getDelegateHeaders(request);
		if (delegateHeaders != null) {
			for (String name : delegateHeaders.keySet()) {
				String value = delegateHeaders.get(name);
				sb.append(String.format("%s: %s\r\n", name, value == null ? "" : value));
			}
		}
		
		DelegateHelper.close(request);

		// Add a blank line at the end of header (for HTTP/1.1) - end of
		// headers.
		sb.append(eol);
	}

	/**
	 * Construct the whole HTTP request and start to write it async to the dvm.
	 * Use the dvm instance as the CompletionHandler attachment.
	 * 
	 * @param ctx
	 * @return
	 */
	public boolean startRequest(AsyncContext ctx) {
		requestListener.beginRequest(this.dvm);

		this.ctx = ctx;
		response = (HttpServletResponse) ctx.getResponse();
		request = (HttpServletRequest) ctx.getRequest();

		// Build the request header (first line and headers); the body is
		// written afterwards
		StringBuilder sb = new StringBuilder();
		try {
			processHTTPFirstLine(sb);
			processHTTPHeaders(sb);
			String s = sb.toString();
			buffer = ByteBuffer.wrap(s.getBytes());
						
			dvm.getSocket().write(buffer, dvm, this);
			return true;
		} catch (Exception e) {
			try {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			requestListener.failedRequest(this.dvm, e);
			ctx.complete();
		}
		
		return false;
	}

	/**
	 * The header has been writen asynchronously, write the body if necessary,
	 * otherwise complete the request
	 * 
	 * @param result
	 *            The number of bytes written
	 * @param attachment
	 *            The dvm itself
	 */
	public void completed(Integer result, DVMProxy attachment) {
		requestListener.forwardedRequest(this.dvm, this.buffer.array(), result);

		try {
			if (this.buffer.hasRemaining()) {
				dvm.getSocket().write(this.buffer, this.dvm, this);
				return;
			}
			if (hasBody(this.request)) { // POST/PUT method
				if (data == null) {
					data = new byte[BUF_SIZE];
					this.buffer = ByteBuffer.wrap(data);
				}

				this.buffer.clear();

				InputStream input = request.getInputStream();
				int s = input.read(data, 0, BUF_SIZE);
				if (s != -1) {
					this.buffer.position(s);
					this.buffer.flip();						
					dvm.getSocket().write(this.buffer, this.dvm, this);
					return;
				}
			}
			requestListener.finishedRequest(this.dvm, this.ctx); // EOF or no body
		} catch (IOException e) {
			HttpServletResponse resp;
			try {
				resp = (HttpServletResponse) ctx.getResponse();
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			ctx.complete();
			requestListener.failedRequest(this.dvm, e);
		}
	}

	/**
	 * The async write failed, everything goes wrong
	 * 
	 * @param exc
	 *            The exception
	 * @param attachment
	 *            The dvm itself
	 */
	public void failed(Throwable exc, DVMProxy attachment) {
		try {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ctx.complete();
		requestListener.failedRequest(attachment, exc);
	}
}
