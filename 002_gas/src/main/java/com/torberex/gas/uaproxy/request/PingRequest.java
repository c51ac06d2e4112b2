/*
 * Handles a ping on an existing application session. After prepareRequest succeeds it replies 200
 * with a plain-text message, asking the session for a new task with a timeout of 0 and adding the
 * task's id when one is returned.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.UAProcess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class PingRequest extends ApplicationRequest {

  public PingRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
    requestType = RequestType.PING;
  }

  public void go() {

    if (!prepareRequest()) {
      return;
    }

    response.setStatus(200);
    UAMessage answer = new UAMessage(null, response);
    answer.setContentType("text/plain");
    UAProcess newtask = gasSession.getNewTask(0);
    if (newtask != null) {
      answer.newTask(newtask.getId());
    }

  }
}
