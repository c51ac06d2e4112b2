/*
 * Hosts the UR web front end inside the activity's WebView and links it to the VM connection. The
 * constructor picks the rendering base URI from the connection and the preferences, configures the
 * WebView and registers a JavaScript bridge. bootstrap() then loads the index page. Calls from the
 * page arrive through URJavascriptInterface and land in the package-private on* methods. VM output
 * and native actions go back through handleMessage and URBroadcast. AUI text that arrives before
 * the page reports ready is queued in mPendingOrders and flushed in arrival order once onURReady
 * posts PROCESS_PENDING_VM_EVENTS.
 */
package com.torberex.gma.client.ur;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.torberex.gma.client.GeneroURActivity;
import com.torberex.gma.client.OrientationManager;
import com.torberex.gma.client.controllers.FunctionCallController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FunctionCallNode;
import com.torberex.gma.client.ur.exceptions.BootstrapException;
import com.torberex.gma.client.userevents.FunctionCallEvent;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ListHelper;
import com.torberex.gma.extension.v1.IFunctionCall;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.EmbeddedDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;
import com.torberex.gma.vm.connection.RemoteDvmConnection;
import com.torberex.gma.vm.connection.Rendering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback of its own Handler, so every message code below is handled on the looper of
 * the thread that built this object.
 */
public class URApplication implements Handler.Callback {
    /**
     * The page script reaches URJavascriptInterface under this name, as window.gURAPI.
     */
    private static final String UR_JAVASCRIPT_INTERFACE_NAME = "gURAPI";
    /**
     * Message codes for mHandler. The public ones can be posted by other classes;
     * PROCESS_PENDING_VM_EVENTS is only sent from onURReady.
     */
    public static final int PROCESS_BOOTSTRAP = 1002;
    public static final int PROCESS_NATIVE_ACTION = 1001;
    private static final int PROCESS_PENDING_VM_EVENTS = 1000;

    /**
     * Keys of the JSON objects built and parsed below; the UR_METHODS_OVERRIDEN ones make up the
     * payload of the ready event.
     */
    private static final String ARGS_ATTRIBUTE = "args";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String SEND_DATA_USER_ACTIVITY_ATTRIBUTE = "userActivity";
    private static final String UR_METHODS_OVERRIDEN_DEBUG_NODE_ATTRIBUTE = "debugMode";
    private static final String UR_METHODS_OVERRIDEN_HEADERS_ATTRIBUTE = "headers";
    private static final String UR_METHODS_OVERRIDEN_LANGUAGE_ATTRIBUTE = "language";
    private static final String UR_METHODS_OVERRIDEN_LOG_LEVEL_ATTRIBUTE = "logLevel";
    private static final String UR_METHODS_OVERRIDEN_META_ATTRIBUTE = "meta";
    private static final String UR_METHODS_OVERRIDEN_NATIVE_RESOURCE_PREFIX_ATTRIBUTE = "nativeResourcePrefix";
    private static final String UR_METHODS_OVERRIDEN_FORCED_UR_FRONTCALLS_ATTRIBUTE = "forcedURfrontcalls";

    private final GeneroURActivity mActivity;

    /**
     * Built once in the static block as {"webcomponent":"*","standard":["launchURL"]} and sent
     * with every ready event.
     */
    private final static JSONObject FORCED_UR_FRONTCALL_JSONOBJECT;

    static {
        final JSONObject forcedURfrontcalls = new JSONObject();

        try {

            final JSONArray standard = new JSONArray();
            standard.put("launchURL");

            forcedURfrontcalls.put("webcomponent", "*");
            forcedURfrontcalls.put("standard", standard);

        } catch (JSONException e) {
            // A failure here surfaces as ExceptionInInitializerError on first use, so the class
            // cannot be loaded at all.
            throw new UnsupportedOperationException("On UR methods override is a root feature to make UR working on GMA. A json exception when building UR ready call argument make the runtime unlivable: ", e);
        }

        FORCED_UR_FRONTCALL_JSONOBJECT = forcedURfrontcalls;
    }

    private URBroadcast mURBroadcast;
    private URWebChromeClient mURWebChromeClient;
    private URWebViewClient mURWebViewClient;
    private URJavascriptInterface mURJavascriptInterface;
    private URWebView mWebView;
    /**
     * Holds the base URIs chosen in initComponents and yields the index URI that bootstrap loads.
     */
    private URSettings mURSettings = new URSettings();

    /**
     * Volatile because isURReady may be read off the handler thread; it only ever turns true, in
     * the PROCESS_PENDING_VM_EVENTS branch.
     */
    private volatile boolean mIsURReady = false;
    /**
     * Stays false if initComponents throws, which turns bootstrap into a logged no-op.
     */
    private boolean mIsClientReady = false;
    /**
     * AUI strings received before the page is ready; read and written only in handleMessage, on
     * the handler's thread.
     */
    private List<String> mPendingOrders = new ArrayList();
    private Handler mHandler;

    /**
     * Order matters: components must exist before configureComponents wires them. The application
     * is registered and the client marked ready only after both steps succeed. A
     * BootstrapException finishes the activity instead.
     */
    public URApplication(final GeneroURActivity activity) {
        Log.v("public URApplication(activity='", activity, "')");

        mHandler = new Handler(this);
        mActivity = activity;
        Log.d("[CLIENT][UR] UR application created");

        try {
            initComponents();
            configureComponents();

        activity.getCurrentApplication().setURApplication(this);

            mIsClientReady = true;
        } catch (BootstrapException exception) {
            Log.e("[CLIENT][UR] Couldn't start UR application: components initialization failed: ", exception);
            activity.finish();
        }
    }

    public URWebView getWebView() {
        return mWebView;
    }

    private void initComponents() throws BootstrapException {
        Log.v("private boolean initComponents()");

        final AbstractDvmConnection dvmConnection;
        final Rendering rendering;
        final URRuntimeConnectionType runtimeConnectionType;

        mURWebChromeClient = new URWebChromeClient();
        mURWebViewClient = new URWebViewClient(this);
        mURJavascriptInterface = new URJavascriptInterface(this);
        mWebView = (URWebView) mActivity.findViewById(R.id.gmaGeneroBrowserMainWebview);
        // The broadcaster needs the WebView, so it is created only after the view lookup.
        mURBroadcast = new URBroadcast(mWebView);

        dvmConnection = mActivity.getDvmConnection();
        rendering = dvmConnection.getRendering();

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to DEFAULT when the key is absent. A stored value that is not an enum
        // constant name makes valueOf throw IllegalArgumentException, which is not caught here.
        runtimeConnectionType = URRuntimeConnectionType.valueOf(defaultSharedPreferences.getString("settings_ur_runtime_connection_type_list", URRuntimeConnectionType.DEFAULT.name()));

        final String applicationURBaseUri = dvmConnection.getApplicationURBaseUri();

        mURSettings.setApplicationURBaseUri(applicationURBaseUri);

        if(rendering.hasUri()) {
            final String externalUrl = rendering.getUrl();

            mURSettings.setRenderingBaseUri(externalUrl);
            mURSettings.setRenderingConnectionType(URRuntimeConnectionType.HTTP);

            Log.d("[CLIENT][UR] Use VM external url=", externalUrl);
        } else {
            mURSettings.setRenderingConnectionType(runtimeConnectionType);

            switch (runtimeConnectionType) {
                case HTTP:
                    // This is null if no server URL was ever stored; it is passed on as is.
                    final String serverUrl = defaultSharedPreferences.getString("settings_ur_external_http_server_url", null);

                    mURSettings.setRenderingBaseUri(serverUrl);

                    Log.d("[CLIENT][UR] Use external URL runtime with url=", serverUrl);
                    break;
                default:
                    if (dvmConnection instanceof RemoteDvmConnection) {
                        Log.d("[CLIENT][UR] Remote dvm connection: use connection UR base uri: ", applicationURBaseUri);

                        // A remote connection without a UR base URI cannot serve the application,
                        // so startup is aborted through the constructor's catch.
                        if (applicationURBaseUri == null) {
                            Log.e("[CLIENT][UR] No UR base uri provided by the DVM connection");
                            throw new BootstrapException("No UR base uri provided by the VM");
                        }

                        final String renderingUri = dvmConnection.getRenderingBaseUri();

                        mURSettings.setRenderingBaseUri(renderingUri);

                        Log.d("[CLIENT][UR] Load with connection UR reference: ", renderingUri);
                    } else if (dvmConnection instanceof EmbeddedDvmConnection) {
                        final String renderingUri = "file://" + Path.getPrivateGbcPath(mActivity);

                        mURSettings.setRenderingBaseUri(renderingUri);

                        Log.d("[CLIENT][UR] Embedded dvm connection: Use UR runtime located at ", renderingUri);
                    }
                    break;
            }
        }

        Log.d("[CLIENT][UR] Components created/referenced");
    }

    /**
     * Wires the clients and the JavaScript bridge into the WebView. It also enables scripts, DOM
     * storage and app cache, and lets file-scheme pages reach other files and any origin. The
     * cache and SSL choices from an earlier construction are cleared first, so the runtime is
     * fetched again.
     */
    @SuppressLint("AddJavascriptInterface")
    private void configureComponents() {
        Log.v("private void configureComponents()");

        mWebView.setWebChromeClient(mURWebChromeClient);
        mWebView.setWebViewClient(mURWebViewClient);
        mWebView.addJavascriptInterface(mURJavascriptInterface, UR_JAVASCRIPT_INTERFACE_NAME);
        mWebView.clearCache(true);
        mWebView.clearSslPreferences();

        // WebView contents debugging is a process-wide switch, turned on only when a debug service
        // instance exists.
        if (DebugService.getInstance() != null) {
            URWebView.setWebContentsDebuggingEnabled(true);
        }

        final WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        if (!webSettings.getAllowFileAccessFromFileURLs()) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            Log.w("[UR] Allowed to access content from other file scheme URLs");
        }

        if (!webSettings.getAllowUniversalAccessFromFileURLs()) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            Log.w("[UR] Allowed to access content from any origin");
        }

        final CookieManager cookieManager = CookieManager.getInstance();

        if (cookieManager != null) {
            cookieManager.setAcceptCookie(true);

            // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
        }

        Log.d("[CLIENT][UR] Components configured");
    }

    /**
     * Loads the index page; it can also be triggered by posting PROCESS_BOOTSTRAP. It does nothing
     * when construction failed.
     */
    public void bootstrap() {
        Log.v("public void start()");

        if (mIsClientReady) {
            final String indexUri = mURSettings.getApplicationIndexUri().toString();

            Log.d("[CLIENT][UR] Starting url ", indexUri);

            mWebView.loadUrl(indexUri);
            mWebView.requestFocus();
        } else {
            Log.d("[CLIENT][UR] Client isn't ready, cannot start the application");
        }
    }

    public GeneroURActivity getActivity() {
        return mActivity;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public URSettings getSettings() {
        return mURSettings;
    }

    public boolean isURReady() {
        return mIsURReady;
    }

    /**
     * Always returns true, so the Handler never falls back to its own handleMessage; unknown codes
     * are simply ignored.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        Log.v("public boolean handleMessage(msg='", msg, "')");

        if (msg.what == DvmChunk.Type.AUI.getByte()) {
            final String aui = (String) msg.obj;

            Log.d("[CLIENT][UR] Got AUI protocol: ", aui);

            // Until the page signals readiness the wrapper cannot take AUI, so the text is parked
            // in arrival order.
            if (mIsURReady) {
                mURBroadcast.call(URBroadcast.Type.RECEIVE, aui);
            } else {
                mPendingOrders.add(aui);
            }
        } else if (msg.what == PROCESS_PENDING_VM_EVENTS) {
            Log.d("[CLIENT][UR] Process VM events");

            // The flag is raised in the same message that flushes the queue, on the same thread as
            // the AUI branch. No new AUI can therefore land between the flag and the flush and
            // overtake queued text.
            mIsURReady = true;

            for (final String pendingVmEvent : mPendingOrders) {
                mURBroadcast.call(URBroadcast.Type.RECEIVE, pendingVmEvent);
            }

            mPendingOrders.clear();
        } else if (msg.what == PROCESS_NATIVE_ACTION) {
            // Posted actions carry no arguments, so the wrapper gets only the action name.
            sendNativeAction((URNativeAction) msg.obj);
        } else if (msg.what == PROCESS_BOOTSTRAP) {
            bootstrap();
        }

        return true;
    }

    /**
     * Emits a nativeAction event with {"name":...,"args":[...]}, leaving out args when none are
     * given. Example: BACK alone sends {"name":"back"}; CORDOVA_CALLBACK with "a","b" sends
     * {"name":"cordovacallback","args":["a","b"]}. JSON failures become
     * UnsupportedOperationException.
     */
    public void sendNativeAction(final URNativeAction nativeAction, final String... args) {
        Log.v("public void sendNativeAction(nativeAction='", nativeAction, "', args='", args, "')");

        Log.d("[CLIENT][UR] Send native action ", nativeAction.getName(), " with args ", ListHelper.formatToString(args));

        try {
            final JSONObject jsonObject = new JSONObject();

            jsonObject.put(NAME_ATTRIBUTE, nativeAction.getName());

            if (args.length > 0) {
                jsonObject.put(ARGS_ATTRIBUTE, new JSONArray(args));
            }

            mURBroadcast.call(URBroadcast.Type.NATIVE_ACTION, jsonObject);
        } catch (JSONException e) {
            throw new UnsupportedOperationException("Cannot send action " + nativeAction.getName() + ": " + e);
        }
    }

    /**
     * Asks the page, through the debugNode event, to highlight the node with this id.
     */
    public void highlight(final int idRef) {
        Log.v("public void highlight(idRef='", idRef, "')");

        Log.d("[CLIENT][UR] highlight node with id: ", idRef);

        mURBroadcast.call(URBroadcast.Type.DEBUG_NODE, idRef);
    }

    /**
     * Answers the page's urMethodsOverriden call by emitting the ready event. The event carries
     * the VM meta, debug flags, locale, resource prefix and forced front calls. The log level is
     * Log.LOG_LEVEL only while the debug service runs, otherwise 0. Runs on the UI thread, posted
     * there by URJavascriptInterface.
     */
    void onURMethodsOverriden() {
        Log.v("public void onURMethodsOverriden()");

        final AbstractDvmConnection dvmConnection = mActivity.getDvmConnection();
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(UR_METHODS_OVERRIDEN_META_ATTRIBUTE, dvmConnection.getVMMeta());
            jsonObject.put(UR_METHODS_OVERRIDEN_DEBUG_NODE_ATTRIBUTE, DebugService.isRunning());
            jsonObject.put(UR_METHODS_OVERRIDEN_LOG_LEVEL_ATTRIBUTE, DebugService.isRunning() ? Log.LOG_LEVEL : 0);
            jsonObject.put(UR_METHODS_OVERRIDEN_LANGUAGE_ATTRIBUTE, URHelper.getFormattedLocale(getActivity()));
            jsonObject.put(UR_METHODS_OVERRIDEN_NATIVE_RESOURCE_PREFIX_ATTRIBUTE, mURSettings.getApplicationBaseUri());
            jsonObject.put(UR_METHODS_OVERRIDEN_FORCED_UR_FRONTCALLS_ATTRIBUTE, FORCED_UR_FRONTCALL_JSONOBJECT);

            // Only HTTP connections add session headers; the timeout is sent as a string, so a
            // keep-alive of 30 becomes "30".
            if (dvmConnection instanceof HttpDvmConnection) {
                final HttpDvmConnection httpDvmConnection = (HttpDvmConnection) dvmConnection;
                final JSONObject httpHeaders = new JSONObject();

                httpHeaders.put("X-TorbeRex-Id", httpDvmConnection.getGasSessionId());
                httpHeaders.put("X-TorbeRex-Timeout", String.valueOf(httpDvmConnection.getKeepAliveTimeout()));
                httpHeaders.put("X-TorbeRex-WebComponent", httpDvmConnection.getWebComponentUri());

                jsonObject.put(UR_METHODS_OVERRIDEN_HEADERS_ATTRIBUTE, httpHeaders);
            }
        } catch (JSONException e) {
            throw new UnsupportedOperationException("On UR methods override is a root feature to make UR working on GMA. A json exception when building UR ready call argument make the runtime unlivable: ", e);
        }

        mURBroadcast.call(URBroadcast.Type.READY, jsonObject);
    }

    /**
     * Copies the page's top-level option keys into a map for the connection's client meta; nested
     * values stay JSONObject or JSONArray. The flush of queued AUI is posted rather than run here,
     * so it is handled on the handler thread after any messages already queued. Malformed options
     * throw RuntimeException.
     */
    void onURReady(final String options) {
        Log.v("public void onURReady(options='", options, "')");

        try {
            final JSONObject jsonObject = new JSONObject(options);
            final HashMap<String, Object> optionsMap = new HashMap<>();
            final Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                final String key = keys.next();
                final Object value = jsonObject.get(key);

                optionsMap.put(key, value);
            }

            getActivity().getDvmConnection().writeClientMeta(optionsMap);

            mHandler.sendEmptyMessage(PROCESS_PENDING_VM_EVENTS);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Forwards AUI text from the page to the VM and marks the application PROCESSING. userActivity
     * is true unless options holds userActivity equal to "no", ignoring case.
     * {"userActivity":"NO"} gives false; {} or {"userActivity":"yes"} gives true. Options that are
     * not JSON throw UnsupportedOperationException.
     */
    void onSendData(final String data, final String options) {
        Log.v("public void onSendData(data='", data, "', options='", options, "')");

        try {
            final JSONObject jsonObject = new JSONObject(options);
            final boolean userActivity = jsonObject.has(SEND_DATA_USER_ACTIVITY_ATTRIBUTE) ? !jsonObject.getString(SEND_DATA_USER_ACTIVITY_ATTRIBUTE).equalsIgnoreCase("no") : true;

            mActivity.getDvmConnection().writeAui(data, userActivity);
            mActivity.getCurrentApplication().setApplicationRuntimeStatus(AbstractNode.RuntimeStatus.PROCESSING);
        } catch (JSONException e) {
            throw new UnsupportedOperationException("Couldn't parse send options as JSONObject: " + e);
        }
    }

    /**
     * Runs the front call of the given AUI node and reports its outcome to the page's pending
     * callback. Ids that do not resolve to a FunctionCallNode are ignored, so the page gets no
     * answer for them.
     */
    void onFrontCall(final int nodeId) {
        Log.v("public void onFrontCall(nodeId='", nodeId, "')");

        final AbstractNode node;

        node = mActivity.getCurrentApplication().getNodesManager().getNode(nodeId);

        if (node instanceof FunctionCallNode) {
            Log.d("[CLIENT][UR] Calling function call with idRef=", node.getIdRef(), " and name '", ((FunctionCallNode) node).getAuiModuleName(), "'");

            new FunctionCallController((FunctionCallNode) node, new FunctionCallController.Callback() {
                @Override
                public void onReturnValue(final IFunctionCall functionCall, final FunctionCallEvent.Status status, final Object... values) {
                    Log.v("public void onReturnValue(functionCall='", functionCall, "', status='", status, "', values='", values, "')");

                    // The callback may come from any thread, while WebView calls must run on the
                    // UI thread, hence the hop.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mURBroadcast.call(URBroadcast.Type.FUNCTION_CALL, new URFunctionCallAnswer(status, Arrays.asList(values), ""));
                        }
                    });
                }

                @Override
                public void onRaiseError(final IFunctionCall functionCall, final String message) {
                    Log.v("public void onRaiseError(functionCall='", functionCall, "', message='", message, "')");

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // An error answer carries no values and uses the message as its error
                            // text.
                            mURBroadcast.call(URBroadcast.Type.FUNCTION_CALL, new URFunctionCallAnswer(FunctionCallEvent.Status.FUNCTION_ERROR, Collections.emptyList(), message));
                        }
                    });
                }
            });
        }
    }

    /**
     * Acts only on allowedOrientations with exactly one argument, handing that value to the
     * orientation manager; other names or argument counts are ignored. A missing name or args is
     * logged, not thrown.
     */
    void onNativeCall(final String data) {
        Log.d("[CLIENT][UR] On native call ", data);

        try {
            final JSONObject jsonObject = new JSONObject(data);
            final String name = jsonObject.getString("name");
            final JSONArray args = jsonObject.getJSONArray("args");

            if (name.equals("allowedOrientations") && (args.length() == 1)) {
                final String orientation = args.getString(0);

                getActivity().getCurrentApplication().getOrientationManager().changeScreenOrientation(orientation, new OrientationManager.OnOrientationChangedListener() {
                    @Override
                    public void onOrientationChanged(final int orientation) {
                        Log.v("public void onOrientationChanged(orientation='", orientation, "')");
                    }
                });
            }
        } catch (JSONException e) {
            Log.e("[CLIENT][UR] onNativeCall callback should always return a json object with name and args attributes: " + e);
        }
    }
}
