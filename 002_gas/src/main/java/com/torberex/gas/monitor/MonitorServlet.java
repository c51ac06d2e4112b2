package com.torberex.gas.monitor;

import com.torberex.gas.common.ProductInformation;
import com.torberex.gas.common.SendFile;
import com.torberex.gas.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Monitoring module is responsible to deliver monitoring information to
 * monitoring clients.
 */
public final class MonitorServlet
    extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /** The context */
    private ServletContext     context;

    /**
     * Initialize the servlet's state.
     * 
     * @param servletConfig
     *          Servlet config
     */
    @Override 
    public void init(ServletConfig servletConfig)
        throws ServletException
    {
        // super.init stores the config so that getServletConfig works. The context is kept for
        // logging in destroy.
        super.init(servletConfig);
        this.context = servletConfig.getServletContext();
        context.log("Monitor servlet started");
    }

    /**
     * Destroy the servlet.
     */
    @Override 
    public void destroy()
    {
        context.log("Monitor servlet stopped");
        super.destroy();
    }

    /**
     * Answer to GET http requests (ie, fetching monitoring information)
     * 
     * @param request HTTP request to answer
     * @param response the response
     */
    @Override 
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        // This is set before any branching, so error responses carry it too.
        response.setHeader("X-TorbeRex-Server", ProductInformation.getIdentification());

        String[] parts = null;
        String requestPath = request.getPathInfo();
        if (requestPath != null)
        {
            // A path info starting with "/" splits with a leading empty element, so parts[1] is
            // the first segment. For example, "/configuration/application/name" gives 4 parts. A
            // path info of "/" splits to an empty array and falls through to the general
            // monitoring branch.
            parts = requestPath.split("/");
        }

        String servletPath = request.getServletPath();
        // "/monitor" puts "monitor" in apps[1]. "/<app>/monitor" puts it in apps[2], and the app
        // name is apps[1].
        String[] apps = servletPath.split("/");

        if ("monitor".equals(apps[1]))
        {
            if (parts != null && parts.length != 0)
            {
                if (!"configuration".equals(parts[1]))
                {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, requestPath); // Bad
                    // request
                    return;
                }

                sendConfig(request, response, parts);
            }
            else // return general monitoring information
            {
                processMonitoring(request, response);
            }
        }
        else if ("monitor".equals(apps[2]))
        {
            if (parts != null && parts.length != 0)
            {
                // "/log" sends <app>.log and "/log/<name>" sends <name>.log. Deeper paths are
                // rejected.
                if ("log".equals(parts[1]) && parts.length <= 3)
                { // return an application log file
                	sendAppLogFile(request, response, apps[1], (parts.length == 3) ? parts[2] : null);
                }
                else
                {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST); // Bad request
                }
            }
            else
            {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST); // Bad request
            }
        }
        else
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST); // Bad request
        }
    }

    /**
     * Send an application log file
     * 
     * @param request the request
     * @param response the response
     * @param app the application name
     * @param file the file name
     */
    private static void sendAppLogFile(HttpServletRequest request, HttpServletResponse response, String app, String file) throws IOException
    {
    	File path = null;
        Logger l = Logger.getLogger(app);
        if (null != l)
        {
        	path = l.getLogDirectory();
        	if (null != path)
        	{
        		File f = null;
        		if (null != file)
        			f = new File(path, file + ".log");
        		else
        			f = new File(path, app + ".log");
        		// Rejects any name whose canonical file does not lie under the logger's log
        		// directory, such as one containing "../".
        		if (!f.getCanonicalFile().toPath().startsWith(path.getCanonicalFile().toPath()))
        		{
        			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        			return;
        		}
        		// Set logger as request attribute
        		request.setAttribute("logger", l);
                SendFile.sendFile(f, request, response);
                return;
        	}
        }
        // Reached when no logger exists for the app or it has no log directory.
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }

    /**
     * Send an application's configuration.
     * 
     * @param request the request
     * @param response the response
     */
    private static void sendConfig(HttpServletRequest request, HttpServletResponse response, String[] parts)
        throws IOException
    {
        // Only the form "/configuration/<application|service>/<group|name>" is accepted, which is
        // exactly 4 parts including the leading empty one.
        if (parts.length < 4 || parts.length > 4)
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST); // Bad request
        }
        else if (parts[2].equals("application"))
        {
            if (parts[3].equals("group"))
            {
                sendConfigEmptyGroup(request, response);
            }
            else if (parts[3].equals("name"))
            {
                sendConfigApplicationName(request, response);
            }
            else
            {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST); // Bad request
            }
        }
        else if (parts[2].equals("service"))
        {
            if (parts[3].equals("group"))
            {
                sendConfigEmptyGroup(request, response);
            }
            else if (parts[3].equals("name"))
            {
                sendConfigServiceName(request, response);
            }
            else
            {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST); // Bad request
            }
        }
        else
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST); // Bad request
        }

    }

    /**
     * Returns an empty list (used for "application/group" and "service/group")
     * 
     * @param request the request
     * @param response the response
     */
    private static void sendConfigEmptyGroup(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        // The request path is echoed in the Request attribute, and the writer is closed by
        // try-with-resources.
        response.setContentType("text/xml");
        try (PrintWriter out = response.getWriter()) {
        out.println("<RESPONSE Request=\"/monitor" + request.getPathInfo() + "\" />");
    }

    }

    /**
     * Returns a default application's name
     * 
     * @param request the request
     * @param response the response
     */
    private static void sendConfigApplicationName(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        // Always answers with the single fixed entry "defaultwa".
        response.setContentType("text/xml");
        try (PrintWriter out = response.getWriter()) {
        out.println("<RESPONSE Request=\"/monitor" + request.getPathInfo() + "\">");
        out.println("<ENTRY Name=\"defaultwa\"/>");
        out.println("</RESPONSE>");
    }

    }

    /**
     * Returns a default service's name
     * 
     * @param request the request
     * @param response the response
     */
    private static void sendConfigServiceName(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        // Always answers with the single fixed entry "ws.default".
        response.setContentType("text/xml");
        try (PrintWriter out = response.getWriter()) {
        out.println("<RESPONSE Request=\"/monitor" + request.getPathInfo() + "\">");
        out.println("<ENTRY Name=\"ws.default\"/>");
        out.println("</RESPONSE>");
    }

    }

    /**
     * Not yet implemented
     * @param request the request
     * @param response the response
     */
    private static void processMonitoring(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        // Always answers 501.
        response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "Monitoring not yet implemented");
    }
}
