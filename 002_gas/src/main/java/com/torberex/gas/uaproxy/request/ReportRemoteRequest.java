/*
 * Forwards a report request to a remote server and streams its answer back. go() first runs the
 * prepareRequest hook, which here always passes and which subclasses override for session checks.
 * It then builds the remote URL from the configured prefix plus the request path, and copies the
 * status, headers and body into the servlet response. Missing or malformed configuration yields
 * 404. I/O failures are logged, and the remote connection is disconnected in every case once it
 * has been opened.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ReportRemoteRequest extends UARequest {
  protected final Logger logger;
  protected final Configuration config;

  public ReportRemoteRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
    this.logger = (Logger) request.getAttribute("logger");
    this.config = (Configuration)request.getAttribute("config");
  }

  public boolean prepareRequest() {
    return true;
  }
  
  @Override
  public void go() {
    if (!prepareRequest()) {
      return;
    }

    String remoteUrlPrefix = config.getReportRemoteUrlPrefix();
    if (remoteUrlPrefix == null) {
      response.setStatus(404);
      logger.error("Report remote request", request,  
          "The resource res.report.remote.url.prefix is undefined");
      return;
    }
    URL proxyUrl = null;
    try {
      proxyUrl = new URL(remoteUrlPrefix + request.getPathInfo().substring(9));
    } catch (MalformedURLException mue) {
      response.setStatus(404);
      logger.error("Report remote request", request,
          "The resource res.report.remote.url.prefix is incorrectly defined");
      return;
    }

    assert (proxyUrl != null);

    HttpURLConnection proxyRequest = null;
    try {
      proxyRequest = (HttpURLConnection) proxyUrl.openConnection();
      int status = proxyRequest.getResponseCode();
      response.setStatus(status);
      // For status 400 or above the error stream is read when present, because
      // HttpURLConnection.getInputStream throws for error statuses. Otherwise the normal body is
      // read.
      final BufferedInputStream is = new BufferedInputStream(
          status >= 400 && proxyRequest.getErrorStream() != null
              ? proxyRequest.getErrorStream() : proxyRequest.getInputStream());

      // Copy headers
      Map<String, List<String>> headers = proxyRequest.getHeaderFields();
      for (Map.Entry<String, List<String>> header : headers.entrySet()) {
        String key = header.getKey();
        // Content-Length and Transfer-Encoding are not copied because the body is re-streamed
        // here. The null key, which HttpURLConnection uses for the status line, is also skipped.
        if ((key != null) && (key.equals("Content-Length") || key.equals("Transfer-Encoding"))) {
          continue;
        }
        for (String value : header.getValue()) {
          if (key != null) {
            response.addHeader(key, value);
          }
        }
      }

      byte[] buffer = new byte[32768];

      // Copies the body in 32 KB chunks. The try-with-resources closes the servlet output stream
      // afterwards.
      try (ServletOutputStream output = response.getOutputStream()) {
        int ln;
        while ((ln = is.read(buffer)) != -1) {
          output.write(buffer, 0, ln);
        }
      } catch (IOException ioe) {
        logger.error("Report remote request", request, "Failed to proxy report request ", request.getPathInfo(), ioe);
        return;
      }

      int rv = proxyRequest.getResponseCode();
      response.setStatus(rv);

    } catch (IOException ioe) {
      logger.error("Report remote url", "Failed to proxy report request ", request.getPathInfo(), ioe);
      return;
    } finally {
      if (proxyRequest != null) {
        proxyRequest.disconnect();
      }
    }
  }
}
