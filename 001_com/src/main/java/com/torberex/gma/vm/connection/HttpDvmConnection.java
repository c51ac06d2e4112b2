package com.torberex.gma.vm.connection;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torberex.gma.client.MessagePopupActivity;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.sso.SsoPopupActivity;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.AsyncTasksFactory;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.core.helpers.http.HttpRequests;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.HttpDvmRequest;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 *
 * @brief       HTTP DVM Connection implementation
 */
public class HttpDvmConnection extends AbstractDvmConnection implements Handler.Callback {
	
	/**
     * Default timeout
     */
    public static final int DEFAULT_TIMEOUT = 5000;
    
    /**
     * HTTP header returned by the server containing the GBC base URI
     */
    public static final String X_TORBEREX_GBC_HEADER = "X-TorbeRex-GBC";

    /**
     * HTTP header returned by the server telling if the GAS session is closed
     */
    public static final String X_TORBEREX_CLOSED_HEADER = "X-TorbeRex-Closed";

    /**
     * HTTP header returned by the server containing an error message
     */
    public static final String X_TORBEREX_ERROR_HEADER = "X-TorbeRex-Error";

    /**
     * HTTP header returned by the server containing the gas session id
     */
    public static final String X_TORBEREX_ID_HEADER = "X-TorbeRex-Id";

    public static final String X_TORBEREX_NEWTASK_HEADER = "X-TorbeRex-NewTask";

    /**
     * HTTP header allowing to set the PictureURI
     */
    public static final String X_TORBEREX_PICTURE_URI_HEADER = "X-TorbeRex-PictureURI";

    /**
     * HTTP header returned by the server containing a timeout duration
     */
    public static final String X_TORBEREX_TIMEOUT_HEADER = "X-TorbeRex-Timeout";

    public static final String X_TORBEREX_USER_ACTIVITY_HEADER = "X-TorbeRex-User-Activity";
    
    /**
     * HTTP header returned by the server containing the WebComponent path
     */
    public static final String X_TORBEREX_WEBCOMPONENT_HEADER = "X-TorbeRex-WebComponent";    
    
    /**
     * Timeout message
     */
    private static final int TIMEOUT_MESSAGE = 1;

    /**
     * Process next pending request message
     */
    private static final int PROCESS_NEXT_REQUEST = 2;

    private URL mBaseUrl;
    private String mProtocol;
    private String mHost;
    private int mPort;
    private String mPathPrefix;
    private String mPictureUri;
    private String mGBCBaseUri;
    private String mGasSessionId;
    private String mWebComponentUri;
    public int mCommandId = 0;
    private int mAppId = 0;
    private int mPageId = 0;
    private int mConnectionTimeoutMillis;
    private int mKeepAliveTimeout;
    /**
     * Messages wait here for the UI handler until one is set. This list is read and written
     * under its own lock.
     */
    private LinkedList<Message> mPendingData = new LinkedList<Message>();
    private Handler mHandler = null;
    private Handler mPeriodicActionsHandler;
    private HttpDvmRequest mCurrentRequest = null;
    /**
     * Guarded by synchronizing on the list itself. pushRequestToGAS, handleMessage and onClosed
     * all take that lock.
     */
    private final LinkedList<RequestData> mPendingOutgoingRequests = new LinkedList<RequestData>();
    public final ThreadPoolExecutor mThreadPoolExecutor;
    
    /**
     * @brief       Pending outgoing request data
     */
    private static class RequestData {
        DvmChunk.Type mType;
        String mData;
        int mPageId;
        boolean mIsUserActivity;
        int mRetryTimeIndex;
        
        RequestData(DvmChunk.Type type, String data, int pageId, boolean userActivity, int retryTimeIndex) {
            Log.v("public RequestData(type='", type, "', data='", data, "', isUserActivity='", userActivity,
                    "', retryTimeIndex='", retryTimeIndex, "')");
            mType = type;
            mData = data;
            mPageId = pageId;
            mIsUserActivity = userActivity;
            mRetryTimeIndex = retryTimeIndex;
        }
        
        /**
         * A poll is an AUI request with no data, as queued by onAfterConnectionOrders.
         */
        boolean isPoll() {
            return (mType == DvmChunk.Type.AUI && mData == null);
        }
    }
    
    private HttpDvmConnection(ConnectivityService service) {
        super(service, System.currentTimeMillis());
        Log.v("private HttpDvmConnection(service='", service, "')");    
        
        mPeriodicActionsHandler = new Handler(service.getMainLooper(), this);
        
        // The sizes come from AsyncTask's shared pool, but the queue is this connection's own, so
        // its work does not wait behind other AsyncTasks. With an unbounded LinkedBlockingQueue,
        // ThreadPoolExecutor never grows past the core size and extra tasks wait in the queue.
        ThreadPoolExecutor poolToCopy = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        LinkedBlockingQueue<Runnable> poolQueue =  new LinkedBlockingQueue<Runnable>();
        mThreadPoolExecutor = new ThreadPoolExecutor(
                poolToCopy.getCorePoolSize(), poolToCopy.getMaximumPoolSize(), 
                poolToCopy.getKeepAliveTime(TimeUnit.SECONDS), TimeUnit.SECONDS, poolQueue);
        mThreadPoolExecutor.allowCoreThreadTimeOut(true);
        
        NetHelper.createJavaCookieManagerProxy(service);           
    }
    
    /**
     * Build a child HTTP DVM connection
     *
     * @param parentHttpDvmConnection The parent HTTP DVM connection required to establish a child connection to the GAS
     */
    public HttpDvmConnection(HttpDvmConnection parentHttpDvmConnection) {
        // A child gets its own keep-alive handler on the main looper and its own thread pool, but
        // shares the parent's service.
        this(parentHttpDvmConnection.getConnectivityService());

        Log.v("public HttpDvmConnection(parentHttpDvmConnection='", parentHttpDvmConnection, "')");

        // Set parent connection which spawned this connection
        setParentDvmConnection(parentHttpDvmConnection);

        // Bind the onConnectionStateChanged callback of the parent connection to the newly built child connection
        setOnConnectionStateChanged(parentHttpDvmConnection.getConnectionStateChanged());

        // Instantiate allowed certificates for all HTTP connections of this application
        setAllowedCertificates(parentHttpDvmConnection.getAllowedCertificates());
    }

    public void start(final URL url, final int connectionTimeoutMillis) {
        Log.v("public void start(url='", url, "', connectionTimeoutMillis='", connectionTimeoutMillis, "')");

        // processStart runs off the main thread. On failure, the exception is recorded and the
        // connection is closed in onPostExecute; success returns null. The empty URL array is not
        // used, because url is captured directly.
        AsyncTasksFactory.createAndExecute(
            new AsyncTasksFactory.Callback<URL, Exception>()
        {
            @Override
            public Exception doInBackground(final AsyncTask task, URL... urls) {
                Log.v("public Exception doInBackground(param='", urls, "')");

                try {
                    processStart(url, false, connectionTimeoutMillis);

                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            public void onPostExecute(final Exception exception) {
                Log.v("public void onPostExecute(exception='", exception, "')");

                if (exception != null) {
                    Log.e("[VM][CONNECTION] An error occured while connecting to a GAS:", exception);
                    addRaisedException(exception);
                    close();
                }
            }
        }, new URL[0]);
    }

    /**
     * Start a child connection on the GAS
     *
     * @param parentConnection The parent connection allowing the GAS to spawn a child connection
     * @param appId The application ID
     */
    public void start(HttpDvmConnection parentConnection, String appId) throws IOException, UnsupportedOperationException, UnsupportedCharsetException, GeneralSecurityException, URISyntaxException, HttpRequests.CertificateNotAllowedException {
        Log.v("public void start(parentConnection='", parentConnection, "', appId='", appId, "')");

        // Setup this connection to match parent connection settings
        mProtocol = parentConnection.mProtocol;
        mHost = parentConnection.mHost;
        mPort = parentConnection.mPort;
        mConnectionTimeoutMillis  = parentConnection.mConnectionTimeoutMillis;
        mPathPrefix = parentConnection.mPathPrefix;
        mGasSessionId = parentConnection.mGasSessionId;
        // Integer.valueOf throws NumberFormatException for a null or non-numeric appId, before any
        // request is made.
        mAppId = Integer.valueOf(appId);
        mPictureUri = parentConnection.mPictureUri;
        mKeepAliveTimeout = parentConnection.mKeepAliveTimeout;
        mWebComponentUri = parentConnection.mWebComponentUri;

        // Page ids start at 1 and grow by one per nextPageId call. The counter is shared by child
        // start, client meta, AUI writes and polls.
        String searchQuery = mPathPrefix + "/ua/sua/" + mGasSessionId
                + "?appId=" + mAppId
                + "&pageId=" + nextPageId();
        URL requestUrl = new URL(mProtocol, mHost, mPort, searchQuery);
        
        try {
            // A child start uses POST. Failures are recorded with addRaisedException and then
            // rethrown to the caller.
            processStart(requestUrl, true, mConnectionTimeoutMillis);
        } catch (Exception exception) {
            addRaisedException(exception);
            throw exception;
        }
    }

    /**
     * Establish the connection for main connection as well as for child connections, parsing cookies, etc
     *
     * @param requestUrl The URL to connect to
     * @param isChildStart Indicates whether we should perform a GET or POST (GAS requirement)
     * @param connectionTimeoutMillis The connection timeout used to perform requests
     */
    private void processStart(URL requestUrl, boolean isChildStart, int connectionTimeoutMillis) throws IOException, GeneralSecurityException, URISyntaxException, HttpRequests.CertificateNotAllowedException {
        Log.v("private void processStart(requestUrl='", requestUrl, "', isChildStart='", isChildStart, "', connectionTimeoutMillis='", connectionTimeoutMillis, "')");

        HttpURLConnection httpConnection = null;

        // mBaseUrl is set before the request so that the relative-redirect and SSO branches use
        // the URL just requested. A successful non-HTML answer later replaces it with the
        // connection's final URL.
        mBaseUrl = requestUrl;
        mProtocol = requestUrl.getProtocol();
        mHost = requestUrl.getHost();
        mPort = requestUrl.getPort();
        mConnectionTimeoutMillis = connectionTimeoutMillis;

        try {
            HashMap<String, String> requestProperties = new HashMap<String, String>();
            requestProperties.put("User-Agent", "GMA");
            requestProperties.put("Accept", "text/plain,application/octet-stream");
            requestProperties.put("Accept-Encoding", "gzip");
            Log.d("[VM][CONNECTION][HTTP] Starting new HTTP connection to ", requestUrl);

            // Create a connection
            HttpRequests.Builder httpRequestBuilder = new HttpRequests.Builder(this, requestUrl)
                    .setMethod(isChildStart ? HttpRequests.Method.POST : HttpRequests.Method.GET)
                    .setFollowRedirects(false)
                    .setUseCache(false)
                    .setRequestProperties(requestProperties)
                    .setConnectTimeout(connectionTimeoutMillis);

            httpConnection = httpRequestBuilder.connect();

            int responseCode = httpConnection.getResponseCode();

            // Managed Redirection
            if (responseCode == 301 || responseCode == 302) {
                String redirectUrlString = httpConnection.getHeaderField("Location");

                // Check if we get a relative redirection
                if (redirectUrlString.startsWith("/")) {
                    String path = mBaseUrl.getPath();
                    redirectUrlString = mBaseUrl.toString().substring(0, mBaseUrl.toString().indexOf(path)) + redirectUrlString;
                }

                Log.d("[VM][CONNECTION][HTTP] Got redirection response code. Redirecting to ", redirectUrlString);

                processStart(new URL(redirectUrlString), false, connectionTimeoutMillis);

                // The redirected connection is disconnected only after the recursive start
                // returns. If that start throws, the catch block below disconnects it instead.
                httpConnection.disconnect();
                return;
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new FileNotFoundException(getConnectivityService().getString(R.string.connection_application_not_found));
            } else if (responseCode >= 400) {
                throw new UnsupportedOperationException(getConnectivityService().getString(R.string.http_connection_error, String.valueOf(responseCode)));
            } else {
                String contentType = httpConnection.getHeaderField("Content-Type");
                boolean isSsoPopup = false;
                // An HTML answer is treated as a single sign-on page. The popup gets the URL and
                // this connection's id, and the method returns without registering the connection
                // or starting the keep-alive timer.
                if (contentType != null && contentType.contains("text/html")) {
                    isSsoPopup = true;
                }

                if (isSsoPopup) {
                    Log.d("[VM][CONNECTION][HTTP] Starting SSO popup with URL=", mBaseUrl);
                    Intent intent = new Intent(getConnectivityService(), SsoPopupActivity.class);
                    intent.putExtra("URL", mBaseUrl.toString());
                    intent.putExtra("DVM_CONNECTION_ID", getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getConnectivityService().startActivity(intent);
                } else {
                    // Use the final URL returned by the HTTP connection, if any
                    URL newURL = httpConnection.getURL();
                    if (newURL != null) {
                        mBaseUrl = newURL;
                    }
                    mProtocol = mBaseUrl.getProtocol();
                    mHost = mBaseUrl.getHost();
                    mPort = mBaseUrl.getPort();
                    mConnectionTimeoutMillis = connectionTimeoutMillis;

                    String contentEncoding = httpConnection.getContentEncoding();

                    Log.d("[VM][CONNECTION][HTTP] Got GAS answer #" + getId() + ": Headers " + NetHelper.formatHeaders(httpConnection.getHeaderFields()));

                    // Parse the file suffix to get the gas path
                    String filePart = mBaseUrl.getFile();
                    // The path prefix is everything before "/ua/": "/gas/ua/r/app" gives "/gas",
                    // and child starts build "/gas/ua/sua/<session>?appId=..&pageId=.." from it. A
                    // URL without "/ua/" is rejected.
                    int index = filePart.indexOf("/ua/");
                    if (index == -1) {
                        throw new UnsupportedOperationException(getConnectivityService().getString(R.string.http_connection_unsupported_protocol));
                    }
                    mPathPrefix = filePart.substring(0, index);

                    // Extract response headers
                    String headerStr = httpConnection.getHeaderField(X_TORBEREX_CLOSED_HEADER);
                    // Only the exact value "true" closes the session. The CLOSE goes through
                    // postMessage, so it reaches the UI only once a handler is set.
                    if (headerStr != null && headerStr.equals("true")) {
                        Log.d("[VM][CONNECTION][HTTP] Got HTTP header " + X_TORBEREX_CLOSED_HEADER);

                        // The GAS closed the session
                        postMessage(Message.obtain(null,DvmChunk.Type.CLOSE.getByte()));

                        httpConnection.disconnect();
                        return;
                    }

                    headerStr = httpConnection.getHeaderField(X_TORBEREX_ERROR_HEADER);
                    if (headerStr != null && !headerStr.isEmpty()) {
                        Log.d("[VM][CONNECTION][HTTP] Got HTTP header " + X_TORBEREX_ERROR_HEADER);

                        // The GAS reported an error: show it and close
                        postMessage(Message.obtain(null, 2000, headerStr));
                        postMessage(Message.obtain(null,DvmChunk.Type.CLOSE.getByte()));

                        httpConnection.disconnect();
                        return;
                    }

                    headerStr = httpConnection.getHeaderField(X_TORBEREX_ID_HEADER);
                    // When the header is absent, a child keeps the session id copied from its
                    // parent. A connection with no id at all is rejected.
                    if (headerStr != null) {
                        Log.d("[VM][CONNECTION][HTTP] Got HTTP header " + X_TORBEREX_ID_HEADER);
                        mGasSessionId = headerStr;
                    } else if (mGasSessionId == null || mGasSessionId.isEmpty()) {
                        throw new UnsupportedOperationException(getConnectivityService().getString(R.string.http_connection_invalid_header_set));
                    }

                    headerStr = httpConnection.getHeaderField(X_TORBEREX_GBC_HEADER);
                    if (headerStr != null) {
                        Log.d("[VM][CONNECTION][HTTP] Got HTTP header " + X_TORBEREX_GBC_HEADER);
                        mGBCBaseUri = headerStr;
                    }

                    headerStr = httpConnection.getHeaderField(X_TORBEREX_PICTURE_URI_HEADER);
                    if (headerStr != null) {
                        Log.d("[VM][CONNECTION][HTTP] Got HTTP header " + X_TORBEREX_PICTURE_URI_HEADER);
                        mPictureUri = headerStr;
                    }

                    headerStr = httpConnection.getHeaderField(X_TORBEREX_TIMEOUT_HEADER);
                    if (headerStr != null) {
                        Log.d("[VM][CONNECTION][HTTP] Got HTTP header " + X_TORBEREX_TIMEOUT_HEADER);
                        // Keep-alive period is five seconds shorter than the GAS timeout (at least one second)
                        mKeepAliveTimeout = (Math.max(6, Integer.parseInt(headerStr)) - 5) * 1000;
                    }

                    headerStr = httpConnection.getHeaderField(X_TORBEREX_WEBCOMPONENT_HEADER);
                    if (headerStr != null) {
                        Log.d("[VM][CONNECTION][HTTP] Got HTTP header " + X_TORBEREX_WEBCOMPONENT_HEADER);
                        mWebComponentUri = headerStr;
                    }

                    InputStream inputStream = httpConnection.getInputStream();
                    if (contentEncoding != null && contentEncoding.equals("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }

                    Charset charset = getCharsetFromContentType(httpConnection.getContentType());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset));

                    // Only the first line of the answer is read here. It is parsed as VM meta and
                    // also queued as the first AUI message.
                    String auiString = reader.readLine() + "\n";
                    reader.close();
                    httpConnection.disconnect();

                    parseVMMeta(auiString);

                    if (DebugService.isRunning()) {
                        DebugService.getInstance().appendLog(auiString);
                    }

                    // This check comes after parseVMMeta, so it applies to the encoding in effect
                    // once the first line has been parsed.
                    if (!Charset.isSupported(getEncoding())) {
                        throw new UnsupportedCharsetException(getEncoding());
                    }

                    Message message = Message.obtain(null, DvmChunk.Type.AUI.getByte(), auiString);
                    // The message is added straight to mPendingData rather than through
                    // postMessage. It stays queued until setHandler is called and reaches the UI
                    // ahead of anything posted later.
                    synchronized (mPendingData) {
                        mPendingData.add(message);
                    }

                    getConnectivityService().onNewDvmConnection(this);

                    // Start Keepalive timer
                    mPeriodicActionsHandler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, mKeepAliveTimeout);

                    postMessage(Message.obtain(mHandler, 1001));
                }
            }
        } catch (Exception exception) {
            // Any failure disconnects and rethrows. Java's precise rethrow allows throwing
            // Exception here because the try block throws only the declared checked types.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            Log.d("[VM][CONNECTION][HTTP] Stopping HTTP connection: ", exception);

            throw exception;
        }
    }

    /**
     * Add a new message to the queue
     *
     * @param message Message to send asynchronously to the connection Handler
     */
    public void postMessage(Message message) {
        Log.d("public void postMessage(message='", message, "')");

        // Only the last two branches queue messages for the UI. Code 2001 only marks the
        // connection closed. Code 2000 opens a popup when mAppId is 0 and is otherwise dropped.
        // Code 2002 is replaced by 1002 before flushing.
        if (message.what == 2001) {
            Log.d("[VM][CONNECTION][HTTP] APP_ID=", mAppId, " - Application closed");

            setIsClosed(true);
        } else if (message.what == 2000) {
            if (mAppId == 0) {
                Log.d("[VM][CONNECTION][HTTP] APP_ID=", mAppId, " - Show error message '", message.obj.toString(), "'");

                Intent intent = new Intent(getConnectivityService(), MessagePopupActivity.class);
                intent.putExtra("TITLE", getConnectivityService().getString(R.string.error));
                intent.putExtra("MESSAGE", message.obj.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getConnectivityService().startActivity(intent);
            }
        } else if (message.what == 2002) {
            Log.d("[VM][CONNECTION][HTTP] APP_ID=", mAppId, " - Connection orders ended");

            synchronized (mPendingData) {
                mPendingData.add(Message.obtain(null, 1002));
            }
            flushAnswerMessagesToUI();
        } else {
            synchronized (mPendingData) {
                mPendingData.add(message);
            }
            flushAnswerMessagesToUI();
        }
    }

    /**
     * Send any AUI data which has not been processed to the UI
     */
    private void flushAnswerMessagesToUI() {
        Log.v("private void flushAnswerMessagesToUI()");

        // Without a handler nothing is sent; messages keep their arrival order and are flushed by
        // setHandler. Each flushed message's obj is written to the debug log as a String.
        if (mHandler != null) {
            synchronized (mPendingData) {
                while (!mPendingData.isEmpty()) {
                    Message message = mPendingData.pop();
                    mHandler.sendMessage(message);
                    if (DebugService.isRunning()) {
                        DebugService.getInstance().appendLog((String) message.obj);
                    }
                }
            }
        }
    }

    /**
     * Getter used to retrieve the base Url of the established connection
     *
     * @return The base URL used to connect to the server (this URL can change due to redirections)
     */
    public URL getBaseUrl() {
        return mBaseUrl;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public String getGasSessionId() {
        return mGasSessionId;
    }

    public int getKeepAliveTimeout() {
        return mKeepAliveTimeout;
    }

    public String getWebComponentUri() {
        return mWebComponentUri;
    }

    public String getPathPrefix() {
        return mPathPrefix;
    }

    public int getAppId() {
        return mAppId;
    }

    @Override
    public List<String> getWebComponentUris() {
        return Collections.singletonList(mWebComponentUri);
    }

    @Override
    public String getApplicationURBaseUri() {
        return mGBCBaseUri;
    }

    @Override
    public String getRenderingBaseUri() {
        return getApplicationURBaseUri();
    }

    /**
     * Getter used to retrieve the connection timeout
     *
     * @return The timeout used to establish any connection to the server
     */
    public int getConnectionTimeoutMillis() {
        return mConnectionTimeoutMillis;
    }

    /**
     * Generate a new page id
     */
    private int nextPageId() {
        Log.v("public int nextPageId()");

        return ++mPageId;
    }

    public void setCurrentRequest(HttpDvmRequest currentRequest) {
        Log.v("public void setCurrentRequest(request='", currentRequest, "')");

        mCurrentRequest = currentRequest;
        askForProcessingNextRequest();
    }

    @Override
    public void setHandler(Handler handler) {
        Log.v("public void setHandler(handler='", handler, "')");

        mHandler = handler;
        flushAnswerMessagesToUI();
    }

    /**
     * Close the DVM connection, notifying the GAS if it is still open
     */
    @Override
    public void closeConnection() {
        Log.v("public void close()");

        if (!isClosed()) {
            // A CLOSE is sent to the GAS only while the connection is still open. The request
            // object is not kept.
            new HttpDvmRequest(this, DvmChunk.Type.CLOSE, null, 0, true, 0);
        }

        super.closeConnection();
    }

    /**
     * Release resources during connection clean up
     */
    @Override
    public void onClosed() {
        Log.v("public void onClosed()");

        super.onClosed();
        
        // Removing every message stops both the keep-alive ticks and request dispatch once the
        // connection is closed.
        if (mHandler != null) {            
            mHandler.removeCallbacksAndMessages(null);
        }
        
        if (mPeriodicActionsHandler != null) {
            mPeriodicActionsHandler.removeCallbacksAndMessages(null);
        }

        synchronized (mPendingData) {
            mPendingData.clear();
        }
        // This is cleared under the list's own lock, the same one pushRequestToGAS and
        // handleMessage hold.
        synchronized (mPendingOutgoingRequests) {
            mPendingOutgoingRequests.clear();
        }
        
        NetHelper.flushWebkitCookieManager(getConnectivityService());
    }

    /**
     * Check if a connection is idle
     *
     * @return Returns true if no request is pending or being processed, false otherwise
     */
    @Override
    public boolean isIdle() {
        // Idle means no dispatch is waiting, no request is in flight and the application is
        // INTERACTIVE.
        return !mPeriodicActionsHandler.hasMessages(PROCESS_NEXT_REQUEST)
                && mCurrentRequest == null
                && !isProcessing();
    }

    /**
     * Interrupt all pending queries
     */
    @Override
    public void interrupt() {
        Log.v("public void interrupt()");

        new HttpDvmRequest(this, DvmChunk.Type.INTERRUPT, null, 0, true, 0);
    }

    @Override
    public void onRuntimeStatusChanged(AbstractNode.RuntimeStatus runtimeStatus) {
        Log.v("public void onRuntimeStatusChanged(status='", runtimeStatus, "')");
    }

    /**
     * Poll the GAS after the connection orders while the application is processing
     */
    @Override
    public void onAfterConnectionOrders() {
        Log.d("public void onAfterConnectionOrders()");

        // This polls with an AUI request that has no data and a new page id, and only while the
        // application is not interactive and the connection is open.
        if (isProcessing() && !isClosed()) {
            pushRequestToGAS(DvmChunk.Type.AUI);
        }
    }

    /**
     * Determine using the UI if the application is currently being processed
     */
    public boolean isProcessing() {
        return getActivity().getCurrentApplication().getApplicationRuntimeStatus() != AbstractNode.RuntimeStatus.INTERACTIVE;
    }

    /**
     * Build a Client Meta String
     *
     * @param extraOptions Extra Options to be set inside the Client Meta String
     * @return The Client Meta String we'll send to the GAS
     */
    @Override
    public String buildClientMetaString(HashMap<String, Object> extraOptions) {
        Log.v("public String buildClientMetaString()");

        // The application id string fills the single %s in clientInfo.
        return String.format("meta Client{{name \"GMA\"}" +
                "{encoding \"" + getEncoding() + "\"}" +
                "{version \"1.40.17\"}" +
                "{frontEndID2 \"{" + FRONT_END_ID2 + "}\"}" +
                "{encapsulation \"0\"}" +
                "{filetransfer \"0\"}" +
                "{clientInfo \"user-name=android^app-id=%s^cx-mode=gas\"}" +
                formatClientMetaAttributes(extraOptions) +
                "}\n", buildApplicationIdString(getProcId()));
    }

    @Override
    public void writeClientMeta(HashMap<String, Object> extraOptions) {
        Log.v("public void writeClientMeta(extraOptions='", extraOptions, "')");

        new HttpDvmRequest(this, DvmChunk.Type.RAW, buildClientMetaString(extraOptions), nextPageId(), true, 0);
    }

    @Override
    public void writeMetaFileTransfer() {
        Log.v("public void writeMetaFileTransfer()");

        // HTTP Connection does not support file transfert
    }

    /**
     * Send an AUI request to the GAS
     *
     * @param auiData The data to send to the GAS
     * @param isAnswerToUserActivity True if the AUI is the answer to a user request, False otherwise
     */
    @Override
    public void writeAui(final String auiData, boolean isAnswerToUserActivity) {
        Log.v("public void writeAui(aui='", auiData, "')");

        if (!isClosed()) {
            // DebugService
            if (DebugService.isRunning()) {
                DebugService.getInstance().appendLog(auiData);
            }

            // AUI written while the application is not INTERACTIVE is dropped, though it is still
            // written to the debug log. A page id is consumed only when the request is queued.
            if (!isProcessing()) {
                pushRequestToGAS(DvmChunk.Type.AUI, auiData, nextPageId(), isAnswerToUserActivity, 0);
                Log.d("[VM][CONNECTION][HTTP] APP_ID=", mAppId, " -  AUI written: ", auiData);
            }
        }
    }

    @Override
    public List<String> getFileSearchPath() {
        return Collections.emptyList();
    }

    /**
     * Handle Timeout handler messages to send the next pending HTTP request or to ping the GAS
     */
    @Override
    public boolean handleMessage(Message message) {
        Log.v("public boolean handleMessage(msg='", message, "')");

        // TIMEOUT_MESSAGE falls through into PROCESS_NEXT_REQUEST, so every keep-alive tick also
        // tries to dispatch the next queued request. The tick reschedules itself on every run and
        // stops only when onClosed removes all messages from this handler.
        switch (message.what) {
            case TIMEOUT_MESSAGE:
                // If a next request is not going to be processed and if we don't have any pending data to send to UI
                // We have to send a PING
                if (!mPeriodicActionsHandler.hasMessages(PROCESS_NEXT_REQUEST) && mPendingData.isEmpty()) {
                    Log.d("[VM][CONNECTION][HTTP] APP_ID=", mAppId, " - Processing timeout request");
                    new HttpDvmRequest(this, DvmChunk.Type.PING, null, 0, true, 0);
                }

                mPeriodicActionsHandler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, mKeepAliveTimeout);
                // fall through
            case PROCESS_NEXT_REQUEST:
                synchronized (mPendingOutgoingRequests) {
                    // Only one request is in flight at a time. A queued request is started only
                    // while mCurrentRequest is null, and setCurrentRequest asks for the next one
                    // whenever it changes. Requests leave the queue in the order they were pushed.
                    if (mCurrentRequest == null && !mPendingOutgoingRequests.isEmpty()) {
                        Log.d("[VM][CONNECTION][HTTP] APP_ID=", mAppId, " - Processing next request");
                        final RequestData requestData = mPendingOutgoingRequests.pollFirst();
                        new HttpDvmRequest(this, requestData.mType, requestData.mData, requestData.mPageId, requestData.mIsUserActivity, requestData.mRetryTimeIndex);
                    }
                }

                return true;
        }

        return true;
    }

    /**
     * Extract and return the charset from a string
     *
     * @param contentType The content-type from which we'll extract the charset
     * @return The charset if found, the connection encoding otherwise
     */
    public static Charset getCharsetFromContentType(String contentType) throws UnsupportedCharsetException {
        // "text/plain; charset=UTF-8" gives UTF-8. Any other mime type, a missing charset
        // attribute or a null content type falls back to getEncoding(). Charset.forName throws for
        // unknown names.
        if (contentType != null) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
            splitter.setString(contentType);

            // Check the mime-type
            if (splitter.hasNext() && splitter.next().trim().equals("text/plain")) {
                // Search the charset attribute
                while (splitter.hasNext()) {
                    String attribute = splitter.next().trim();
                    if (attribute.startsWith("charset")) {
                        TextUtils.SimpleStringSplitter splitter2 = new TextUtils.SimpleStringSplitter('=');
                        splitter2.setString(attribute);
                        splitter2.next(); // Skip the first value
                        return Charset.forName(splitter2.next().trim());
                    }
                }
            }
        }

        return Charset.forName(getEncoding());
    }

    private void pushRequestToGAS(final DvmChunk.Type type) {    
        Log.v("public void pushRequestToGAS(type='", type, "')");

        pushRequestToGAS(type, null, nextPageId(), true, 0);
    }
        
    public void pushRequestToGAS(final DvmChunk.Type type, final String data, final int pageId, final boolean isUserActivity, final int retryTimeIndex) {
        Log.v("public void pushRequestToGAS(type='", type, "', data='", data, "', pageId='", pageId, "', isUserActivity='", isUserActivity, "', retryTimeIndex='", retryTimeIndex, "')");

        Log.d("[VM][CONNECTION][HTTP] APP_ID=", mAppId, " - Push request ", type, " with data '", data, "'");

        synchronized (mPendingOutgoingRequests) {
            mPendingOutgoingRequests.add(new RequestData(type, data, pageId, isUserActivity, retryTimeIndex));
            askForProcessingNextRequest();
        }
    }
    
    private void askForProcessingNextRequest() {
        Log.v("private void askForProcessingNextRequest()");

        // This coalesces wake-ups, so at most one PROCESS_NEXT_REQUEST waits at a time. The
        // handler is bound to the main looper, so dispatch always happens on the main thread,
        // whichever thread pushed the request.
        if (!mPeriodicActionsHandler.hasMessages(PROCESS_NEXT_REQUEST)) {
            mPeriodicActionsHandler.sendEmptyMessage(PROCESS_NEXT_REQUEST);
        }        
    }
    
    /**
     * Queue the current request again, with its retry index reset.
     * Does nothing if there is no current request.
     */
    public void tryRestoreConnection() {
        Log.v("public void tryRestoreConnection()");

        final HttpDvmRequest cr = mCurrentRequest;
        // The fields are copied before the current request is cleared. Clearing it lets the
        // dispatcher run again. The re-queued request keeps its page id, gets retry index 0 and
        // goes to the end of the queue, after anything already waiting.
        if (null != cr) {
            Log.d("Trying to restore the connection: found current request, sending it again");
            final DvmChunk.Type type = cr.mType;
            final String data = cr.mData;
            final int pageId = cr.mPageId;
            final boolean isUserActivity = cr.mIsUserActivity;
            setCurrentRequest(null);
            pushRequestToGAS(type, data, pageId, isUserActivity, 0);
        } else {
            Log.d("Trying to restore the connection: no current request found, cannot send it again");        
        }
    }
    
	/**
     * @brief       HTTP DVM Connection builder
     */
    public static class Builder extends AbstractDvmConnection.Builder {
        /**
         * -1 means unset; start then uses DEFAULT_TIMEOUT of 5000 ms.
         */
        private int mTimeout = -1;
        private final HttpDvmConnection mHttpDvmConnection;
        private URL mUrl;

        public Builder(ConnectivityService service, URL url) {
            Log.v("public Builder(service='", service, "', url='", url, "')");

            // The connection is created here, so getDvmConnection returns it before start is
            // called.
            mHttpDvmConnection = new HttpDvmConnection(service);

            mUrl = url;
        }

        @Override
        public HttpDvmConnection getDvmConnection() {
            return mHttpDvmConnection;
        }

        public HttpDvmConnection.Builder setTimeout(int timeout) {
            Log.v("public Builder setTimeout(timeout='", timeout, "')");

            mTimeout = timeout;

            return this;
        }

        @Override
        public void start() {
            Log.v("public void start()");

            mHttpDvmConnection.start(mUrl, mTimeout == -1 ? DEFAULT_TIMEOUT : mTimeout);
        }
    }
}
