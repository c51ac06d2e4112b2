package com.torberex.gas.swsproxy;

import com.torberex.gas.common.ws.DVMProxy;
import com.torberex.gas.common.ws.RequestWorker;

import java.io.IOException;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.concurrent.ArrayBlockingQueue;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Proxy class representing the session state of a sticky session.
 * 
 */
class StickyDVMProxy extends DVMProxy implements HttpSessionBindingListener
{
	/**
	 * At most 8 requests may wait per session; the ninth is answered 429.
	 */
	private static final int MAX_INCOMING_REQUEST_QUEUE = 8;
	public static final String DVMPROXY = "DVMPROXY";

	private final ArrayBlockingQueue<AsyncContext> pendingRequests;
	private final DVMManager mgr;

	public StickyDVMProxy(String serviceOwner, String id, DVMManager mgr)
	{
		super(id, mgr);
		this.mgr = mgr;
		pendingRequests = new ArrayBlockingQueue<AsyncContext>(MAX_INCOMING_REQUEST_QUEUE, true);
	}

	/**
	 * Dispatches at most one queued request, and only when the DVM is connected and idle. Returns
	 * false only when startRequest fails.
	 */
	private synchronized boolean processPendingRequest()
	{
		boolean ret = true;
		if (!isBusy() && isConnected())
		{
			AsyncContext ctx = pendingRequests.poll();
			if (ctx != null)
			{
				RequestWorker req = new RequestWorker(mgr, this);
				ret = req.startRequest(ctx);
			}
		}
		return ret;
	}

	@Override
	public synchronized void setConnected(AsynchronousSocketChannel s) throws IOException
	{
		// Requests queued before the DVM connected are dispatched here.
		super.setConnected(s);

		if (!processPendingRequest())
		{
			throw new IOException("Could not process request");
		}
	}

	/**
	 * Queues the request; answers 429 when the queue is full.
	 *
	 * @throws IOException if data are not processable, the request was already hold in queue.
	 */
	public boolean addRequest(AsyncContext ctx) throws IOException
	{
		boolean ret = false;
		// A timeout of zero disables the container's async timeout while the request waits in the
		// queue.
		ctx.setTimeout(0);
		try {
			// add throws IllegalStateException when the queue is full, rather than blocking.
			ret = pendingRequests.add(ctx);
		} catch (IllegalStateException e) {
			HttpServletResponse resp = (HttpServletResponse) ctx.getResponse();
			resp.sendError(429, "Too Many Requests");
			ctx.complete();
		}
		if (ret && !processPendingRequest()) {
			throw new IOException("Could not process request");
		}
		return ret;
	}

	@Override
	public void release()
	{
		super.release();

		// Queued requests are completed without writing a status.
		AsyncContext ctx = pendingRequests.poll();
		while (ctx != null)
		{
			ctx.complete();
			ctx = pendingRequests.poll();
		}
	}

	/**
	 * ends the current work state and checks if there are pending requests
	 */
	@Override
	public synchronized long endWork()
	{
		// Finishing one request starts the next queued one. On failure the DVM is released, which
		// completes the rest.
		long ret = super.endWork();

		// process next pending request
		if (!processPendingRequest())
		{
			// if failed disconnect
			release();
		}
		return ret;
	}

	// From HttpSessionBindingListener
	@Override
	public void valueBound(HttpSessionBindingEvent event)
	{
		mgr.onSessionStarted(this);
	}

	@Override
	public void valueUnbound(HttpSessionBindingEvent event)
	{
		// Called on attribute removal and on session invalidation or expiry.
		mgr.onSessionExpired(this);
	}

}
