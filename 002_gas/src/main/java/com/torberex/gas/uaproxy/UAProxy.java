/*
 * Servlet entry point for user-agent traffic. Each GET or POST is classified by RequestType,
 * tagged with logger, configuration and session attributes, checked, and then handed to the
 * handler built by reqType.create(...).go(). A GET creates a session only for R, J and
 * JFglrunRequest, and a POST only for R, J and BOOTSTRAP. Those requests must pass the header,
 * configuration, access-control and delegate checks first, while other requests only reuse an
 * existing session. The configuration comes from RootConfig at init and is swapped when an update
 * is signalled, and a static scheduler runs delayed tasks for other classes.
 */
package com.torberex.gas.uaproxy;

import com.torberex.gas.common.ProductInformation;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.config.ConfigurationUpdatedListener;
import com.torberex.gas.config.RootConfig;
import com.torberex.gas.delegate.DelegateHelper;
import com.torberex.gas.filters.AccessControlFilter;
import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.request.RequestType;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

//Servlet serving the UA requests.
public final class UAProxy extends HttpServlet implements
		ConfigurationUpdatedListener {

	private static final long serialVersionUID = 1L;
	private Logger proxyLogger;
	private ServletContext context = null;
	/**
	 * Replaced by configurationUpdated. Each request copies the current object into its "config"
	 * attribute at its start.
	 */
	private Configuration config;

	/**
	 * A configuration that cannot be loaded or subscribed turns into a ServletException, so the
	 * servlet does not start.
	 */
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		context = servletConfig.getServletContext();

		// Bootstrap the servlet using the application configuration
		try {
			config = RootConfig.INSTANCE.get(servletConfig.getServletName());
			config.addConfigurationUpdatedListener(this);
		} catch (Exception e) {
			throw new ServletException("Configuration Error : " + e.getMessage());
		}
		// The object is published under the context attribute "config" for other components in the
		// web application.
		context.setAttribute("config", config);

		proxyLogger = config.getLogger();
		proxyLogger.info("Servlet ", config.getServletName(), " started.");
	}

	/**
	 * One five-thread scheduler shared by every instance of this servlet. It stops when they are
	 * destroyed with the web application.
	 */
	private static final ScheduledThreadPoolExecutor EXECUTOR = (ScheduledThreadPoolExecutor) Executors
			.newScheduledThreadPool(5);

	/**
	 * The delay is in seconds, so a timeout of 30 runs the task 30 s later. The returned future
	 * can cancel it before it runs.
	 */
	public static final ScheduledFuture<?> scheduleTask(Runnable runnable,
			int timeout) {
		return EXECUTOR.schedule(runnable, timeout, TimeUnit.SECONDS);
	}

	@Override
	public void destroy() {
		// This takes the same lock as configurationUpdated, so unsubscribing cannot interleave
		// with a configuration swap.
		synchronized (this) {
			config.removeConfigurationUpdatedListener(this);
		}
		// shutdownNow drops queued tasks and interrupts running ones, so pending scheduled tasks
		// never fire after this.
		EXECUTOR.shutdownNow();
		super.destroy();
		proxyLogger.info("Servlet ", config.getServletName(), " destroyed.");
	}

	/**
	 * addHeader adds each configured application header alongside any header of the same name
	 * rather than replacing it.
	 */
	private void addCustomHeaders(HttpServletRequest request, HttpServletResponse response) {
		HashMap<String, String> customHeaders = config.getApplicationHeaders();
		for (String name : customHeaders.keySet()) {
			response.addHeader(name, customHeaders.get(name));
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		response.setHeader("X-TorbeRex-Server", ProductInformation.getIdentification());
		
		// Initialize request attributes
		request.setAttribute("logger", proxyLogger);
		request.setAttribute("config", config);
		RequestType reqType = RequestType.get(request);
		addCustomHeaders(request, response);

		//Log the incoming request
		String queryString = "";
		if (request.getQueryString() != null) {
			queryString = "?" + request.getQueryString();
		}
		proxyLogger.debug("Incoming request", request, request.getMethod(), " ",
				request.getRequestURI() + queryString);

		//Create or get the HTTP session
		HttpSession httpSession = null;
		// Only these start requests create a session. Its idle lifetime, in seconds, is set to the
		// configured user-agent timeout.
		if (reqType == RequestType.R 
		    || reqType == RequestType.J
		    || reqType == RequestType.JFglrunRequest) {
			// Set the inactive interval
			// from the application config
			httpSession = request.getSession(true);
			httpSession.setMaxInactiveInterval(config
					.getUserAgentTimeout());
		} else {
			// Other GET types never create a session; without one, the "httpSession" attribute is
			// null and the handler must cope with that.
			httpSession = request.getSession(false);
		}
		request.setAttribute("httpSession", httpSession);

		//Handle request types
		switch (reqType) {
		case R:
		case J:
		case JFglrunRequest:
		// BOOTSTRAP gets the same checks but uses only a session that already exists.
		case BOOTSTRAP:
			
			// Always complain early if incoming request contains
			// a Java header.
			if (!DelegateHelper.CheckXTorbeRexEnvironmentHeaders(request)) {
				try {
					// 406 rejects a request carrying a disallowed environment header before any
					// session work or handler runs.
					response.setStatus(406);
					response.setContentType("text/plain");
					response.getOutputStream()
							.print("Unauthorized header");
					return;
				} catch (IOException e) {
					proxyLogger.error("Error", request, "Failed to write to UA.");
					return;
				}
			}
			
			// Ensure application compliance,
			// otherwise don't even care about a BOOTSTRAP or REQUEST message.
			// Sends configuration errors to User-Agent!!
			if (!config.isValid()) {
				try {
					// 410 tells the user agent that the application cannot be served. The body
					// carries the configuration error text.
					response.setStatus(410);
					response.setContentType("text/plain");
					response.getOutputStream().print(
							"Invalid application configuration: "
									+ config.getConfigurationError());
					return;
				} catch (IOException e) {
					proxyLogger.error("Error", request, "Failed to write to UA.");
					return;
				}
			} else if (config.hasCriticalError()) {
				try {
					response.setStatus(410); // Gone.
					response.setContentType("text/plain");
					response.getOutputStream().print(
							"Application invalidated or Critical error:\n"
							+ config.getCriticalError());
					return;
				} catch (IOException e) {
					proxyLogger.error("Service request", request,
							"Failed to write answer:", e);
					return;
				}
			}
			// Check access control list
			if (!AccessControlFilter.checkAccessControl(request, response))
				return;

			// Let the delegate stop processing
			if (DelegateHelper.stopProcessing(request, response))
				return;

		// Start requests that pass every check fall through into this case. They get the same
		// no-cache headers and their own handler.
		case NEWTASK:
		case REPORT_PRIVATE:
		case REPORT_R_PRIVATE:
		case FT:
		case WAIT:
		case SUA:
			response.addHeader("Cache-Control", "no-cache, no-store");
			response.addHeader("Expires", "-1");
			response.addHeader("Pragma", "no-cache");
			reqType.create(request, response).go();
			break;
		case AW:
		case W:
		case I:
		case REPORT_VIEWER:
		case REPORT_PUBLIC:
		case REPORT_R_VIEWER:
		case REPORT_R_PUBLIC:
		case COMPONENTS:
			// These types may be cached by the client for the configured max-age, in seconds.
			response.addHeader("Cache-Control", "max-age=" + config.getCacheControlMaxAge());
			reqType.create(request, response).go();
			break;

		// Unknown request types get the INVALID handler with no-cache headers, so an error answer
		// is not cached.
		default:
			// Prevent client from caching error messages
			response.addHeader("Cache-Control", "no-cache, no-store");
			response.addHeader("Expires", "-1");
			response.addHeader("Pragma", "no-cache");
			RequestType.INVALID.create(request, response).go();
			break;
		}
	}

	/**
	 * Unlike GET, a POST without a session stops with 404 before any handler runs. R, J and
	 * BOOTSTRAP create one first.
	 */
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		response.setHeader("X-TorbeRex-Server", ProductInformation.getIdentification());
		
		// Initialize request attributes
		request.setAttribute("logger", proxyLogger);
		request.setAttribute("config", config);
		RequestType reqType = RequestType.get(request);
		addCustomHeaders(request, response);

		//Log the incoming request
		String queryString = "";
		if (request.getQueryString() != null) {
			queryString = "?" + request.getQueryString();
		}
		proxyLogger.debug("Incoming request", request, request.getMethod(), " ",
				request.getRequestURI() + queryString);

		//Create or get the HTTP session
		HttpSession httpSession = null;
		switch (reqType) {
		case R:
		case J:
		case BOOTSTRAP:
			// Always complain early if incoming request contains
			// a Java header.
			if (!DelegateHelper.CheckXTorbeRexEnvironmentHeaders(request)) {
				// This write is not wrapped in try, so an IOException propagates out of doPost.
				response.setStatus(406);
				response.setContentType("text/plain");
				response.getOutputStream().print(
						"Unauthorized header");
				return;
			}

			// Create the user session
			httpSession = request.getSession(true);
			break;
		default:
			// All other requests must be attached to an existing session
			httpSession = request.getSession(false);
			break;
		}
		if (httpSession == null) {
			response.setStatus(404);
			proxyLogger.error("Session", request, "Failed to retrieve HTTP session.");
			return;
		}
		request.setAttribute("httpSession", httpSession);

		//Handle request types
		switch (reqType) {
		case R:
		case J:
		case BOOTSTRAP:

			// Ensure application compliance,
			// otherwise don't even care about a BOOTSTRAP or REQUEST message.
			// Sends configuration errors to User-Agent!!
			if (!config.isValid()) {
				try {
					response.setStatus(410);
					response.setContentType("text/plain");
					response.getOutputStream().print(
							"Invalid application configuration: "
									+ config.getConfigurationError());
					return;
				} catch (IOException e) {
					proxyLogger.error("Error", request, "Failed to write to UA.");
				}
			} else if (config.hasCriticalError()) {
				try {
					response.setStatus(410); // Gone.
					response.setContentType("text/plain");
					response.getOutputStream().print(
							"Application invalidated or Critical error");
					return;
				} catch (IOException e) {
					proxyLogger.error("Service request", request,
							"Failed to write answer:", e);
				}
			}

			// Check access control list
			if (!AccessControlFilter.checkAccessControl(request, response))
				return;

			// Let the delegate stop processing
			if (DelegateHelper.stopProcessing(request, response))
				return;

			// Start requests reach their handler only after the configuration, access-control and
			// delegate checks.
			reqType.create(request, response).go();
			break;

		// These POST types need only an existing session and get their handler with no cache
		// headers added.
		case NEWTASK:
		case SUA:
		case FT_UPLOAD:
		case PING:
		case INTERRUPT:
		case CLOSE:
			reqType.create(request, response).go();
			break;

		default:
			// Prevent client from caching error messages
			response.addHeader("Cache-Control", "no-cache, no-store");
			response.addHeader("Expires", "-1");
			response.addHeader("Pragma", "no-cache");
			RequestType.INVALID.create(request, response).go();
			break;
		}

	}

	/** ********************************* */
	/**
	 * ConfigurationUpdatedListener
	 *   implementation
	 */
	/** ********************************* */
	@Override
	synchronized public void configurationUpdated(Configuration config) {
		// Update local config field
		this.config.removeConfigurationUpdatedListener(this);
		// The listener moves from the old configuration to the new one, so later updates still
		// arrive. Requests already running keep the object stored in their attribute.
		this.config = config;
		this.config.addConfigurationUpdatedListener(this);
	}
}
