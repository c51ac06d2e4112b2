package com.torberex.gas.filters;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.config.RootConfig;
import com.torberex.gas.logger.Logger;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The AccessControlFilter class is a filter that stores whether the remote IP address matches a set of filters
 * 
 */
public class AccessControlFilter implements Filter {

	private static final String ALLOW = "Allow";
	private static final String DENY = "Deny";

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
	 * checks the remote IP address and stores the allow/deny in an attribute
	 * 
	 * @exception IOException if an I/O error occurs
	 * @exception ServletException if an ServletException occurs
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Every request gets an "Access-Control" attribute, even when no rule list applies, so
		// servlets can always read it through checkAccessControl.
		HttpServletRequest httpRequest = (HttpServletRequest)request;

		// Stays Deny when no rule list is found for the URI, i.e. when accessControl remains null.
		String rv = DENY;
		List<String> accessControl = null;
		// split keeps a leading empty string and drops trailing ones: "/gas/svc/ua/r/app" gives
		// ["", "gas", "svc", "ua", "r", "app"], so parts[2] is the first segment after the
		// context.
		String parts[] = httpRequest.getRequestURI().split("/");
		// Exactly two segments, e.g. "/gas/svc", use the root access control.
		if (parts.length == 3) {
			accessControl = RootConfig.INSTANCE.getAccessControl();
		}
		else if (parts.length > 3) {
			switch (parts[3]) {
			// /ua/r page handling
			case "ua":
				// Only "/<ctx>/<service>/ua/r..." is looked up, by the service name in parts[2];
				// an unknown service leaves the list null and so denies.
				if (parts.length > 4 && "r".equals(parts[4])) {
					Configuration config = RootConfig.INSTANCE.get(parts[2]);
					if (config != null) {
						accessControl = config.getAccessControl();
					}
				}
				break;
			// /ws/.../r handling
			case "r": 
				// Here the service name is the segment after "r", as in "/gas/ws/r/svc"; this
				// applies only under "ws".
				if (parts.length > 4 && "ws".equals(parts[2])) {
					Configuration config = RootConfig.INSTANCE.get(parts[4]);
					if (config != null) {
						accessControl = config.getAccessControl();
					}
				}
				break;
			default:
				// the monitor page uses the root access control
				if ("monitor".equals(parts[2]) || "monitor".equals(parts[3])) {
					accessControl = RootConfig.INSTANCE.getAccessControl();
				}
			}
		}

		// do we have an access control on this page ?
		if (accessControl != null) {
			// if we have, check if the IP is allowed
			if (!accessControl.isEmpty()) {
				// Order matters: NOBODY denies and stops at once, while ALL or a match only sets
				// Allow and keeps scanning, so a later NOBODY still overrides an earlier allow.
				for (String ac : accessControl) {
					// ALL and NOBODY are magic values for access control direcives
					if (ac.equals("NOBODY")) {
						rv = DENY;
						break;
					} else if (ac.equals("ALL")) {
						rv = ALLOW;
					}
					// same as Apache, detect if the current IP starts with the value
					// if so, allow
					else if (matchesAddress(request.getRemoteAddr(), ac)) {
						rv = ALLOW;
					}
				}
			}
			// no entry in Allow means everyone is allowed
			else {
				// An empty list means everyone is allowed, unlike a null list, which denies.
				rv = ALLOW;
			}
		}

		Logger.getSystemLogger().debug("Access Control", "Setting Access-Control to " + rv + " for " + httpRequest.getRequestURI() + " (" + request.getRemoteAddr() + ")");
		// store the result in an attribute
		request.setAttribute("Access-Control", rv);

		// The chain always continues; the filter only records the decision, and each servlet must
		// enforce it.
		chain.doFilter(request, response);
	}

	/**
	 * Init method.
	 * 
	 * @param config a FilterConfig object containing the filter's configuration and initialization parameters
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
	}

	/**
	 * static Helper method.
	 * 
	 * call in servlets to check the result of the AccessControlFilter and send 403 if not allowed
	 * 
	 * @param request a HttpServletRequest holding the result of the AccessControlFilter
	 * @param response a HttpServletResponse whose status is set to 403 if not allowed
	 */
	public static boolean checkAccessControl(HttpServletRequest request, HttpServletResponse response) {
		// A missing attribute is treated as denied.
		String accessControl = (String)request.getAttribute("Access-Control");
		if (accessControl != null && accessControl.equals(ALLOW)) {
			return true;
		}
		// The 403 is returned and false is returned even if writing the body fails.
		response.setStatus(403);
		try {
			response.getWriter().println("Access denied by configuration");
		} catch (IOException e) {
			// cannot print the answer
		}
		return false;
	}

	/**
	 * Checks whether the address equals the value or starts with it at a group boundary.
	 */
	private static boolean matchesAddress(String addr, String ac) {
		if (!addr.startsWith(ac)) {
			return false;
		}
		if (addr.length() == ac.length() || ac.endsWith(".") || ac.endsWith(":")) {
			return true;
		}
		char next = addr.charAt(ac.length());
		return next == '.' || next == ':';
	}
}
