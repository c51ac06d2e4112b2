/*
 * Proxies public report URLs to the remote report server, using ReportRemoteRequest's behavior
 * unchanged and without a session check.
 */
package com.torberex.gas.uaproxy.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ReportRemotePublicRequest extends ReportRemoteRequest {

  public ReportRemotePublicRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
  }
}
