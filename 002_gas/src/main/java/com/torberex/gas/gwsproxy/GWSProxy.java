/*
 * Servlet that passes requests for one service to a pool of DVMs run by a PoolManager. init looks
 * up the service's Configuration by servlet name and subscribes to its updates. When the
 * configuration is valid, init builds the first pool through configurationUpdated. service adds
 * headers and checks the request in order: environment headers, configuration validity, access
 * control, delegate processing, then pool availability. If every check passes, it hands the
 * request to the pool. configurationUpdated and service share config and poolMgr and are both
 * synchronized, so replacing the pool never overlaps the dispatch of a request.
 */
package com.torberex.gas.gwsproxy;

import com.torberex.gas.common.ProductInformation;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.config.ConfigurationUpdatedListener;
import com.torberex.gas.config.RootConfig;
import com.torberex.gas.delegate.DelegateHelper;
import com.torberex.gas.filters.AccessControlFilter;
import com.torberex.gas.logger.Logger;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * GWSProxy class - Reverse proxy implementation managing DVM instances
 * 
 */

public final class GWSProxy extends HttpServlet implements ConfigurationUpdatedListener {
	private static final long serialVersionUID = 1L;

	private Logger logger;
	private PoolManager poolMgr;
	private ServletContext context;
	private Configuration config;

	// Servlet initialization
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		context = servletConfig.getServletContext();

		try {
			// Any failure here, including a missing configuration for this servlet name, stops the
			// servlet from starting.
			config = RootConfig.INSTANCE.get(servletConfig.getServletName());
			config.addConfigurationUpdatedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException("Configuration Error : " + e.getMessage());
		}

		// With an invalid configuration no logger or pool is set up, so service answers every
		// request with 410 and the configuration error.
		if (!config.isValid()) {
			return;
		}

		logger = config.getLogger();
		logger.info("Servlet ", config.getServletName(), " started.");

		// Builds and starts the first pool as if the configuration had just been updated.
		configurationUpdated(config);
	}

	// Servlet destroy
	@Override
	public void destroy() {
		if (poolMgr != null) {
			poolMgr.stop();
		}

		if (logger != null) {
			logger.info("Servlet ", config.getServletName(), " destroyed.");
		}
		// Logged to the servlet context even when no logger was set up.
		context.log(String.format("%s destroyed", config.getServletName()));

		super.destroy();
	}

	private void addCustomHeaders(HttpServletRequest request, HttpServletResponse response) {
		HashMap<String, String> customHeaders = config.getServiceHeaders();
		for (String name : customHeaders.keySet()) {
			response.addHeader(name, customHeaders.get(name));
		}
	}

	// Servlet service receives requests from clients
	@Override
	protected synchronized void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Headers set before any check, so error answers carry them too.
		response.setHeader("X-TorbeRex-Server", ProductInformation.getIdentification());
		// put a reference to the logger in the request attribute, just in case
		request.setAttribute("logger", logger);
		// Puts the configuration on the request for code that runs later in this request.
		request.setAttribute("config", config);

		// Asks clients and proxies not to cache any answer.
		response.addHeader("Cache-Control", "no-cache, no-store");
		response.addHeader("Expires", "-1");
		response.addHeader("Pragma", "no-cache");

		addCustomHeaders(request, response);

		String queryString = "";

		if (request.getQueryString() != null) {
			queryString = "?" + request.getQueryString();
		}

		if (logger != null) {
			logger.debug("Incoming request", request, request.getMethod(), " ", request.getRequestURI() + queryString);
		}

		// Requests with unaccepted environment headers get 406 before the configuration is even
		// checked.
		if (!DelegateHelper.CheckXTorbeRexEnvironmentHeaders(request)) {
			try {
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				response.setContentType("text/plain");
				response.getOutputStream().print("Unauthorized header");
				return;
			} catch (IOException e) {
				logger.error("Service request", request, "Failed to write answer:", e);
				return;
			}
		}

		// Configuration invalid
		if (!config.isValid()) {
			try {
				response.setStatus(HttpServletResponse.SC_GONE);
				response.setContentType("text/plain");
				response.getOutputStream().print("Invalid service configuration: " + config.getConfigurationError());
				return;
			} catch (IOException e) {
				logger.error("Service request", request, "Failed to write answer:", e);
			}
		} else if (config.hasCriticalError()) {
			try {
				response.setStatus(HttpServletResponse.SC_GONE);
				response.setContentType("text/plain");
				response.getOutputStream().print("Service invalidated or Critical error:\n" + config.getCriticalError());
				return;
			} catch (IOException e) {
				logger.error("Service request", request, "Failed to write answer:", e);
			}
		}

		// check access control
		if (!AccessControlFilter.checkAccessControl(request, response)) {
			// checkAccessControl has already written 403 when AccessControlFilter did not store
			// "Allow" on the request, including when the attribute is missing.
			return;
		}

		// stop processing if DelegateHelper requires it
		if (DelegateHelper.stopProcessing(request, response)) {
			return;
		}

		// No pool, because of an invalid configuration or a failed pool creation, gives 503.
		if (poolMgr == null) {
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return;
		}

		// From here the pool manager writes the answer.
		poolMgr.addRequest(request);
	}

	@Override
	public synchronized void configurationUpdated(Configuration config) {
		// The old pool is stopped before the new one is built.
		if (poolMgr != null) {
			poolMgr.stop();
		}

		if (this.config != null) {
			// Unsubscribes from the old configuration and subscribes to the new one, so only the
			// current configuration sends updates.
			this.config.removeConfigurationUpdatedListener(this);
		}

		this.config = config;
		this.config.addConfigurationUpdatedListener(this);

		try {
			poolMgr = new PoolManager(config);
			poolMgr.start();
		} catch (ServletException se) {
			// poolMgr stays null until a later update works, and service answers 503 until then.
			context.log("Pool manager creation failed", se);
			poolMgr = null;
		}
	}
}
