/*
 * Serves files under the report/viewer URL path from the configured report viewer location through
 * FileRequest.sendFile.
 */
package com.torberex.gas.uaproxy.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ReportViewerRequest extends FileRequest {

  public ReportViewerRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
  }

  public void go() {
    sendFile("report/viewer", config.getReportViewer());
  }
}
