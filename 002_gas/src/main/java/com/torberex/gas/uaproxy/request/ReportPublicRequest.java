/*
 * Serves files under the report/public URL path from the configured public reports directory,
 * leaving lookup and transfer to FileRequest.sendFile.
 */
package com.torberex.gas.uaproxy.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ReportPublicRequest extends FileRequest {

  public ReportPublicRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
  }

  public void go() {
    sendFile("report/public", config.getPublicReportsDirectory().getPath());
  }
}
