/*
 * Starts an application by loading the configured class reflectively, wrapping it in a GPProcess
 * bound to a newly stored GPSession, and handing the servlet request to that process
 * asynchronously. go() drives the flow. createNewApplication builds and configures the IJFglrun
 * instance through instantiateApplication. go() then creates and registers the session, sets up
 * the session logger, passes the private URL prefix to the application and starts the process's
 * receive handler. Any exception on this path is logged and answered with an error message, and
 * DelegateHelper.close is called on the request whatever the outcome.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.delegate.DelegateHelper;
import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.gp.GPProcess;
import com.torberex.gas.uaproxy.gp.GPSession;
import com.torberex.gas.uaproxy.gp.IJFglrun;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** This class handles the request of creating and starting a new GP process. */
class JRequest extends StartRequest {

  public JRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
  }

  /**
   * Loads classname and calls its public one-String constructor, passing the class name itself as
   * the argument. The result is cast to IJFglrun. Each of the caught reflective failures (missing
   * class, no such constructor, abstract class, denied access, a throwing constructor) yields null
   * instead of an exception.
   */
  private static IJFglrun instantiateApplication(String classname) {
    try {
      Class<?> cls = Class.forName(classname);
      if (cls == null) {
        return null;
      }
      Constructor<?> ctor = cls.getConstructor(String.class);
      if (ctor == null) {
        return null;
      }
      IJFglrun dat = (IJFglrun) ctor.newInstance(classname);
      if (dat == null) {
        return null;
      }
      return dat;
    } catch (ClassNotFoundException e) {
      return null;
    } catch (NoSuchMethodException e) {
      return null;
    } catch (InstantiationException e) {
      return null;
    } catch (IllegalAccessException e) {
      return null;
    } catch (InvocationTargetException e) {
      return null;
    }
  }

  /**
   * Returns null when instantiation fails. Otherwise it points the application at the real
   * filesystem path of /WEB-INF and copies the SQLITE_FILE environment value from the
   * configuration into the application's attributes.
   */
  private IJFglrun createNewApplication(String className) {
    IJFglrun app = instantiateApplication(className);
    if (app == null) {
      return null;
    }
    String path = request.getServletContext().getRealPath("/WEB-INF");
    app.setFgldir(path);
    String sqlite_file = (String) config.getEnvironmentVariables().get("SQLITE_FILE");
    app.getAttributes().put("SQLITE_FILE", sqlite_file);
    return app;
  }

  public void go() {
    try {
      IJFglrun app = createNewApplication(config.getClassName());
      if (app != null) {
        // The session is built from the application's class and must exist before storeSession and
        // initSessionLogger, which reads gasSession.
        gasSession = new GPSession(app.getClass(), config, getUrlPrefix(), getStartupUrl(), request.getParameterMap());
        sessionManager.storeSession(gasSession);

        initSessionLogger();

        // The private URL prefix comes from the session, so it can only be set after the session
        // exists and before the process starts.
        app.getAttributes().put("FGL_PRIVATE_URL_PREFIX", gasSession.getPrivateUrlPrefix());

        GPProcess gp = new GPProcess((GPSession) gasSession, app);
        gasSession.storeVMProcess(gp);
        request.setAttribute("session", gasSession);
        request.setAttribute("vm", gp);

        // startAsync keeps the response open after go() returns. The process gets the context
        // before its receive handler starts, so it can finish the response later.
        AsyncContext ctxt = request.startAsync();
        gp.setAsyncContext(ctxt);
        gp.getType().receiveHandler(gp).go();
      } else {
        // A null application means instantiation failed. Throwing here sends it through the same
        // log-and-error path as every other failure.
        throw new UAException("Cannot load "+config.getClassName());
      }

    } catch (Exception uae) {
      proxyLogger.error("J Request", request, "Failed to start GP", uae);
      UAMessage.error(response, "Failed to start GP.");
    } finally {
      DelegateHelper.close(request);
    }
  }
}
