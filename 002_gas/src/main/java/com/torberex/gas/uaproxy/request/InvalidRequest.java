package com.torberex.gas.uaproxy.request;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to handle an unknown or invalid request on the /ua URL prefix.
 * 
 *
 */
class InvalidRequest extends UARequest {
    public InvalidRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
    }
    
    
    @Override
    public void go() {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        
        try (final PrintWriter out = response.getWriter()) {
            out.println("Invalid /ua/ request.");
        } catch (final IOException ioe) {
            request.getServletContext().log("Can't write to out.!",ioe);
        }
    }
}
