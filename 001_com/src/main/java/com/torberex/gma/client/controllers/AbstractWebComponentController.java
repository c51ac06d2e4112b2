/*
 * Hosts a web component in an FWebView and feeds it JavaScript through two queues. The constructor
 * builds the view, sends its page-finished, SSL-error and request-interception callbacks to this
 * controller's own handlers, enables JavaScript and installs the web component bridge object.
 * gICAPI calls are wrapped so that their result or error comes back through gICAPI.CallReturn, and
 * they are sent one at a time under the mGICAPIJsCallProcessing flag. Plain calls are flushed all
 * together. Both kinds run on the view's thread via post, and only once mWebViewIsReady is set;
 * gICAPI calls also go out for simple web pages. Subclasses supply data, action, focus and
 * call-return handling.
 */
package com.torberex.gma.client.controllers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberex.gma.client.GeneroAndroidClientActivity;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.WebComponentNode;
import com.torberex.gma.client.widgets.webview.FWebView;
import com.torberex.gma.client.widgets.webview.GIcapiWebViewInterface;
import com.torberex.gma.client.widgets.webview.GIcapiWebViewInterface17;
import com.torberex.gma.client.widgets.webview.IWebViewClient;
import com.torberex.gma.client.widgets.webview.WebComponentWebViewInterface;
import com.torberex.gma.client.widgets.webview.WebComponentWebViewInterface17;
import com.torberex.gma.core.android.Log;

import java.util.LinkedList;

public abstract class AbstractWebComponentController
    extends AbstractFocusableController
    implements IWebViewClient {
  static final String GICAPI_VERSION = "1.0";
  static final int ON_PAGE_READY_DELAY_MS = 100;
  /**
   * Key into the node's restore bundle; when present, loadUrlOrRestoreState restores the saved
   * view state instead of loading anything.
   */
  static final String WEB_VIEW_STATE = "WEB_VIEW_STATE";
  /**
   * Name under which the gICAPI bridge is registered, and the object prefix used in generated call
   * strings.
   */
  private static final String GICAPI = "gICAPI";

  final FWebView mWebView;
  final WebComponentNode mWebComponentNode;
  protected final IValueContainerNode mContainerNode;
  protected final IValueNode mValueNode;
  /**
   * Gates both senders: while false, registered calls stay queued and nothing is posted.
   */
  boolean mWebViewIsReady = false;

  /**
   * FIFO of wrapped gICAPI calls: add appends at the tail and pop takes from the head.
   */
  final LinkedList<JavascriptCall> mJavascriptGICAPICalls = new LinkedList<JavascriptCall>();
  final LinkedList<String> mJavascriptCalls = new LinkedList<String>();
  JavascriptCall mCurrentJSCall = null;
  /**
   * Set when a gICAPI call is taken from the queue; while true, no further gICAPI call is
   * dispatched.
   */
  boolean mGICAPIJsCallProcessing = false;

  private final WebComponentWebViewInterface mWebComponentWebViewInterface;

  @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
  AbstractWebComponentController(
      final WebComponentNode webComponentNode,
      final IValueContainerNode containerNode,
      final IValueNode valueNode) {
    super(webComponentNode);

    Log.v(
        "public AbstractWebComponentController(webComponentNode='",
        webComponentNode,
        "', valueContainerNode='",
        containerNode,
        "', valueNode='",
        valueNode,
        "')");

    mWebComponentNode = webComponentNode;
    mContainerNode = containerNode;
    mValueNode = valueNode;

    final GeneroAndroidClientActivity activity = webComponentNode.getApplication().getActivity();

    mWebView = new FWebView(activity);
    mWebView.setFocusableInTouchMode(false);
    mWebView.setInitialScale(1);

    mWebView.setWebViewClient(
        new WebViewClient() {
          @Override
          public void onPageFinished(final WebView view, final String url) {
            Log.v("public void onPageFinished(view='", view, "', url='", url, "')");
            AbstractWebComponentController.this.onPageFinished(view, url);
          }

          @Override
          public void onReceivedSslError(
              final WebView view, final SslErrorHandler handler, final SslError error) {
            Log.v(
                "public void onReceivedSslError(view='",
                view,
                "', handler='",
                handler,
                "', error='",
                error,
                "')");
            AbstractWebComponentController.this.onReceivedSslError(view, handler, error);
          }

          // The request-object overload reduces the request to its URL string, so both overloads
          // share one controller handler.
          @Override
          @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
          public WebResourceResponse shouldInterceptRequest(
              WebView view, WebResourceRequest request) {
            Log.v(
                "public WebResourceResponse shouldInterceptRequest(view='",
                view,
                "', request='",
                request,
                "')");
            return AbstractWebComponentController.this.shouldInterceptRequest(
                view, request.getUrl().toString());
          }

          @Override
          public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.v(
                "public WebResourceResponse shouldInterceptRequest(view='",
                view,
                "', url='",
                url,
                "')");
            return AbstractWebComponentController.this.shouldInterceptRequest(view, url);
          }
        });

    final WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setAppCacheEnabled(true);

    // Chooses the "17" variant on JELLY_BEAN_MR1 and later, where only methods annotated
    // @JavascriptInterface are reachable from JavaScript.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      mWebComponentWebViewInterface =
          new WebComponentWebViewInterface17(activity, mContainerNode, mWebComponentNode);
    } else {
      mWebComponentWebViewInterface =
          new WebComponentWebViewInterface(activity, mContainerNode, mWebComponentNode);
    }

    // The bridge picks its own JavaScript global name via getDomainName.
    mWebView.addJavascriptInterface(
        mWebComponentWebViewInterface, mWebComponentWebViewInterface.getDomainName());
  }

  /**
   * Register a direct JS function call
   *
   * @param javascriptCall undecorated JS call, without the {@code "javascript:"} prefix
   */
  public void registerJavascriptCall(final String javascriptCall) {
    Log.v("public void registerJavascriptCall(javascriptCall='", javascriptCall, "')");

    mJavascriptCalls.add(javascriptCall);
    // If the view is not ready yet, the call stays queued until a later sendNextCall runs.
    sendNextCall();
  }

  void registerJavascriptCall(final JavascriptCall javascriptCall) {
    Log.v("public void registerJavascriptCall(javascriptCall='" + javascriptCall + "')");

    mJavascriptGICAPICalls.add(javascriptCall);
    sendNextGICAPICall();
  }

  private void callJavascript(final JavascriptCall javascriptCall) {
    Log.v("private void callJavascript(javascriptCall='", javascriptCall, "')");
    // Remembers the call in flight before it is sent.
    mCurrentJSCall = javascriptCall;
    // Goes through loadUrlOrRestoreState, so if a saved WEB_VIEW_STATE bundle exists the view
    // state is restored rather than the script being run.
    loadUrlOrRestoreState("javascript:" + javascriptCall.mCall);
  }

  void sendNextGICAPICall() {
    Log.v("public void sendNextGICAPICall()");

    if (mWebComponentNode.isSimpleWebPage() || mWebViewIsReady) {
      mWebView.post(
          new Runnable() {
            @Override
            public void run() {
              // Rechecked inside the runnable because several posts can be pending. Example:
              // registering A and B posts two runnables; the first takes A and sets the flag, and
              // the second then does nothing, so B waits for a later sendNextGICAPICall.
              if (!mJavascriptGICAPICalls.isEmpty() && !mGICAPIJsCallProcessing) {
                mGICAPIJsCallProcessing = true;
                final JavascriptCall call = mJavascriptGICAPICalls.pop();
                callJavascript(call);
              }
            }
          });
    }
  }

  public void sendNextCall() {
    Log.v("public void sendNextGICAPICall()");

    if (mWebViewIsReady) {
      mWebView.post(
          new Runnable() {
            @Override
            public void run() {
              // Unlike gICAPI calls, plain calls are drained in one pass without waiting for any
              // return.
              while (!mJavascriptCalls.isEmpty()) {
                final String jsUrl = mJavascriptCalls.pop();
                loadUrlOrRestoreState("javascript:" + jsUrl);
              }
            }
          });
    }
  }

  public abstract void onGIcapiCallReturn(String errorMessage, String returnValue);

  @SuppressWarnings("deprecation")
  void loadUrlOrRestoreState(final String url) {
    Log.v("private void loadUrlOrRestoreState(url='", url, "')");

    Log.d("Loading URL: ", url);

    // For file: URLs on API 16 and later, file access from file URLs is enabled so page scripts
    // can read other local files; it is set only when not already allowed.
    if (url.startsWith("file:/") && android.os.Build.VERSION.SDK_INT >= 16) {
      final WebSettings webSettings = mWebView.getSettings();
      if (!webSettings.getAllowFileAccessFromFileURLs()) {
        webSettings.setAllowFileAccessFromFileURLs(true);
      }
    }

    final Bundle bundle = mWebComponentNode.getRestoreInstanceStateBundle();

    // A restore bundle takes precedence over the given url, whether that url is a page or a
    // javascript: call.
    if (bundle != null && bundle.containsKey(WEB_VIEW_STATE)) {
      mWebView.restoreState(bundle.getBundle(WEB_VIEW_STATE));
    } else {
      mWebView.loadUrl(url);
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  void enableWebContentsDebugging(boolean enable) {
    Log.v("private void enableWebContentsDebugging(enable='", enable, "')");
    FWebView.setWebContentsDebuggingEnabled(enable);
  }

  public WebComponentWebViewInterface getWebComponentWebViewInterface() {
    return mWebComponentWebViewInterface;
  }

  @SuppressLint("JavascriptInterface")
  void updateIcApiBridge() {
    Log.v("private void updateIcApiBridge()");

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      mWebView.addJavascriptInterface(new GIcapiWebViewInterface17(mContainerNode, this), GICAPI);
    } else {
      mWebView.addJavascriptInterface(new GIcapiWebViewInterface(mContainerNode, this), GICAPI);
    }
  }

  public abstract void sendData(String model);

  public abstract void sendAction(String action);

  public abstract void sendFocus();

  /**
   * Pairs a call type with the complete script text, which is built once in the constructor.
   */
  class JavascriptCall {
    final JavascriptCallType mJavascriptCallType;
    final String mCall;

    JavascriptCall(final JavascriptCallType javascriptCallType) {
      Log.v("public JavascriptCall(callType='", javascriptCallType, "')");

      mJavascriptCallType = javascriptCallType;
      // With no argument the function is called with empty parentheses, e.g. onICHostReady().
      mCall = createGIcapiJSString(javascriptCallType.mFunctionCall, "");
    }

    JavascriptCall(final JavascriptCallType javascriptCallType, final String gICAPIJSONString) {
      Log.v(
          "public JavascriptCall(callType='",
          javascriptCallType,
          "', arg='",
          gICAPIJSONString,
          "')");

      mJavascriptCallType = javascriptCallType;
      mCall = createGIcapiJSString(javascriptCallType.mFunctionCall, gICAPIJSONString);
    }

    @Override
    public String toString() {
      return "{TYPE="
          + mJavascriptCallType.name()
          + ", CALL='"
          + mCall
          + "'}";
    }

    private String createGIcapiJSString(final String function, final String arg) {
      Log.v("private String createGIcapiJSString(function='", function, "', arg='", arg, "')");

      // For example, ON_DATA with argument {"a":1} produces a try block assigning
      // gICAPI.onData({"a":1}) to __fgl_return_value__. ON_IC_HOST_READY has mHasGicapi false, so
      // it calls the bare global onICHostReady(). A thrown error's message goes into
      // __fgl_errmsg__, and gICAPI.CallReturn is called in both the success and error cases.
      return "var __fgl_errmsg__ = undefined; var __fgl_return_value__ = undefined; try { __fgl_return_value__ = "
          + ((mJavascriptCallType.mHasGicapi) ? GICAPI + "." : "")
          + function
          + "("
          + arg
          + "); } catch(msg) { __fgl_errmsg__ = msg.message; } "
          + GICAPI
          + ".CallReturn(__fgl_errmsg__, __fgl_return_value__);";
    }
  }

  /**
   * Each call type names the JavaScript function to invoke and says whether that function lives on
   * the gICAPI object.
   */
  enum JavascriptCallType {
    ON_IC_HOST_READY("onICHostReady", false),
    ON_DATA("onData", true),
    ON_FLUSH_DATA("onFlushData", true),
    ON_FOCUS("onFocus", true),
    ON_STATE_CHANGED("onStateChanged", true),
    ON_PROPERTY("onProperty", true);

    public final String mFunctionCall;
    public final boolean mHasGicapi;

    JavascriptCallType(final String functionCall, final boolean hasGicapi) {
      mFunctionCall = functionCall;
      mHasGicapi = hasGicapi;
    }
  }
}
