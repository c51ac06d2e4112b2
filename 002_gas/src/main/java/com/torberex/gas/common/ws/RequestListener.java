package com.torberex.gas.common.ws;

import javax.servlet.AsyncContext;

public interface RequestListener {
    /**
     * The request pipeline is started. Reset any bookeeping.
     * 
     * @param requestDVM
     */
    public void beginRequest(DVMProxy requestDVM);

    /**
     * The request has been partially written async to the dvm.
     * 
     * @param requestDVM
     */
    public void forwardedRequest(DVMProxy requestDVM, byte[] buf, int len);

    /**
     * Everything is finished.
     * 
     * @param requestDVM
     * @param ctx
     */
    public void finishedRequest(DVMProxy requestDVM, AsyncContext ctx);

    /**
     * Something went wrong.
     * 
     * @param requestDVM
     */
    public void failedRequest(DVMProxy requestDVM, Throwable exc);
}
