/*
 * Serves HTTP requests by handing each one to a DVM that belongs to the caller's HTTP session.
 * init loads the configuration named after the servlet and subscribes to its updates, and it
 * creates and starts the DVM manager only when that configuration is valid; destroy stops the
 * manager. service adds the response headers, then runs the checks in order: environment headers
 * (406), configuration validity or critical error (410), access control and delegation. Only after
 * these does it find or start the session's DVM and queue the request in async mode.
 */
package com.torberex.gas.swsproxy;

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
import javax.servlet.http.HttpSession;

/**
 * A FGL sticky web-services proxy Servlet.
 * Inbound HTTP requests are processed asynchronously and forwarded to an exclusive
 * Distributed Virtual Machine (DVM).
 * 
 */
public final class SWSProxy extends HttpServlet implements ConfigurationUpdatedListener {
  private static final long serialVersionUID = 1L;

  private Logger logger;
  private ServletContext context;
  private Configuration config;
  private DVMManager dvmMgr;
  
  @Override
  public void init(ServletConfig servletConfig) throws ServletException {
    // The parent runs first so the servlet config is stored before anything here uses it.
    super.init(servletConfig);

    context = servletConfig.getServletContext();
    // Any failure while fetching the configuration or subscribing is turned into a
    // ServletException that carries only the message.
    try {
      config = RootConfig.INSTANCE.get(servletConfig.getServletName());
      config.addConfigurationUpdatedListener(this);
    } catch (Exception e) {
      throw new ServletException("Configuration Error :" + e.getMessage());
    }
    // This is published before the validity check, so an invalid configuration is still visible on
    // the context.
    context.setAttribute("config", config);
    
		// With an invalid configuration, no logger and no manager are created, and service later
		// answers 410 with the configuration error.
		if (!config.isValid()) {
			return;
		}

		this.logger = config.getLogger();
    logger.info("Servlet ", config.getServletName(), " started.");
    
    dvmMgr = new DVMManager(config);
    dvmMgr.start();
  }

  @Override
  public void destroy() {
    // These null checks cover the path where init returned early on an invalid configuration.
    if (dvmMgr != null) {
      dvmMgr.stop();
    }
    
    if (logger != null) {
      logger.info("Servlet ", config.getServletName(), " destroyed.");
    }
    context.log(String.format("%s destroyed", config.getServletName()));
    super.destroy();
  }
  
  private void addCustomHeaders(HttpServletRequest request, HttpServletResponse response) {
  	// Headers are added rather than set, so a name that is already present gets a second value.
  	HashMap<String, String> customHeaders = config.getServiceHeaders();
  	for(String name : customHeaders.keySet()) {
  		response.addHeader(name, customHeaders.get(name));
  	}
  }

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    
    response.setHeader("X-TorbeRex-Server",  ProductInformation.getIdentification());
    request.setAttribute("logger", logger);
    request.setAttribute("config", config);
    
		response.addHeader("Cache-Control", "no-cache, no-store");
		response.addHeader("Expires", "-1");
		response.addHeader("Pragma", "no-cache");
    
  	addCustomHeaders(request, response);
		String queryString = "";
		
		// The "?" prefix is only for the log line; for example, a query a=1 logs as /ws?a=1.
		if (request.getQueryString() != null) {
			queryString = "?"+request.getQueryString();
		}
		// The logger is null when init stopped on an invalid configuration.
		if (logger != null) {
			logger.debug("Sticky request", request, "Incoming request: ", request.getRequestURI() + queryString);
		}
    
		if(!DelegateHelper.CheckXTorbeRexEnvironmentHeaders(request)) {
			try {
				response.setStatus(406);
				response.setContentType("text/plain");
				response.getOutputStream().print("Unauthorized header");
				return;
			} catch (IOException e) {
        // The message is written to the output stream, so the status alone may already have been
        // sent.
        logger.error("Stick request", request, "Failed to write answer:", e);
        return;
			}
		}

		if (!config.isValid()) {
			try {
				response.setStatus(410);
				response.setContentType("text/plain");
				response.getOutputStream().print("Invalid service configuration: "+ config.getConfigurationError());
				return;
			} catch (IOException e) {
        logger.error("Stick request", request, "Failed to write answer:", e);
			}
		} else if (config.hasCriticalError()) {
			try {
				response.setStatus(410);
				response.setContentType("text/plain");
				response.getOutputStream().print("Service invalidated or Critical error:\n" + config.getCriticalError());
				return;
			} catch (IOException e) {
        logger.error("Service request", request, "Failed to write answer:", e);
			}
		}
		
		// These helpers write their own response when they refuse the request, so service just
		// returns.
		if(!AccessControlFilter.checkAccessControl(request, response)) {
			return;
		}
		if (DelegateHelper.stopProcessing(request, response)) {
			return;
		}
    
    // get the http-session or create a new one
    HttpSession s = request.getSession(true);
    // The first request of a session has no proxy stored under this attribute.
    StickyDVMProxy dvm = (StickyDVMProxy) s.getAttribute(StickyDVMProxy.DVMPROXY);
    if (dvm == null) {
      // the created dvm is attached to the http-session
      dvm = dvmMgr.startDVM(s);
      if (dvm == null) {
        logger.error("Sticky request", request, "Failed to start new DVM");
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        return;
      }
    }
    // startAsync frees the container thread; the proxy queues at most eight requests and answers
    // 429 when that queue is full.
    dvm.addRequest(request.startAsync());    
  }

  @Override
  public synchronized void configurationUpdated(Configuration config) {
    // The listener moves from the old configuration to the new one, so later updates come only
    // from the current object.
    this.config.removeConfigurationUpdatedListener(this);
    this.config = config;
    this.config.addConfigurationUpdatedListener(this);
  }
  
}
