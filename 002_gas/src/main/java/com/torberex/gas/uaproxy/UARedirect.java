/*
 * Redirects a GET whose path begins with an application name to that application's "ua/r" URL
 * under the same context path, keeping the full path info and query string. Requests with no
 * application segment get 400.
 */
package com.torberex.gas.uaproxy;

import com.torberex.gas.common.ProductInformation;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.config.RootConfig;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UARedirect extends HttpServlet
{
	private static final long serialVersionUID= 1L;

	@Override
	public void init(ServletConfig servletConfig) throws ServletException
	{
		super.init(servletConfig);
	}


	private static void addCustomHeaders(HttpServletRequest request, HttpServletResponse response, Configuration config)
	{
	    HashMap<String,String> customHeaders = config.getApplicationHeaders();
		for(String name: customHeaders.keySet()) {
			response.addHeader(name, customHeaders.get(name));
	    }
	}
	    
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		response.setHeader("X-TorbeRex-Server", ProductInformation.getIdentification());

		String pathInfo  = request.getPathInfo();

		// Split path into its components
		final String []parts = pathInfo == null ? new String[0] : pathInfo.split("/");

		if (parts.length > 1) {
			// For the path info "/demo/x" the split gives "", "demo", "x", so appName is "demo".
			String appName = parts[1];
			response.setStatus(302);

			// With context "/gas", path info "/demo" and query "a=1", the Location becomes
			// "/gas/demo/ua/r/demo?a=1".
			String warName = request.getContextPath();
			// Redirect to <context path>/<appName>/ua/r<pathInfo>
			response.setHeader("Location", warName + "/" + appName + "/ua/r" 
			                   + request.getPathInfo() 
			                   + (request.getQueryString() != null 
			                      ? "?" + request.getQueryString() 
			                      : ""));

			Configuration config = RootConfig.INSTANCE.get(appName);
			// Custom headers are added only for a configured application. An unknown name is still
			// redirected, without them.
			if (config != null) {
				addCustomHeaders(request,response,config);
			}
		} else {
			response.sendError(400);
		}
	}
	
	
	
}
