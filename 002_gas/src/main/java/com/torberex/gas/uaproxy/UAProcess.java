/*
 * Mediates between one VM process of a user session and the user agent's long-polling HTTP
 * requests. A request is parked by setAsyncContext, and vmReceiveData starts a receive handler for
 * the VM type only when none is pending. That handler calls back vmReceiveComplete or
 * vmReceiveFailed, which write the buffered VM output into the parked response and complete it.
 * When no request is parked, the vmDataReady and vmDataClosed flags record that data arrived, so
 * the next request is answered at once. The input and retransmission buffers swap after each page
 * is sent, and setState tears the process down on CLOSED or ERROR.
 */
package com.torberex.gas.uaproxy;

import com.torberex.gas.logger.ContextProvider;
import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.gp.GPProcess;
import com.torberex.gas.uaproxy.handler.INewTaskListener;
import com.torberex.gas.uaproxy.handler.ReceiveHandler;
import com.torberex.gas.uaproxy.handler.VmType;
import com.torberex.gas.uaproxy.jfglrun.JFglrunProcess;
import com.torberex.gas.uaproxy.request.RequestType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.AsynchronousByteChannel;
import java.util.concurrent.ScheduledFuture;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Subclasses supply the DVM channel and the event and data senders; newTask() re-enters
 * vmReceiveComplete, and getContext() supplies the log prefix.
 */
public abstract class UAProcess implements INewTaskListener, ContextProvider {

    protected final UASession session;
    /**
     * Changed only through setState, which runs the teardown when the process first enters CLOSED
     * or ERROR.
     */
    protected VmState state;
    protected final int id;
    /**
     * Starts at 1 and is raised by nextPageId each time a page is answered. The first answer to an
     * R, J or JFglrunRequest request keeps it at 1.
     */
    private int pageId;
    protected final Logger logger;
    /**
     * Collects VM output that has not yet been sent. It swaps roles with retransmissionBuffer in
     * switchInputBuffer, which is why neither field is final.
     */
    private ByteArrayOutputStream inputBuffer;
    private ByteArrayOutputStream retransmissionBuffer;
    /**
     * Created here and exposed by getOutputBuffer; nothing in this class writes to it.
     */
    private final ByteArrayOutputStream outputBuffer;
    protected VmType vmType;
    /**
     * -1 means no new task was announced with the last page. It is reset on every data answer and
     * set again by storeNewTask.
     */
    private int retransmissionNewTask;

    /**
     * Non-null only while a user-agent request is parked. Every path that completes the request
     * sets it back to null, so a request is completed at most once.
     */
    private AsyncContext ctxt;
    /**
     * Set when VM data or a new task arrives with no parked request, so the next request can be
     * served immediately.
     */
    private boolean vmDataReady = false;
    private boolean vmDataClosed = false;

    public UAProcess(UASession session) {
        this.session = session;
        this.state = VmState.INIT;
        this.vmType = VmType.UNKNOWN;
        // The id comes from the session's counter, while the log context uses a JVM-wide counter.
        // For example, the third process created in the JVM gets "VM=2;" in front of the session
        // context.
        this.id = session.nextAppId();
        this.logger = session.getLogger();
        this.inputBuffer = new ByteArrayOutputStream();
        this.outputBuffer = new ByteArrayOutputStream();
        this.retransmissionBuffer = new ByteArrayOutputStream();
        this.retransmissionNewTask = -1;
        this.pageId = 1;
        this.ctxt = null;
        this.context = "VM=" + getNextVMId() + ";" + session.getContext();
    }

    /**
     * Parks the request and returns true if it was answered on the spot. That happens only when
     * data is already waiting and the request body is empty. getContentLength returns -1 when the
     * length is unknown, so such a request is parked rather than answered.
     */
    public synchronized boolean setAsyncContext(AsyncContext ctxt) {
        HttpServletRequest request = (HttpServletRequest) ctxt.getRequest();
        request.setAttribute("pathinfo", request.getPathInfo());
        this.ctxt = ctxt;
        if (vmDataReady && request.getContentLength() == 0) {
            vmReceiveComplete(null, vmDataClosed);
            return true;
        } else {
            // No timeout on the pending request
            this.ctxt.setTimeout(0L);
            return false;
        }
    }

    public abstract AsynchronousByteChannel getDvmChannel();

    public abstract void sendEvent(String event);

    public abstract void sendData(byte[] data);

    public VmState getState() {
        return state;
    }

    /**
     * Repeating the current state does nothing. Only the first move from a non-terminal state into
     * CLOSED or ERROR closes the channel and removes the process from the session. A later switch
     * between CLOSED and ERROR does neither.
     */
    public void setState(VmState newState) {
        logger.debug("VM State", this, "Move state ", state, " -> ", newState);
        if (state == newState) {
            return;
        }
        VmState oldState = state;
        state = newState;
        switch (newState) {
            case CLOSED:
            case ERROR:
                if (oldState != VmState.CLOSED
                        && oldState != VmState.ERROR) {
                    logger.debug("VM State", this, "Sending 'close' event");
                    try {
                        // The "close" event goes only to a DVM that is moving into ERROR. A move
                        // into CLOSED only closes the channel.
                        if (vmType == VmType.DVM
                                && newState != VmState.CLOSED) {
                            sendEvent("close\n");
                        }
                        logger.debug("VM State", this, "Closing DVM socket");
                        getDvmChannel().close();
                    } catch (IOException e) {
                    }
                    // This runs even when closing the channel threw, because the IOException is
                    // swallowed above.
                    session.removeVMProcess(this);
                }
                break;
            default:
                break;
        }
    }

    public void setType(VmType vmType) {
        this.vmType = vmType;
    }

    public VmType getType() {
        return this.vmType;
    }

    /**
     * A GRV stream gets a binary content type; every other type is answered as text.
     */
    public String getContentType() {
        if (vmType == VmType.GRV) {
            return "application/octet-stream";
        } else {
            return "text/plain";
        }
    }

    public int getId() {
        return this.id;
    }

    public UASession getSession() {
        return this.session;
    }

    public Logger getLogger() {
        return logger;
    }

    public ByteArrayOutputStream getInputBuffer() {
        return inputBuffer;
    }

    public ByteArrayOutputStream getOutputBuffer() {
        return outputBuffer;
    }

    public ByteArrayOutputStream getRetransmissionBuffer() {
        return retransmissionBuffer;
    }

    /**
     * Double buffering: the bytes just sent become the retransmission copy. The old retransmission
     * buffer is emptied and reused for new input. The stored new-task id stays with the sent bytes.
     */
    private void switchInputBuffer() {
        ByteArrayOutputStream tmp = inputBuffer;
        inputBuffer = retransmissionBuffer;
        retransmissionBuffer = tmp;
        inputBuffer.reset();
    }

    public void storeNewTask(int newTask) {
        this.retransmissionNewTask = newTask;
    }

    public int getRetransmissionNewTask() {
        return this.retransmissionNewTask;
    }

    public int getPageId() {
        return this.pageId;
    }

    /**
     * Pre-increment, so the first call after construction returns 2.
     */
    private int nextPageId() {
        this.pageId++;
        return this.pageId;
    }

    /**
     * The ping delay is the user-agent timeout, lowered to the auto-logout timeout when that is
     * positive and smaller. With timeouts of 300 and 0 the delay is 300; with 300 and 120 it is
     * 120; with 300 and 600 it is 300.
     */
    private int getPingDelay() {
        // Take the lowest value between USER_AGENT_TIMEOUT and a positive
        // AUTO_LOGOUT_TIMEOUT.
        int autoLogout = session.getConfiguration()
                .getAutoLogoutTimeout();
        int ping = session.getConfiguration()
                .getUserAgentTimeout();
        if (autoLogout > 0 && autoLogout < ping) {
            ping = autoLogout;
        }
        return ping;
    }

    /**
     * Moving to ERROR here also closes the channel and removes the process from the session. A
     * parked request then gets status 200 with the error carried in its body.
     */
    public synchronized void vmReceiveFailed(Throwable exc) {
        vmDataReady = false;
        logger.error("VM Receive", this, "Failed to receive VM data. ", exc);
        setState(VmState.ERROR);
        if (ctxt == null) {
            return;
        }
        HttpServletResponse response = (HttpServletResponse) ctxt.getResponse();
        response.setStatus(200);
        UAMessage.error(response, "Failed to receive VM data.");
        ctxt.complete();
        ctxt = null;
    }

    /**
     * Runs in a fixed order. It first cancels any result timer, then appends data to inputBuffer.
     * With no parked request it only sets the flags. A parked WAIT gets a VmReady answer, and any
     * other request receives the page.
     */
    public synchronized void vmReceiveComplete(ByteArrayOutputStream data, boolean closed) {
        if (ctxt != null) {
            HttpServletRequest req = (HttpServletRequest) ctxt.getRequest();
            ScheduledFuture<?> task = (ScheduledFuture<?>) req
                    .getAttribute("requestResultTask");
            if (task != null) {
                // cancel(false) does not interrupt the task if it is already running.
                task.cancel(false);
            }
        }

        // Save the temporary receive buffer in input stream
        if (data != null) {
            logger.vm("VM Receive", this, 
                "size=", data.size(), 
                ", closed=", closed, 
                ", data=", data.toString());
            try {
                if (data.size() > 0) {
                    // copy the temporary buffer to end the current input stream
                    data.writeTo(inputBuffer);
                }
            } catch (IOException ioe) {
            }
        } else {
            logger.debug("VM Receive", this, 
                "data is null - expect REQUEST_RESULT expired or NEWTASK (Incoming VM connection). or vmDataReady ("
                + (vmDataReady ? "true" : "false") + ")");
        }

        if (ctxt == null) {
            // No pending request, set a flag so that when UserAgent
            // will send a WAIT or a request, we'll be able to send it
            // immediately
            logger.debug("VM Receive", this, "Complete - No pending request, set vm data ready flag.");
            // vmDataClosed keeps the closed state so that setAsyncContext can pass it on when the
            // next request arrives.
            vmDataReady = true;
            vmDataClosed = closed;
            return;
        }

        HttpServletRequest request = (HttpServletRequest) ctxt.getRequest();
        assert(request != null);

        // A WAIT answer carries no page bytes and leaves inputBuffer untouched.
        if (RequestType.get(request) == RequestType.WAIT) {
            // Request is a WAIT, send-back the waiting WAIT
            // Generator will send the VmReady sub-command
            UAMessage answer = new UAMessage(ctxt);
            answer.setContentType(getContentType());
            HttpServletResponse response = (HttpServletResponse) ctxt.getResponse();
            response.setStatus(200);

            if (closed) {
                answer.setClosed();
                setState(VmState.CLOSED);
            }
            answer.setVmReady();
            // The flag stays set, so the data request that follows the WAIT is answered straight
            // from setAsyncContext.
            vmDataReady = true;
            ctxt.complete();
            ctxt = null;
            return;
        }

        // Request of data, send page data
        vmDataReady = false;
        // The marker is cleared here; it is set again below only if this page announces a new
        // task.
        retransmissionNewTask = -1;
        // The type is settled on the first data answer. It starts from the subclass and is then
        // possibly overridden by the stream header.
        if (this.getType() == VmType.UNKNOWN) {
            // Guess the VM type from the process class
            if (this instanceof GPProcess) {
                this.setType(VmType.GP);
            } else if (this instanceof JFglrunProcess) {
            	this.setType(VmType.JFGLRUN);
            } else {
                this.setType(VmType.DVM);
            }
            // A buffer that begins with the four bytes 'G', 'R', 'V', '\n' marks the stream as
            // GRV. With fewer than four bytes buffered, the type from the subclass stays.
            if (inputBuffer.size() >= 4) {
                // Detect GRV from the first 4 bytes.
                byte[] tmpdata = inputBuffer.toByteArray();
                if ((tmpdata[0] == 'G')
                        && (tmpdata[1] == 'R')
                        && (tmpdata[2] == 'V')
                        && (tmpdata[3] == '\n')) {
                    this.setType(VmType.GRV);
                }
            }
            RequestType reqType = RequestType.get(request);
            // The application-start requests R, J and JFglrunRequest keep page 1. Any other
            // request type answering first moves the page id to 2.
            if (reqType != RequestType.R && 
                    reqType != RequestType.J && 
                    reqType != RequestType.JFglrunRequest) {
                nextPageId();
            }
            VmType vmType = getType();
            boolean isGrv = (vmType == VmType.GRV);
            UAMessage answer = new UAMessage(ctxt);
            answer.setContentType(getContentType());
            // Only non-GRV first answers carry the session id, features, ping delay,
            // request-result timeout and web component prefix.
            if (!isGrv) {
                
                // if not GRV, send user-agent settings

                answer.setId(getSession().getId());
                answer.setFeatures();
                logger.debug("Sending UA", "Calling setFeatures..");
                answer.setTimeout(getPingDelay());
                answer.setRequestResult(
                    session.getConfiguration().getRequestResultTimeout());
                answer.setWebComponent(getSession().getWebComponentUrlPrefix());
            }

            try {
                HttpServletResponse response = (HttpServletResponse) ctxt.getResponse();
                response.setStatus(200);
                if (isGrv) {
                    // For GRV the buffered bytes are written to the body only when the VM has
                    // closed.
                    if (closed) {
                        setState(VmState.CLOSED);
                        if (inputBuffer.size() > 0) {
                            logger.debug("Sending UA", request, this, 
                                    "length=", inputBuffer.size(), 
                                    ", data=", inputBuffer.toString("UTF-8"));
                            response.getOutputStream().write(inputBuffer.toByteArray());
                        }
                    }
                } else {
                    if (closed) {
                        answer.setClosed();
                        setState(VmState.CLOSED);
                    }

                    // Notify a pending new task, if any
                    UAProcess newtask = getSession().getNewTask(0);
                    if (newtask != null) {
                        answer.newTask(newtask.getId());
                        storeNewTask(newtask.getId());
                    }
                    if (inputBuffer.size() > 0) {
                        logger.debug("Sending UA", request, this, 
                                "length=", inputBuffer.size(), 
                                ", data=", inputBuffer.toString("UTF-8"));
                        response.getOutputStream().write(inputBuffer.toByteArray());
                    }
                }

                // The swap comes after writing, so the page just sent becomes the retransmission
                // copy and inputBuffer starts empty.
                switchInputBuffer();
            } catch (IOException e) {
                // A write failure moves the process to ERROR, but the request is still completed
                // below.
                this.setState(VmState.ERROR);
            }
        } else if (this.vmType == VmType.GRV) {
            // This is a GRV: no system tags and no new task list are sent.
            UAMessage answer = new UAMessage(ctxt);
            answer.setContentType(getContentType());
            nextPageId();
            try {
                HttpServletResponse response = (HttpServletResponse) ctxt.getResponse();
                response.setStatus(200);
                if (closed) {
                    setState(VmState.CLOSED);
                    if (inputBuffer.size() > 0) {
                        logger.debug("Sending UA", request, this, 
                                "length=", inputBuffer.size(), 
                                ", data=", inputBuffer.toString("UTF-8"), " bytes.");
                        response.getOutputStream().write(inputBuffer.toByteArray());
                    }
                }
                switchInputBuffer();
            } catch (IOException e) {
                this.setState(VmState.ERROR);
            }
        } else {
            try {
                // This is a DVM.
                UAMessage answer = new UAMessage(ctxt);
                answer.setContentType(getContentType());
                nextPageId();
                HttpServletResponse response = (HttpServletResponse) ctxt.getResponse();
                response.setStatus(200);
                if (closed) {
                    answer.setClosed();
                    setState(VmState.CLOSED);
                }
                boolean newTaskNotification = false;
                {
                    UAProcess newtask = 
                            getSession().getNewTask(0);
                    if (newtask != null) {
                        answer.newTask(newtask.getId());
                        storeNewTask(newtask.getId());
                        newTaskNotification = true;
                    }
                }
                // Remaining data is sent, closed or not, and always when a new task is announced.
                if (inputBuffer.size() > 0 || newTaskNotification) {
                    logger.debug("Sending UA", request, this,
                            "length=", inputBuffer.size(), 
                            ", data=", inputBuffer.toString("UTF-8"));
                    response.getOutputStream().write(inputBuffer.toByteArray());
                }
                switchInputBuffer();
            } catch (IOException e) {
                this.setState(VmState.ERROR);
            }
        }
        // Every non-WAIT path ends here, success or failure, and releases the parked request.
        ctxt.complete();
        ctxt = null;
    }

    /**
     * Returns null when no request is parked.
     */
    public HttpServletRequest getRequest() {
        if (ctxt == null) {
            return null;
        } else {
            return (HttpServletRequest) ctxt.getRequest();
        }
    }


    /**
     * Clearing the handler lets a later vmReceiveData start a fresh receiver. The parked request
     * is then answered with status 200 and an error body.
     */
    public void vmWriteFailed(Throwable exc, UAProcess vm) {
        clearReceiveHandler();
        vmDataReady = false;
        logger.error("Error", this, "Failed to send data to VM", exc);
        setState(VmState.ERROR);
        HttpServletResponse response = (HttpServletResponse) ctxt.getResponse();
        response.setStatus(200);
        UAMessage.error(response, "Failed to write on to VM.");
        ctxt.complete();
        ctxt = null;
    }

    
    /**
     * Non-null while a receive is in progress. It is reset only by clearReceiveHandler.
     */
    private ReceiveHandler vmReceiveHandler = null;
    /**
     * Needs a parked request. A second call while a receiver is pending only logs, because the
     * pending receiver ends in vmReceiveComplete, which answers whatever request is parked at that
     * moment.
     */
    public synchronized void vmReceiveData() {

        // We have to make sure that VM data will be retrieved 
        // exactly once, and process the data (so that the UserAgent 
        // can perform a request or receive the data already available).

        if (ctxt == null) {
            logger.error("Error", this, "No asynchronous context available. Should not happen.");
            return;
        }

        HttpServletRequest request = (HttpServletRequest) ctxt.getRequest();
        String reqpath =  request.getPathInfo() + "?" + request.getQueryString();

        if (vmReceiveHandler == null) {
            logger.debug("vmReceiveData", this, "Request: ", reqpath, ", no pending receiver.");
            // The VmType decides which receive handler reads from the VM; go() starts it.
            vmReceiveHandler = getType().receiveHandler(this);
            vmReceiveHandler.go();
        } else {
            logger.debug("vmReceiveData", this, "Request: ", reqpath, ": already a pending receiver..");
        }
    }

    /**
     * Reports data with an empty payload. A parked WAIT gets VmReady, and a parked data request
     * gets a page with the new-task id. With nothing parked, the flag lets the next request be
     * answered at once.
     */
    @Override
    public void newTask() {
        // Send New task in Retransmission Buffer
        logger.debug("New task", this, "Incoming VM, notify New task.");
        vmDataReady = true; 
        vmReceiveComplete(null, false);
    }

    /**
     * Static and starting at 0, so the numbers are unique across all processes in the class
     * loader. The method is synchronized on the class, so constructors running at the same time
     * still get distinct numbers.
     */
    private static int nextVMId = 0;
    private static synchronized int getNextVMId() {
        int rv = nextVMId;
        nextVMId += 1;
        return rv;
    }

    private final String context;
    @Override
    public String getContext() {
        return context;
    }

    public boolean hasDataReady() {
        return vmDataReady;
    }

    /**
     * Lets the next vmReceiveData start a new receiver.
     */
    public void clearReceiveHandler() {
        logger.debug("clearReceiveHandler", "Cleaned", this);
        vmReceiveHandler = null;
    }
}
