/*
 * Serves a file from the session's private directory. It builds the file path from the request
 * path segments that follow the session id, and answers 404 for any path that resolves outside
 * that directory.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.common.SendFile;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ReportPrivateRequest extends SessionRequest {

  public ReportPrivateRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
    requestType = RequestType.FT;
  }

  public void go() {

    if (!prepareRequest()) {
      return;
    }

    File baseDir = gasSession.getPrivateDirectory();
    File path = baseDir;

    // Segments from index 4 on follow '', report, private and the session id. For example,
    // /report/private/abc/out/r.pdf resolves to base/out/r.pdf.
    for (int i = 4; i < parts.length; i++) {
      path = new File(path, parts[i]);
    }

    if (!isWithin(baseDir, path)) {
      response.setStatus(404);
      proxyLogger.error("Report private request", request, "Invalid report path.");
      return;
    }

    SendFile.sendFile(path, request, response);

  }

  /**
   * Compares canonical paths, so '..' segments and symbolic links are resolved first. The
   * separator-terminated prefix stops /base2 from matching /base, and an IOException counts as
   * outside.
   */
  private static boolean isWithin(File baseDir, File file) {
    try {
      String base = baseDir.getCanonicalPath();
      String target = file.getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }
}
