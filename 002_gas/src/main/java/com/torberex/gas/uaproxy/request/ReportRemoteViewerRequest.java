/*
 * Proxies report viewer URLs to the remote report server, using ReportRemoteRequest's behavior
 * unchanged.
 */
package com.torberex.gas.uaproxy.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ReportRemoteViewerRequest extends ReportRemoteRequest {

  public ReportRemoteViewerRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
  }
}
