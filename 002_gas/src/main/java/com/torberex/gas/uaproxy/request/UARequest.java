/*
 * Base of the request handlers: it keeps the servlet request and response for subclasses, which
 * put all their handling in go.
 */
package com.torberex.gas.uaproxy.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class UARequest {

    protected final HttpServletRequest request;
    protected final HttpServletResponse response;

    public UARequest(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    // This must be implemented to do the real work.
    public abstract void go();


}
