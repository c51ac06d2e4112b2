/*
 * Proxies a private report to the remote report server only after confirming that the session
 * named in the path exists in the manager built from the HTTP session. If the session is missing,
 * it answers 404.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.uaproxy.UASession;
import com.torberex.gas.uaproxy.UASessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

class ReportRemotePrivateRequest extends ReportRemoteRequest {

  protected final UASessionManager sessionManager;

  public ReportRemotePrivateRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
    sessionManager = new UASessionManager((HttpSession) request.getAttribute("httpSession"), logger);
  }

  @Override
  public boolean prepareRequest() {
    // For /report-r/private/<id>/..., splitting gives '', report-r, private, id, so the id is
    // parts[3]. A path with fewer than four segments makes that index throw.
    String[] parts = request.getPathInfo().split("/");
    String sessionId = parts[3];
    // The session is fetched only to check that it exists. It is not kept or used afterwards.
    UASession gasSession = sessionManager.getSession(sessionId);
    if (gasSession == null) {
      response.setStatus(404);
      logger.error("Report remote private request", request, "Failed to retrieve Gas session");
      return false;
    }
    return true;
  }
}
