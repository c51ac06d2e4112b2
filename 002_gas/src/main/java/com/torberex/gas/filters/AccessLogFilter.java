package com.torberex.gas.filters;

import com.torberex.gas.common.HttpContext;
import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.UASession;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The AccessLogFilter class is a filter that adds a "httpContext" attribute to the HttpServletRequest
 * and logs an access when the request processing ends
 * 
 */
public class AccessLogFilter implements Filter {

	/**
	 * Destroy method.
	 */
	@Override
	public void destroy() {
	}

	/**
	 * 
	 * doFilter method.
	 * 
	 * setup servlet attributes for logging integration
	 * log an access at the end of processing
	 * 
	 * @exception IOException if an I/O error occurs
	 * @exception ServletException if an ServletException occurs
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, final FilterChain chain) throws IOException, ServletException {
		// Casts assume HTTP requests; the listener below needs the HTTP types for logging.
		final HttpServletRequest httpRequest = (HttpServletRequest)request;
		final HttpServletResponse httpResponse = (HttpServletResponse)response;

		// A new context per request, set before the chain so every downstream component sees the
		// same object.
		HttpContext httpContext = new HttpContext();
		// store an HttpContext object that will be used in the whole application
		httpRequest.setAttribute("httpContext", httpContext);

		// When this returns, the response may still be pending if the servlet went asynchronous.
		chain.doFilter(request, response);

		// when asynchronous processing is started, we need to log the access only when the answer is really sent.
		// we therefor defer the logging to an AsyncListener
		if (request.isAsyncStarted()) {
			// The entry is written once the async context completes, with the status that was
			// actually sent.
			httpRequest.getAsyncContext().addListener(new AsyncListener() {
				@Override
				public void onComplete(AsyncEvent event) throws IOException {
					logAccess((HttpServletRequest)event.getAsyncContext().getRequest(), (HttpServletResponse)event.getAsyncContext().getResponse());
				}

				// Timeout and error do not write an access entry here; only onComplete does.
				@Override
				public void onTimeout(AsyncEvent event) throws IOException {
				}

				@Override
				public void onError(AsyncEvent event) throws IOException {
				}

				@Override
				public void onStartAsync(AsyncEvent event) throws IOException {
				}
			}, httpRequest, httpResponse);
		}
		// if the async processing did not start, we can log the access now
		else {
		    logAccess(httpRequest, httpResponse);
		}
	}

	/**
	 * Writes one access line to the request's "logger" attribute, which the servlet sets to its
	 * service logger, and falls back to the system logger. It also writes to "sessionLogger" when
	 * present and then notifies the UA session.
	 */
	private static void logAccess(HttpServletRequest request, HttpServletResponse response) {
		Logger logger = (Logger)request.getAttribute("logger");
		if (logger == null) {
			logger = Logger.getSystemLogger();
		}
		Date now = new Date();
	    // A new formatter per call, since SimpleDateFormat instances must not be shared between
	    // concurrent requests.
	    SimpleDateFormat format = new SimpleDateFormat("[E, dd MMM yyyy HH:mm:ss.SSS zzz]");
	    logger.info("Response sent", request, request.getRemoteAddr()," ",
				(request.getRemoteUser() != null ? request.getRemoteUser() : "-"), " ",
				format.format(now), " \"", String.format("%s %s %s", request.getMethod(), request.getRequestURI(), request.getProtocol()), " ",
				response.getStatus(), " ",
				(request.getHeader("Referer") != null ? request.getHeader("Referer") : "-"), " ",
				(request.getHeader("User-Agent") != null ? request.getHeader("User-Agent") : "-"), " ",
				"query string: ", (request.getQueryString() != null ? request.getQueryString() : "-"));

	    Logger sessionLogger = (Logger)request.getAttribute("sessionLogger");
	    if (sessionLogger != null) {
	    	sessionLogger.info("Response sent", request, request.getRemoteAddr()," ",
	    			(request.getRemoteUser() != null ? request.getRemoteUser() : "-"), " ",
	    			format.format(now), " \"", String.format("%s %s %s", request.getMethod(), request.getRequestURI(), request.getProtocol()), " ",
	    			response.getStatus(), " ",
	    			(request.getHeader("Referer") != null ? request.getHeader("Referer") : "-"), " ",
	    			(request.getHeader("User-Agent") != null ? request.getHeader("User-Agent") : "-"), " ",
	    			"query string: ", (request.getQueryString() != null ? request.getQueryString() : "-"));
	    }

	    // requestProcessed is called only after the log lines are written, and only on paths that
	    // reach logAccess.
	    UASession uasession = (UASession)request.getAttribute("uasession");
	    if (uasession != null) {
	    	uasession.requestProcessed();
	    }
	}

	/**
	 * Init method.
	 * 
	 * @param config a FilterConfig object containing the filter's configuration and initialization parameters
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
	}
}
