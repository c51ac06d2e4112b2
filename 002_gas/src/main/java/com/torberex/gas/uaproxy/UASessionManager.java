/*
 * Keeps UASession objects inside one servlet HttpSession. storeSession binds each session under
 * its own id and also puts it in a shared "sessions" map attribute, and getSession looks it up by
 * id in that map. Both methods lock on the HttpSession object, so the map is created only once and
 * is read consistently.
 */
package com.torberex.gas.uaproxy;

import com.torberex.gas.logger.Logger;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

public class UASessionManager {

	private final HttpSession httpSession;
	private final Logger proxyLogger;

	public UASessionManager(HttpSession httpSession, Logger logger) {
		this.httpSession = httpSession;
		this.proxyLogger = logger;
	}

	@SuppressWarnings("unchecked")
	public UASession storeSession(UASession newSession) {
		Logger sessionLogger = newSession.getLogger();

		synchronized (httpSession) {

			// The map is created lazily on the first store, so a getSession call made before any
			// store logs an error and returns null.
			HashMap<String, UASession> sessions = (HashMap<String, UASession>) httpSession.getAttribute("sessions");

			// Store session
			httpSession.setAttribute(newSession.getId(), newSession);
			if (sessions == null) {
				sessions = new HashMap<String, UASession>();
				httpSession.setAttribute("sessions", sessions);
			}
			// Links the session back to this HttpSession so that its finished() can remove its own
			// id attribute.
			newSession.setHttpSession(this.httpSession);
			sessions.put(newSession.getId(), newSession);
		}
		proxyLogger.debug("Session", "Store session ", newSession.getId());
		sessionLogger.debug("Session", "Started new session ", newSession.getId());

		return newSession;
	}

	@SuppressWarnings("unchecked")
	public UASession getSession(String sessionId) {
		UASession rv = null;
		if (httpSession == null) {
			return null;
		}
		synchronized (httpSession) {
			HashMap<String, UASession> sessions = (HashMap<String, UASession>) this.httpSession.getAttribute("sessions");

			if (sessions == null) {
				proxyLogger.error("Session", "Failed to retrieve session ", sessionId);
				return null;
			}
			// We are in a multithreaded context,
			// the session can be removed when we get it from the map
			rv = sessions.get(sessionId);
		}
		return rv;
	}
}
