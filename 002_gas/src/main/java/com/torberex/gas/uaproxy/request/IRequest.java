package com.torberex.gas.uaproxy.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to handle request of the form &#47;ua&#47;i[&#47;&lt;image_path&gt;]
 *
 */
class IRequest extends FileRequest {
    public IRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void go() {
        sendFile("i", config.getPublicDirectory().getPath());
    }
}
