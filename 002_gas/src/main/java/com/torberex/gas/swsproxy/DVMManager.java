package com.torberex.gas.swsproxy;

import com.torberex.gas.common.ws.DVMLauncher;
import com.torberex.gas.common.ws.DVMListener;
import com.torberex.gas.common.ws.DVMProxy;
import com.torberex.gas.common.ws.RequestListener;
import com.torberex.gas.common.ws.ResponseListener;
import com.torberex.gas.common.ws.ResponseWorker;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Category;
import com.torberex.gas.logger.Logger;

import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * This class is responsible for the session management of the stick WebServices.
 * It manages the session of sticky services which means it provides a single
 * DVM instance which will be exclusively used by a HTTP client session.
 * 
 */
class DVMManager implements StickyDVMListener, DVMListener, 
	ResponseListener, RequestListener {

  private final int keepAlive;
  private final LinkedBlockingQueue<StickyDVMProxy> instanceDVMs;
  private final Logger logger;
  private final DVMLauncher launcher;
  private final int requestResult;
  private final Configuration config;
    
  /**
   * Returns a new instance of the session manager.
   * @param cfg The current configuration object.
   * @throws ServletException Throws servlet exception when unable to
   * instantiate a new dvm launcher object.
   */
  DVMManager(Configuration cfg) throws ServletException {
    this.config = cfg;
    this.logger = Logger.getLogger(cfg.getLoggerName());
    this.launcher = new DVMLauncher(cfg);
    instanceDVMs = new LinkedBlockingQueue<>();
    this.keepAlive = cfg.getKeepAliveTimeout();
		this.requestResult = cfg.getRequestResultTimeout();
		// Zero or less is only logged here; the value is still passed unchanged to every
		// ResponseWorker.
		if (requestResult <= 0) {
			logger.info("DVM Manager", "REQUEST_RESULT timeout disabled by configuration.");
		}
  }
  
  public void start() {
    launcher.start();
  }
  
  public void stop() {
    launcher.stop();
    // LinkedBlockingQueue iterators are weakly consistent, so proxies removed by onReleased during
    // this loop do not break the iteration.
    for (DVMProxy p : instanceDVMs) {
      p.release();
    }
  }
    
  /**
   * Synchronized so only one DVM is launched at a time. Returns null when the launch fails, and
   * the session is left untouched in that case.
   */
  protected synchronized StickyDVMProxy startDVM(HttpSession s) {
    logger.debug("DVM Manager", "Starting new DVM for session: ", s.getId());
    StickyDVMProxy p = new StickyDVMProxy(config.getServletName(), s.getId(), this);
    
    if (!launcher.launchDVM(p)) {
      // DVM has not been launched
      p.release();
      return null;
    }
    // configure the session
    s.setMaxInactiveInterval(keepAlive);
    // Binding the proxy calls its valueBound, and so onSessionStarted; unbinding or session expiry
    // later reaches onSessionExpired, which releases the DVM.
    s.setAttribute(StickyDVMProxy.DVMPROXY, p);
    
    return p;
  }

  // From DVMListener

  @Override
  public void onReleased(DVMProxy p) {
    logger.debug("DVM Manager", p, "DVM released");
    instanceDVMs.remove(p);
  }
    
  @Override
  public void onLaunched(DVMProxy p) {
    logger.debug("DVM Manager", p, "DVM launched");
  }
    
  @Override
  public void onConnected(DVMProxy p) {
    logger.debug("DVM Manager", p, "DVM connected");
    // The cast assumes this listener only receives StickyDVMProxy instances, as created in
    // startDVM.
    instanceDVMs.add((StickyDVMProxy) p);
  }

  // from RequestListener
    
  @Override
  public void beginRequest(DVMProxy p) {
    // Paired with endWork in endedResponse, which returns the elapsed work time.
    p.beginWork();
    logger.debug("DVM Manager", p, "Request started");
  }
  
  @Override
  public void forwardedRequest(DVMProxy p, byte[] data, int size) {
    logger.debug("DVM Manager", p, "Forward request, size=", size);
    logger.logRaw(Category.DEBUG, "DVM Manager", p, "Forward request, data=", data, size);
  }
    
  @Override
  public void finishedRequest(DVMProxy p, AsyncContext ctx) {
    logger.debug("DVM Manager", p, "Request finished");
    ResponseWorker resp = new ResponseWorker(p, this, requestResult);
    resp.startResponse(ctx);
  }
    
  @Override
  public void failedRequest(DVMProxy p, Throwable e) {
    // Failed to send the data to the DVM
    logger.error("DVM Manager", p, "Request failed: ", e.getMessage());
    p.release();
  }

  // from ResponseListener

  @Override
  public void beginResponse(DVMProxy p) {
    logger.debug("DVM Manager", p, "Response started");
  }
    
  @Override
  public void forwardedResponse(DVMProxy p, byte[] data, int size) {
    logger.debug("DVM Manager", p, "Response received, size=", size);
    logger.logRaw(Category.DEBUG, "DVM Manager", p, "Response received, data=", data, size);
  }

  @Override
  public void endedResponse(DVMProxy p) {
    long execTime = p.endWork();
    // The value is divided by 1000 for the log, so 1500 is logged as 1.5.
    logger.debug("DVM Manager", p, "Response finished, time=", execTime / 1000.0F);
  }

  @Override
  public void failedResponse(DVMProxy p, Throwable e) {
    // Failed to get the data from the DVM
    logger.error("DVM Manager", p, "Response failed: ", e.getMessage());
    p.release();
  }

  @Override
  public void timeoutResponse(DVMProxy p) {
    logger.error("DVM Manager", p, "REQUEST_RESULT timeout expired");
    p.release();
  }

  // from StickyDVMListener
  @Override
  public void onSessionStarted(StickyDVMProxy p) {
    logger.debug("DVM Manager", p, "Session started");
  }

  @Override
  public void onSessionExpired(StickyDVMProxy p) {
    // the http-session has been killed by the app-server cleaner
    logger.debug("DVM Manager", p, "Session has expired");
    // Releasing the DVM also completes any requests still queued for this session.
    p.release();
  }
  
}
