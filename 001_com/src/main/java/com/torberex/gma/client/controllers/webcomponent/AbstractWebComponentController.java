/*
 * Hosts a web component inside a WebView. The constructor builds and configures the view and
 * routes its page-finished, SSL-error and resource-request callbacks to this controller's methods
 * of the same names. It also exposes a JavaScript bridge object and adds the view to the parent
 * inside a FrameLayout. Page content comes from the resources cache manager, and
 * loadUrlOrRestoreState loads it, preferring a saved WebView state over the URL. Script reaches
 * the page through two queues that are drained only once setWebViewIsReady has been called: plain
 * calls are sent all at once, while gICAPI calls go one at a time, each waiting for
 * onGICAPICallReturn.
 */
package com.torberex.gma.client.controllers.webcomponent;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torberex.gma.client.cache.AbstractCacheManager;
import com.torberex.gma.client.controllers.AbstractFocusableController;
import com.torberex.gma.client.controllers.functioncalls.IJavascriptCallResultListener;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.WebComponentNode;
import com.torberex.gma.client.widgets.webview.FWebView;
import com.torberex.gma.client.widgets.webview.IWebViewClient;
import com.torberex.gma.client.widgets.webview.WebComponentWebViewInterface;
import com.torberex.gma.client.widgets.webview.WebComponentWebViewInterface17;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.debug.DebugService;

import java.io.File;
import java.util.LinkedList;

public abstract class AbstractWebComponentController extends AbstractFocusableController implements IWebViewClient {

    /**
     * Bridge name that every generated gICAPI call string uses as the receiver of CallReturn.
     */
    static final String GICAPI = "gICAPI";
    static final String GICAPI_VERSION = "1.0";

    /**
     * Key under which a saved WebView state is looked up in the node's restore bundle.
     */
    static final String WEB_VIEW_STATE = "WEB_VIEW_STATE";

    static final int ON_PAGE_READY_DELAY_MS = 100;

    private final WebComponentNode mWebComponentNode;
    private final FWebView mWebView;
    private final WebComponentWebViewInterface mWebComponentWebViewInterface;

    /**
     * Gate for both send methods: while false they leave their queues untouched, and setting it
     * does not flush them by itself.
     */
    private boolean mWebViewIsReady = false;

    /**
     * FIFO queue: add appends at the tail and pop takes the head, so gICAPI calls run in
     * registration order.
     */
    private final LinkedList<JavascriptGICAPICall> mJavascriptGICAPICalls = new LinkedList<JavascriptGICAPICall>();
    private final LinkedList<String> mJavascriptCalls = new LinkedList<String>();

    /**
     * Gets at most one console-error report per assignment, because the chrome client nulls it
     * after reporting.
     */
    private IJavascriptCallResultListener mJavascriptCallResultListener;

    private JavascriptGICAPICall        mCurrentJavascriptGICAPICall = null;
    /**
     * True from the moment a gICAPI call is started until onGICAPICallReturn runs, and no other
     * call is started in between.
     */
    private       boolean               mGICAPIJsCallProcessing      = false;

    /**
     * Guards mFoundWebComponentPath, which the component loader writes and
     * getFoundWebComponentPath reads.
     */
    private final Object mFoundWebComponentPathSync = new Object();
    /**
     * Folder prefix, relative to the resource root, under which the component's HTML was found: it
     * ends with the separator, or is empty for the root.
     */
    private       String mFoundWebComponentPath     = "";


    AbstractWebComponentController(final WebComponentNode webComponentNode, final IValueContainerNode valueContainerNode, final IValueNode valueNode) {
        super(webComponentNode);
        Log.v("public AbstractWebComponentController(webComponentNode='",
                                               webComponentNode, "', valueContainerNode='",
                                               valueContainerNode, "', valueNode='", valueNode, "')");

        mWebComponentNode = webComponentNode;

        mWebView = new FWebView(getActivity());
        mWebView.setFocusableInTouchMode(false);
        mWebView.setInitialScale(1);
        mWebView.setTag("WEBVIEW_" + webComponentNode.getAuiTag());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, final String url) {
                Log.v("public void onPageFinished(view='", view, "', url='", url, "')");
                AbstractWebComponentController.this.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                Log.v("public void onReceivedSslError(view='", view, "', handler='", handler, "', error='", error, "')");
                AbstractWebComponentController.this.onReceivedSslError(view, handler, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                Log.v("public WebResourceResponse shouldInterceptRequest(view='", view, "', request='", request, "')");
                // The newer overload passes a request object, so its URL is turned into a string
                // and both overloads share one handler.
                return AbstractWebComponentController.this.shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                Log.v("public WebResourceResponse shouldInterceptRequest(view='", view, "', url='", url, "')");
                return AbstractWebComponentController.this.shouldInterceptRequest(view, url);
            }
        });

        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Enable AppCache to store data.
        webSettings.setAppCacheEnabled(true);

        // From API 17 on, WebView exposes only methods annotated with @JavascriptInterface to page
        // scripts, so a separate bridge class is chosen there.
        if (Build.VERSION.SDK_INT >= 17) {
            mWebComponentWebViewInterface = new WebComponentWebViewInterface17(getActivity(), valueContainerNode, mWebComponentNode);
        }
        else {
            mWebComponentWebViewInterface = new WebComponentWebViewInterface(getActivity(), valueContainerNode, mWebComponentNode);
        }

        // Page scripts reach the bridge under whatever name getDomainName returns.
        mWebView.addJavascriptInterface(mWebComponentWebViewInterface, mWebComponentWebViewInterface.getDomainName());


        // Web contents debugging needs API 19 and is enabled only while a debug service instance
        // exists; the setting is static and so applies to every WebView in the process.
        if (DebugService.getInstance() != null && Build.VERSION.SDK_INT >= 19) {
            enableWebContentsDebugging();
        }

        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.v("public boolean onConsoleMessage(cm='", cm, "')");
                Log.d("[CLIENT][CONTROLLER] WebComponent onConsoleMessage: ", cm.sourceId(), ":",
                                                                    cm.lineNumber(), " ", cm.message());

                // Only ERROR-level messages are forwarded, and only while the current gICAPI
                // call's script equals the listener's command; the listener is then dropped, so
                // the same error source is not reported twice.
                if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    JavascriptGICAPICall jsCall = getCurrentJavascriptGICAPICall();

                    if (mJavascriptCallResultListener != null && jsCall != null
                            && jsCall.mCall.equals(mJavascriptCallResultListener.getJSCommand())) {

                        mJavascriptCallResultListener.onJavascriptCallError("WebComponent: " + cm.sourceId() + ":" + cm.lineNumber() + " " + cm.message());
                        mJavascriptCallResultListener = null;
                    }
                }

                // Returning true marks every message as handled by this client.
                return true;
            }
        });

        // Listen to the events from the parent node
        registerListeners(webComponentNode.getParent(), getWebView());

        // The parent receives the FrameLayout that wraps the WebView, not the WebView itself.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.addView(getWebView());

        addViewToParent(webComponentNode, this, frameLayout);
    }

    @Override
    public WebComponentNode getNode() {
        return mWebComponentNode;
    }

    boolean isWebViewReady() {
        return mWebViewIsReady;
    }

    /**
     * Only raises the gate; calls that were queued earlier still wait until sendNextCall or
     * sendNextGICAPICall runs.
     */
    void setWebViewIsReady() {
        mWebViewIsReady = true;
    }

    WebView getWebView() {
        return mWebView;
    }

    JavascriptGICAPICall getCurrentJavascriptGICAPICall() {
        return mCurrentJavascriptGICAPICall;
    }

    LinkedList<JavascriptGICAPICall> getJavascriptGICAPICalls() {
        return mJavascriptGICAPICalls;
    }

    public String getFoundWebComponentPath() {
        synchronized (mFoundWebComponentPathSync) {
            return mFoundWebComponentPath;
        }
    }

    public IJavascriptCallResultListener getJavascriptCallResultListener() {
        return mJavascriptCallResultListener;
    }

    /**
     *
     * @param javascriptCallResultListener It has to receive the result of the function
     *                              KEEP NULL IF YOU DON'T WANT TO RECEIVE THE RESULT!!!
     */
    public void setJavascriptCallResultListener(final IJavascriptCallResultListener javascriptCallResultListener) {
        Log.v("public void setJavascriptCallResultListener(javascriptCallResultListener='", javascriptCallResultListener, "')");
        mJavascriptCallResultListener = javascriptCallResultListener;
    }

    @Override
    public final FWebView getView() {
        return mWebView;
    }

    /**
     * Queues before trying to send, so a call registered while the view is not ready is kept and
     * sent by a later sendNextCall.
     */
    public void registerJavascriptCall(final String javascriptCall){
        Log.v("public void registerGICAPIJavascriptCall(javascriptCall='", javascriptCall, "')");

        mJavascriptCalls.add(javascriptCall);
        sendNextCall();
    }

    void registerGICAPIJavascriptCall(final JavascriptGICAPICall javascriptGICAPICall){
        Log.v("public void registerGICAPIJavascriptCall(javascriptGICAPICall='" + javascriptGICAPICall + "')");

        mJavascriptGICAPICalls.add(javascriptGICAPICall);
        sendNextGICAPICall();
    }

    /**
     * Records the call as current before loading it, so the console-error handler can compare it
     * with the listener's command.
     */
    private void callJavascriptGICAPI(final JavascriptGICAPICall javascriptGICAPICall){
        Log.v("private void callJavascriptGICAPI(javascriptGICAPICall='", javascriptGICAPICall, "')");

        mCurrentJavascriptGICAPICall = javascriptGICAPICall;
        // A javascript: URL runs the script in the loaded page, but because it goes through
        // loadUrlOrRestoreState, a saved WebView state in the node is restored instead.
        loadUrlOrRestoreState("javascript:" + javascriptGICAPICall.mCall);
    }

    /**
     * The queue check, flag set and pop run inside a Runnable posted to the WebView, so they
     * happen one after another on its thread. Example: three calls are registered while ready. The
     * first run starts call 1, the next two runs see the flag set and do nothing, and
     * onGICAPICallReturn later starts call 2.
     */
    void sendNextGICAPICall(){
        Log.v("public void sendNextGICAPICall()");

        if(mWebViewIsReady) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (!mJavascriptGICAPICalls.isEmpty() && !mGICAPIJsCallProcessing) {
                        mGICAPIJsCallProcessing = true;

                        final JavascriptGICAPICall javascriptGICAPICall = mJavascriptGICAPICalls.pop();
                        callJavascriptGICAPI(javascriptGICAPICall);
                    }
                }
            });
        }
    }

    /**
     * Unlike the gICAPI queue, one posted run drains every queued plain call without waiting for
     * any reply.
     */
    public void sendNextCall() {
        Log.v("public void sendNextGICAPICall()");

        if (mWebViewIsReady) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    while (!mJavascriptCalls.isEmpty()) {
                        final String javascriptCall = mJavascriptCalls.pop();
                        loadUrlOrRestoreState("javascript:" + javascriptCall);
                    }
                }
            });
        }
    }

    void loadUrlOrRestoreState(String url) {
        Log.v("private void loadUrlOrRestoreState(url='", url, "')");
        Log.d("[CLIENT][CONTROLLER] Loading URL: ", url);

        // Pages loaded from File.toURI URLs are given file-URL access so they can load files
        // beside them; the setting exists only from API 16.
        if (url.startsWith("file:/") && Build.VERSION.SDK_INT >= 16) {
            // Allow local files to access other file URLs
            WebSettings webSettings = mWebView.getSettings();
            if (!webSettings.getAllowFileAccessFromFileURLs()) {
                webSettings.setAllowFileAccessFromFileURLs(true);
            }
        }

        // If there is a former state saved, reload it
        // else, for first run, load the url
        final Bundle bundle = mWebComponentNode.getRestoreInstanceStateBundle();
        // A saved state found under WEB_VIEW_STATE takes precedence over any url passed in,
        // including javascript: calls.
        if (bundle != null && bundle.containsKey(WEB_VIEW_STATE)) {
            mWebView.restoreState(bundle.getBundle(WEB_VIEW_STATE));
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Fetches the named resource through the cache manager over the VM connection and loads the
     * resulting local file as a file: URI; on failure it only logs and nothing is loaded.
     */
    void loadHtmlFileFromCacheOrDoFileTransfer(final String resourceName) {
        Log.v("private void loadHtmlFileFromCacheOrDoFileTransfer(resourceName='", resourceName, "')");

        Log.d("[CLIENT][CONTROLLER] " + "Ask web component '" + resourceName + "' to the VM");

        AbstractCacheManager.Response response = getApplication().getResourcesCacheManager()
                .askForResource(getActivity().getDvmConnection(), resourceName);

        if (response.isOK()) {
            this.loadUrlOrRestoreState(response.getFile().toURI().toString());
        }
        else {
            Log.e("[CLIENT][CONTROLLER] " + "Couldn't load HTML file from the VM '", resourceName, "'");
        }
    }

    /**
     * Tries three locations in order for component type T: webcomponents/T/T.html, then T.html,
     * then T/T.html. It loads the first one found and records its folder prefix. For example, a
     * type "chart" found only at chart/chart.html records "chart/" when the separator is '/'.
     */
    void loadComponentTypeFromCacheOrDoFileTransfer() {
        Log.v("private void loadComponentTypeFromFileTransfer()");

        String newUrl = "webcomponents" + File.separatorChar
                    + getNode().getAuiComponentType() + File.separatorChar
                    + getNode().getAuiComponentType() + ".html";

        String url = getNode().getAuiComponentType() + ".html";
        String playerJsURL = getNode().getAuiComponentType() + File.separatorChar + getNode().getAuiComponentType() + ".html";

        // First try: the html file inside the "webcomponents" folder
        Log.d("[CLIENT][CONTROLLER] " + "Ask web component '" + newUrl + "' to the VM");
        AbstractCacheManager.Response response = getApplication().getResourcesCacheManager().askForResource(getActivity().getDvmConnection(), newUrl);
        // The path is written under the lock before loading starts.
        if (response.isOK()) {
            synchronized (mFoundWebComponentPathSync) {
                mFoundWebComponentPath = "webcomponents" + File.separatorChar + getNode().getAuiComponentType() + File.separatorChar;
            }
            loadUrlOrRestoreState(response.getFile().toURI().toString());
        }
        else {
            Log.d("[CLIENT][CONTROLLER] " + "Ask web component '" + url + "' to the VM");
            response = getApplication().getResourcesCacheManager().askForResource(getActivity().getDvmConnection(), url);
            if (response.isOK()) {
                synchronized (mFoundWebComponentPathSync) {
                    mFoundWebComponentPath = "";
                }
                loadUrlOrRestoreState(response.getFile().toURI().toString());
            }
            else {
                // Last try: the html file inside a subfolder named after the component type
                Log.d("[CLIENT][CONTROLLER] " + "Ask web component '" + playerJsURL + "' to the VM");
                response = getApplication().getResourcesCacheManager().askForResource(getActivity().getDvmConnection(), playerJsURL);
                if (response.isOK()) {
                    synchronized (mFoundWebComponentPathSync) {
                        mFoundWebComponentPath = getNode().getAuiComponentType() + File.separatorChar;
                    }
                    loadUrlOrRestoreState(response.getFile().toURI().toString());
                }
                else {
                    // When all three lookups fail, nothing is loaded and the recorded path keeps
                    // its previous value.
                    Log.d("[CLIENT][CONTROLLER] " + "Couldn't load web component files '", newUrl, "', '", url, "', '", playerJsURL, "'");
                }
            }
        }
    }

    private void enableWebContentsDebugging () {
        Log.v("private void enableWebContentsDebugging()");
        FWebView.setWebContentsDebuggingEnabled(true);
    }

    public WebComponentWebViewInterface getWebComponentWebViewInterface() {
        return mWebComponentWebViewInterface;
    }

    /**
     * The error message and return value are only logged here. Clearing the flag before calling
     * sendNextGICAPICall lets its posted run start the next queued call.
     */
    public void onGICAPICallReturn(String errMsg, String returnValue) {
        Log.v("public void onGICAPICallReturn(errorMessage='", errMsg, "', returnValue='", returnValue, "')");

        mGICAPIJsCallProcessing = false;

        sendNextGICAPICall();
    }

    @Override
    public final void onRemoved() {
        Log.v("public void onRemoved()");

        // Stops listening to the node before the WebView is torn down.
        getNode().unregisterFromChildrenChanged();

        // Remove WebView and unload WebView to release memory
        mWebView.clearCache(true);
        // The cache is cleared and about:blank requested before loading stops and both clients are
        // detached, so this controller's callbacks no longer receive events afterwards.
        mWebView.loadUrl("about:blank");
        mWebView.stopLoading();
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);

        removeViewFromParent(getNode(), mWebView);
    }

    // -------------------------------------------------------------
    // ------------------- Abstract methods ------------------------
    // -------------------------------------------------------------
    public abstract void sendData(String value);
    /**
     * Subclasses define how data, action tags and focus changes are delivered to the page.
     */
    public abstract void sendAction(String actionTag);
    public abstract void sendFocus();


    /**
     * No extra grid height or width is reserved beyond the view itself.
     */
    @Override
    public int getGridExtraHeight() {
        return 0;
    }

    @Override
    public int getGridExtraWidth() {
        return 0;
    }

}
