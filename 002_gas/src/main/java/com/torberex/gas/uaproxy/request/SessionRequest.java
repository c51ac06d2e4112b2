/*
 * Base for requests that act on an existing session. The constructor takes the logger,
 * configuration and HTTP session from request attributes and records whether the client marked the
 * request as not user activity. Subclasses call prepareRequest first. It parses the session id
 * from the path, loads the session, counts the request and reports activity, and refuses sessions
 * whose auto-logout has expired. initSessionLogger then exposes the session logger and the session
 * on the request. getUrlPrefix builds and caches the absolute URL prefix.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.UASession;
import com.torberex.gas.uaproxy.UASessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** This class handles requests that involves a session. */
abstract class SessionRequest extends UARequest {

  protected final UASessionManager sessionManager;
  protected final Logger proxyLogger;
  protected Logger sessionLogger;
  protected final Configuration config;
  private String urlPrefix;
  /**
   * Null until prepareRequest or a start subclass assigns it. initSessionLogger reads it.
   */
  protected UASession gasSession;
  protected String sessionId;
  /**
   * Path segments split by prepareRequest, which subclasses index into afterwards.
   */
  protected String[] parts;
  /**
   * Subclass constructors set this, and prepareRequest passes it to notifyActivity.
   */
  protected RequestType requestType;
  /**
   * True only when X-TorbeRex-User-Activity is exactly "no". The flag is handed to the session with
   * each activity notification.
   */
  protected final boolean idleOrTimerRequest;

  public SessionRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
    this.proxyLogger = (Logger) request.getAttribute("logger");
    this.sessionManager = new UASessionManager((HttpSession) request.getAttribute("httpSession"), proxyLogger);
    this.config = (Configuration) request.getAttribute("config");
    String userActivity = request.getHeader("X-TorbeRex-User-Activity");
    idleOrTimerRequest = (userActivity != null && userActivity.equals("no"));
  }

  /**
   * The path prefix of the URL of the current request.
   *
   * @return the references paths of the current request URL.
   */
  public final String getUrlPrefix() {
    synchronized (this) {
      if (urlPrefix == null) {
        String connector = config.getConnectorUri();
        if (config.getRootUrlPrefix() != null) {
          urlPrefix = String.format("%s://%s:%d%s",
              config.getRootUrlScheme(), config.getRootUrlServerName(), config.getRootUrlServerPort(),
              connector);
        } else {
          urlPrefix = String.format("%s://%s:%d%s",
              request.getScheme(), request.getServerName(), request.getServerPort(),
              connector);
        }
      }
    }
    return urlPrefix;
  }

  protected void initSessionLogger() {
    sessionLogger = gasSession.getLogger();

    // Appends '?query' only when a query string exists, so the debug line shows the full requested
    // URL.
    String queryString = 
        (request.getQueryString() == null) ? "" :
          "?" + request.getQueryString();

    sessionLogger.debug("Incoming request",
        request, request.getMethod(), " ", request.getRequestURI() + queryString);

    // Later processing of this request can reach the logger and session through these attributes.
    request.setAttribute("sessionLogger", sessionLogger);
    request.setAttribute("uasession", gasSession);
  }

  protected boolean prepareRequest() {
    
    String requestPath = request.getPathInfo();
    
    // handle situation of report path
    parts = requestPath.split("/");
    // In /report/private/<id>/... the id sits one segment later than in /<type>/<id>. The offset
    // shifts both the length check and the index, e.g. '/newtask/abc' needs 3 parts and
    // '/report/private/abc' needs 4.
    boolean isReport = parts[1].equals("report");
    int offset = isReport ? 1 : 0;

    if (parts.length < 3 + offset) {
      response.setStatus(404);
      proxyLogger.error("Session request", request, "Invalid request format.");
      return false;
    }

    sessionId = parts[2 + offset];
    gasSession = sessionManager.getSession(sessionId);
    if (gasSession == null) {
      response.setStatus(404);
      proxyLogger.error("Session request", request, "Failed to retrieve GAS session: ", sessionId);
      return false;
    }

    // The request is counted and its activity reported before the auto-logout check, so even a
    // request that gets the logout message is recorded.
    gasSession.incomingRequest();
    gasSession.notifyActivity(requestType, idleOrTimerRequest);

    // An expired auto-logout answers 200 with an error message marked session-closed, not 404, and
    // returns false so the subclass stops.
    if (gasSession.autoLogoutExpired()) {
      response.setStatus(200);
      proxyLogger.info("Session request", request, "Auto logout timer expired.");
      UAMessage msg = UAMessage.error(response, "Auto Logout timer expired. You have been logged out.");
      msg.setSessionClosed();
      return false;
    }

    initSessionLogger();
    return true;
  }

  Configuration getConfig() {
    return config;
  }
}
