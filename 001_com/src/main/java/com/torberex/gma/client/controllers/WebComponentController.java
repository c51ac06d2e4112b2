/*
 * Drives a WebView that shows either a simple web page, whose address is the node value, or an
 * HTML web component that exchanges data with the VM through JavaScript calls queued with the
 * inherited registerJavascriptCall. Attribute changes from the model arrive in onSetAttribute and
 * become view state, page loads or queued calls. onSetAttributes then sends one combined state
 * change. On a remote VM connection, component HTML and the files it references are fetched by
 * file transfer into a cache directory per connection, and shouldInterceptRequest serves file URLs
 * under that cache by downloading them while the request waits. Values, focus and actions travel
 * back to the VM as ConfigureEvent and ActionEvent. A flush call locks user events until
 * onGIcapiCallReturn releases them.
 */
package com.torberex.gma.client.controllers;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.GeneroAndroidClientActivity;
import com.torberex.gma.client.controllers.functioncalls.IJavascriptCallResultListener;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.DialogType;
import com.torberex.gma.client.model.AbstractNode.OnChildrenChangedCallback;
import com.torberex.gma.client.model.AbstractNode.Visibility;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.PropertyDictNode;
import com.torberex.gma.client.model.WebComponentNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.ssl.FX509TrustManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.webview.FWebView;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.core.helpers.StringHelper;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.FileTransfer;
import com.torberex.gma.vm.FileTransfer.OnTransferEndedListener;
import com.torberex.gma.vm.FileTransfer.Status;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.EmbeddedDvmConnection;
import com.torberex.gma.vm.connection.RemoteDvmConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Relies on state kept by the parent controller: mWebView, mCurrentJSCall, the
 * mJavascriptGICAPICalls queue, mGICAPIJsCallProcessing and mWebViewIsReady, which onPageFinished
 * sets once the first page has loaded.
 */
public class WebComponentController extends AbstractWebComponentController {
	
	/**
	 * Set when ACTIVE or DIALOG_TYPE changes and cleared by onSetAttributes after a successful
	 * send, so several such changes in one batch produce a single ON_STATE_CHANGED call.
	 */
	private boolean mShouldProcessStateChanged;
	/**
	 * Holds the last value taken from the VALUE attribute. getWidgetValue returns it, and
	 * sendValueIfModified passes it on for the modification check.
	 */
	private String mValueBuffer = new String();
	/**
	 * Directory prefix, ending with a separator, under which the component HTML was found by the
	 * first or third transfer attempt. It is empty until then, and the second attempt (top level)
	 * does not set it. Example: component type "chart" found as webcomponents/chart/chart.html
	 * gives "webcomponents/chart/". shouldInterceptRequest strips this prefix to retry a resource
	 * at the cache root.
	 */
	private String mFoundWebComponentPath = new String();
	/**
	 * Waits for the outcome of one JavaScript command. The console handler reports an error to it
	 * only while the running call carries that same command, then drops it.
	 */
	private IJavascriptCallResultListener mJavascriptCallResultListener;
	
	/**
	 * Installs the console and focus handlers on the WebView, wraps the view in a FrameLayout that
	 * is added to the parent, and re-sends properties whenever the node's children change.
	 */
	public WebComponentController(final WebComponentNode webComponentNode, IValueContainerNode valueContainerNode, IValueNode valueNode) {
		super(webComponentNode, valueContainerNode, valueNode);

        Log.v("public WebComponentController(webComponentNode='", webComponentNode, "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");

        final GeneroAndroidClientActivity generoAndroidClientActivity = mWebComponentNode.getApplication().getActivity();

        // Web contents debugging is switched on only when the debug service exists and the device
        // runs KitKat or later.
        if (DebugService.getInstance() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				enableWebContentsDebugging(true);
			}
		}

		// Logs every console message. An ERROR-level message becomes a call error for the pending
		// result listener only when the call now running is the one that listener waits for.
		// Returning true marks the message as handled.
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(@NonNull ConsoleMessage cm) {
                Log.v("public boolean onConsoleMessage(cm='", cm, "')");
				Log.d("WebComponent onConsoleMessage: ", cm.sourceId(), ":", cm.lineNumber(), " ", cm.message());
				if(cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
					if(mJavascriptCallResultListener != null && mCurrentJSCall != null && mCurrentJSCall.mCall.equals(mJavascriptCallResultListener.getJSCommand())) {
						mJavascriptCallResultListener.onJavascriptCallError("WebComponent: " + cm.sourceId() + ":" + cm.lineNumber() + " " + cm.message() );
						// Cleared so that one listener receives at most one error report.
						mJavascriptCallResultListener = null;
					}
				}
				return true;
			}
		});
		//Register handler to notify the webcomponent when the focus changes
		mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                Log.v("public void onFocusChange(view='", v, "', hasFocus='", hasFocus, "')");
				// Simple web pages get no JavaScript calls, so focus changes are forwarded only to
				// components.
				if (!mWebComponentNode.isSimpleWebPage()) {
                    registerJavascriptCall(new JavascriptCall(JavascriptCallType.ON_FOCUS, Boolean.toString(hasFocus)));
                }
			}
		});

		registerListeners(mWebComponentNode.getParent(), mWebView);
		
		// The FrameLayout is what goes into the parent, while onRemoved passes mWebView itself to
		// removeViewFromParent.
		FrameLayout webComponentFrameLayout = new FrameLayout(generoAndroidClientActivity);
		webComponentFrameLayout.addView(mWebView);
		addViewToParent(mWebComponentNode, this, webComponentFrameLayout);
		
		// Any change to the node's children triggers processProperties, so the component receives
		// the property dictionary again each time.
		mWebComponentNode.registerForChildrenChanges(new OnChildrenChangedCallback() {
			
			@Override
			public void onChanged() {	
                Log.v("public void onChanged()");
				processProperties();
			}
		});
	}
	
	/**
	 * Maps one changed attribute of the container, value or component node onto the WebView or
	 * onto a queued JavaScript call. ACTIVE and DIALOG_TYPE only raise a flag that onSetAttributes
	 * acts on.
	 */
	@Override
	public final void onSetAttribute(AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		switch (attributeType) {
            case ACTIVE:
                mWebView.setEnabled(mContainerNode.isAuiActive());
                mShouldProcessStateChanged = true;
                break;
            case NO_ENTRY:
                mWebView.setActivated(mContainerNode.isAuiNoEntry());
                break;
            case HIDDEN:
                // Any state other than VISIBLE gives GONE, so a hidden component takes no layout
                // space.
                mWebView.setVisibility(mContainerNode.getAuiHidden() == Visibility.VISIBLE ? View.VISIBLE : View.GONE);
                break;
            case DIALOG_TYPE:
                // Only focusable in touch mode while a dialog is active.
                mWebView.setFocusableInTouchMode((mContainerNode.getAuiDialogType() != DialogType.NONE));

                mShouldProcessStateChanged = true;
                break;
            case VALUE:
                // For a simple page this is an address to load. For a component it is data passed
                // to JavaScript.
                String webPageAddress = mValueNode.getAuiValue();

                if (mWebComponentNode.isSimpleWebPage()) {
                boolean pageRequestedFromVm = false;

                // Relative file URL: resolve it against the application directory or fetch it from the VM.
                if (webPageAddress.startsWith("file://") && !webPageAddress.startsWith("file:///")) {

                    AbstractDvmConnection dvmConnection = getActivity().getDvmConnection();
                    String fileTransferRequest = webPageAddress.substring(7);
                    if (dvmConnection instanceof EmbeddedDvmConnection) {
                        webPageAddress = "file://" + ((EmbeddedDvmConnection)dvmConnection).getSettings().mApplicationDir + File.separatorChar + fileTransferRequest;
                    } else {
                        loadHtmlFileFromCacheOrDoFileTransfer(fileTransferRequest);
                        pageRequestedFromVm = true;
                    }
                }
                // Don't reload the page if this request is to go to the url already set
                String currentUrl = mWebView.getUrl();
                if (currentUrl!= null && currentUrl.equals(webPageAddress)) {
                    Log.d("SimpleWebPage: avoid to reload the page: " + webPageAddress);
                } else if (!pageRequestedFromVm) {
                    loadUrlOrRestoreState(webPageAddress);
                }
            } else {
                if (mValueNode.hasAuiValue()) {
                    // The value is escaped and wrapped in double quotes so it becomes a JavaScript
                    // string literal for ON_DATA. A value node without a value sends nothing.
                    registerJavascriptCall(new JavascriptCall(JavascriptCallType.ON_DATA, "\"" + StringHelper.escape(mValueNode.getAuiValue()) + "\""));
                }
            }
                
                // Stored for both page kinds. For a relative file URL on an embedded connection,
                // this is the rewritten absolute URL rather than the value received.
                mValueBuffer = webPageAddress;
                break;
            case COMPONENT_TYPE:
                updateIcApiBridge();
                // Over a remote connection the HTML must come from the VM into the cache.
                // Otherwise the node resolves a URI itself, and nothing is loaded when it finds
                // none.
                if (getActivity().getDvmConnection() instanceof RemoteDvmConnection) {
                    loadComponentTypeFromCacheOrDoFileTransfer();
                } else {
                    String webComponentUri = mWebComponentNode.findWebComponentUri();
                    if (webComponentUri != null) {
                        loadUrlOrRestoreState(webComponentUri);
                    }

                }
                break;
        }
    }
	
	/**
	 * Runs after the inherited batch handling. If ACTIVE or DIALOG_TYPE flagged a change, the
	 * current active state and dialog type are sent as one call. On a JSON failure the flag stays
	 * set, so the next batch tries again.
	 */
	@Override
	public void onSetAttributes(List<AttributeType> attributes) {
		super.onSetAttributes(attributes);
        Log.v("public void onSetAttributes(attributes='", attributes, "')");
		if ( mShouldProcessStateChanged ) {
			try {
				processStateChanged(mContainerNode.isAuiActive(), mContainerNode.getAuiDialogType());
				mShouldProcessStateChanged = false;
			} catch (JSONException jsonException) {
				Log.e("Unable to process state changed call: ", jsonException);
			}
		}
	}

    @Override
    protected String getNodeValue() {
        return mValueNode.getAuiValue();
    }
	
	@Override
	protected String getWidgetValue() {
		return getValueBuffer();
	}
	
	/**
	 * Asks the component to flush its data, then hands the buffered value to the inherited
	 * modification check, then fires dialogtouched if such an action exists.
	 */
	@Override
	public void sendValueIfModified() {
        Log.v("public void sendValueIfModified()");
		callOnFlushData();
		sendValueIfModified(getWidgetValue());
		triggerDialogTouched();
	}

	/**
	 * Does nothing when user events are already locked by a web component, for simple pages, or
	 * before the first page load has finished. Otherwise it posts to the VM input handler a task
	 * that locks user events and queues ON_FLUSH_DATA. The lock is released in onGIcapiCallReturn
	 * when that call returns.
	 */
	private void callOnFlushData() {
        Log.v("private void callOnFlushData()");
		final Application application = getApplication();
		if (application != null && !application.isUserEventsLockedByWebComponent() &&
                !mWebComponentNode.isSimpleWebPage() && mWebViewIsReady) {

			application.getDvmInputHandler().post(new Runnable() {
                
                @Override
				public void run() {
					application.lockUserEventsFromWebComponent();
					registerJavascriptCall(new JavascriptCall(JavascriptCallType.ON_FLUSH_DATA));
				}
			});
		}
	}
	@Override
	public void sendValue(String value) {
        Log.v("public void sendValue(value='", value, "')");
		// Fires a configure event on the value node that carries the new VALUE attribute.
		new ConfigureEvent(mValueNode).add(AttributeType.VALUE , value).fire();
	}
	
	@Override
	public void sendData(String value) {
        Log.v("public void sendData(data='", value, "')");
		// Data sent by the component is treated exactly like a value.
		sendValue(value);
	}
	@Override
	public void sendFocus() {
        Log.v("public void sendFocus()");
		// A configure event with no attributes requests focus, and it is sent only when the
		// container is not already focused.
		if (!mContainerNode.isFocused()) {
			new ConfigureEvent(mContainerNode).fire();
		}
	}
	@Override
	public void sendAction(String actionName) {
        Log.v("public void sendAction(actionName='", actionName, "')");
		// Requests a data flush from the component, then looks up the action by name in the
		// enclosing window. An unknown name is only logged.
		callOnFlushData();
		WindowNode windowNode = mContainerNode.getAncestor(WindowNode.class);
		IMenuActionNode actionNode = windowNode.getActionNode(actionName);
		if (actionNode != null) {
			new ActionEvent(actionNode).from(mContainerNode).fire();
		}
		else {
			Log.e("No action available with name '" + actionName + "'");
		}
	}
	
	private void triggerDialogTouched() {	
        Log.v("private void triggerDialogTouched()");
		// Fires the dialogtouched action only when the container has one. A null result sends
		// nothing.
		ActionNode dialogTouchedNode = getDialogTouchedNode((AbstractNode) mContainerNode);
		if (dialogTouchedNode != null) {
			new ActionEvent(dialogTouchedNode).from(mContainerNode).fire();
		}
	}
	
	private String getValueBuffer() {
		return mValueBuffer;
	}

	/**
	 * Left empty: dialogtouched is fired from sendValueIfModified and from onPageFinished instead.
	 */
	@Override
	public void registerDialogTouchedListener() {
        Log.v("public void registerDialogTouchedListener()");
	}

    @Override
    public final FWebView getView() {
            return mWebView;
    }

    /**
     * Unregisters the children callback first so that no property call is queued during teardown.
     * It then clears the cache, blanks the page, stops loading, detaches the chrome and view
     * clients, and finally removes the view from its parent.
     */
    @Override
    public final void onRemoved() {
        Log.v("public void onRemoved()");
            mWebComponentNode.unregisterFromChildrenChanged();
        mWebView.clearCache(true);
        mWebView.loadUrl("about:blank");
        mWebView.stopLoading();
        mWebView.setWebChromeClient( null );
        mWebView.setWebViewClient( null );

        removeViewFromParent(mWebComponentNode, mWebView);
    }
    
    /**
     * Serializes the PropertyDictNode child to JSON and sends it as a single-quoted JavaScript
     * string literal. Example: {"t":"it's"} becomes '{\"t\":\"it\'s\"}'. Simple pages, and nodes
     * without a property dictionary, send nothing.
     */
    private void processProperties() {
        Log.v("private void processProperties()");
        PropertyDictNode propertyDictNode = mWebComponentNode.getFirstChild(PropertyDictNode.class);
        if (propertyDictNode != null && !mWebComponentNode.isSimpleWebPage()) {
            JSONStringer jsonStringer = new JSONStringer();
            try {
                propertyDictNode.serializeProperties(true, jsonStringer);
                String propertyJSONString = jsonStringer.toString();

                StringBuilder escapeBuilder = new StringBuilder();
                int propertyJsonStringLength = propertyJSONString.length();
                
                // Only double quote, backslash and single quote are escaped. Every other
                // character, including line breaks, is copied unchanged.
                for (int i=0; i<propertyJsonStringLength; i++) {
                    char currentChar = propertyJSONString.charAt(i);
                    switch (currentChar) {
                    case '"':
                        escapeBuilder.append("\\\"");
                        break;
                    case '\\':
                        escapeBuilder.append("\\\\");
                        break;
                    case '\'':
                        escapeBuilder.append("\\'");
                        break;
                    default:
                        escapeBuilder.append(currentChar);
                        break;
                    }
                }
                registerJavascriptCall(new JavascriptCall(JavascriptCallType.ON_PROPERTY, "'" + escapeBuilder + "'" ));
            } catch (JSONException jsonException) {
                Log.e("Unable to convert the WebComponent properties to JSON", jsonException);
            }
        }
    }

    /**
     * Builds {"active":1 or 0,"dialogType":<VM name of the dialog type>}, escapes it and wraps it
     * in double quotes. Example: an inactive container yields "active":0. The JSON is passed to
     * the component as a string, not as an object.
     */
    private void processStateChanged(boolean isActive, DialogType dialogType) throws JSONException {
        Log.v("private void processStateChanged(active='", isActive, "', dialogType='", dialogType, "')");
		JSONObject obj = new JSONObject();
		obj.put("active", (isActive ? 1 : 0));
		obj.put("dialogType", dialogType.getDvmName());
		
		registerJavascriptCall(new JavascriptCall(JavascriptCallType.ON_STATE_CHANGED, "\"" + StringHelper.escape(obj.toString()) + "\""));
		
	}

	/**
	 * Looks for the file in the cache directory of the current connection and loads it right away
	 * when found. Otherwise it asks the VM to transfer it into that directory and loads it only
	 * when the transfer ends with status OK. A failed transfer is logged and leaves the current
	 * page in place.
	 */
	private void loadHtmlFileFromCacheOrDoFileTransfer(final String relativeFilePath) {
        Log.v("private void loadHtmlFileFromCacheOrDoFileTransfer(relativeFilePath='", relativeFilePath, "')");
		final GeneroAndroidClientActivity activity = getActivity();
		final String cacheWebComponentRootPath = Path.getPrivateWebComponentCachePath(activity, getActivity().getDvmConnection().getId());
		
		File webComponentHtmlFile = mWebComponentNode.getWebComponentFile(cacheWebComponentRootPath, relativeFilePath);
		
		if (webComponentHtmlFile != null) {
			loadUrlOrRestoreState("file://" + webComponentHtmlFile.toString());
		}
		else {
			OnTransferEndedListener transferEndedListener = new OnTransferEndedListener() {
				
				@Override
				public void onTransferEnded(FileTransfer fileTransfer, Status status) {
                    Log.v("public void onTransferEnded(fileTransfer='", fileTransfer, "', status='", status, "')");
					if (status == Status.OK) {
						// The loaded address is the file URI of the requested name resolved under
						// the cache root.
						loadUrlOrRestoreState(new File(cacheWebComponentRootPath, fileTransfer.getRequestedFileName()).toURI().toString());
					}
					else {
						Log.e("Couldn't load HTML file from the VM '", relativeFilePath, "'");
					}
				}
			};
			
			Log.d("Ask web component '", relativeFilePath, "' to the VM");
			mWebComponentNode.getApplication().getActivity().getDvmConnection().newFileTransferRequest(relativeFilePath, null, cacheWebComponentRootPath, false, transferEndedListener);
		}
	}
    
    /**
     * Tries "<componentType>.html" through the node's cache lookup first. Only when that finds
     * nothing does it fall back to the chain of VM transfers.
     */
    private void loadComponentTypeFromCacheOrDoFileTransfer() {
        Log.v("public void loadComponentTypeFromCacheOrDoFileTransfer()");
        final GeneroAndroidClientActivity activity = getActivity();
        final String cacheWebComponentRootPath = Path.getPrivateWebComponentCachePath(activity, getActivity().getDvmConnection().getId());
        
        File webComponentHtmlFile = mWebComponentNode.getWebComponentFile(cacheWebComponentRootPath, mWebComponentNode.getAuiComponentType() + ".html");
        
        if (webComponentHtmlFile != null) {
            loadUrlOrRestoreState("file://" + webComponentHtmlFile.toString());
        }
        else {
            loadComponentTypeFromFileTransfer(cacheWebComponentRootPath);
        }
   
    }
    
	/**
	 * Tries three locations one after another through chained listeners. Example for type "chart":
	 * webcomponents/chart/chart.html, then chart.html, then chart/chart.html. A failure in one
	 * listener requests the next path. A failure of the third is only logged. The listeners are
	 * declared in reverse order because each one refers to the next, which must already exist as a
	 * final variable.
	 */
	private void loadComponentTypeFromFileTransfer(final String cacheWebComponentRootPath) {
        final String relativeFilePath1 = "webcomponents" + File.separatorChar + mWebComponentNode.getAuiComponentType() + File.separatorChar + mWebComponentNode.getAuiComponentType() + ".html";
        final String relativeFilePath2 = mWebComponentNode.getAuiComponentType() + ".html";
        final String relativeFilePath3 = mWebComponentNode.getAuiComponentType() + File.separatorChar + mWebComponentNode.getAuiComponentType() + ".html";
        Log.v("private void loadComponentTypeFromFileTransfer(cacheWebComponentRootPath='", cacheWebComponentRootPath, "')");
        
		final OnTransferEndedListener transferEndedListener3 = new OnTransferEndedListener() {
			
			@Override
			public void onTransferEnded(FileTransfer fileTransfer, Status status) {
                Log.v("public void onTransferEnded(fileTransfer='", fileTransfer, "', status='", status, "')");
				if (status == Status.OK) {
					loadUrlOrRestoreState(new File(cacheWebComponentRootPath, fileTransfer.getRequestedFileName()).toURI().toString());
					// The third location records "chart/"-style prefixes so that
					// shouldInterceptRequest can also look for resources at the cache root.
					mFoundWebComponentPath = mWebComponentNode.getAuiComponentType() + File.separatorChar;
				} else {
					Log.d("Couldn't load web component files '", relativeFilePath1, "', '", relativeFilePath2, "', '", relativeFilePath3, "'");
				}
			}
		};
			
        final OnTransferEndedListener transferEndedListener2 = new OnTransferEndedListener() {
            
            @Override
            public void onTransferEnded(FileTransfer fileTransfer, Status status) {
                Log.v("public void onTransferEnded(fileTransfer='", fileTransfer, "', status='", status, "')");
                if (status == Status.OK) {
                    loadUrlOrRestoreState(new File(cacheWebComponentRootPath, fileTransfer.getRequestedFileName()).toURI().toString());
                }
                else {
                    Log.d("Ask web component '", relativeFilePath3, "' to the VM");
                    mWebComponentNode.getApplication().getActivity().getDvmConnection().newFileTransferRequest(relativeFilePath3, null, cacheWebComponentRootPath, false, transferEndedListener3);
                }
            }
        };
        
        OnTransferEndedListener transferEndedListener1 = new OnTransferEndedListener() {
            
            @Override
            public void onTransferEnded(FileTransfer fileTransfer, Status status) {
                Log.v("public void onTransferEnded(fileTransfer='", fileTransfer, "', status='", status, "')");
                if (status == Status.OK) {
                    loadUrlOrRestoreState(new File(cacheWebComponentRootPath, fileTransfer.getRequestedFileName()).toURI().toString());
                    // The first location records the longest prefix. The second location records
                    // none, because its file sits at the cache root.
                    mFoundWebComponentPath = "webcomponents" + File.separatorChar + mWebComponentNode.getAuiComponentType() + File.separatorChar;
                }
                else {
                    Log.d("Ask web component '", relativeFilePath2, "' to the VM");
                    mWebComponentNode.getApplication().getActivity().getDvmConnection().newFileTransferRequest(relativeFilePath2, null, cacheWebComponentRootPath, false, transferEndedListener2);
                }
            }
        };
        
        //First try to get webcomponents/webcomponent/webcomponent.html
        //if not found, then try to get webcomponent.html
        //if still not found, then check webcomponent/webcomponent.html
        Log.d("Ask web component '", relativeFilePath1, "' to the VM");
            mWebComponentNode.getApplication().getActivity().getDvmConnection().newFileTransferRequest(relativeFilePath1, null, cacheWebComponentRootPath, false, transferEndedListener1);
        }
	
	public IJavascriptCallResultListener getJavascriptCallResultListener() {
		return mJavascriptCallResultListener;
	}
	/**
	 * Only the console handler reads this listener. It fires on an error when the current call's
	 * command equals the listener's command.
	 */
	public void setJavascriptCallResultListener(
			IJavascriptCallResultListener javascriptCallResultListener) {
        Log.v("public void setJavascriptCallResultListener(javascriptCallResultListener='", javascriptCallResultListener, "')");
        mJavascriptCallResultListener = javascriptCallResultListener;
	}

    /**
     * Saves the WebView history and state into a nested bundle stored under "WEB_VIEW_STATE".
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
        Log.v("public void onSaveInstanceState(bundle='", outState, "')");
        Bundle bundle = new Bundle();
		mWebView.saveState(bundle);
		outState.putBundle("WEB_VIEW_STATE", bundle);
	}

    /**
     * Handles the return of the call in mCurrentJSCall, which must be set. ON_FLUSH_DATA releases
     * the user-event lock taken in callOnFlushData. An ON_IC_HOST_READY that returns an error
     * closes the application with a message and returns early. In that case the processing flag
     * stays set and no further GICAPI call is sent. Any other outcome clears the flag and sends
     * the next queued call.
     */
    @Override
    public void onGIcapiCallReturn(String errorMessage, String result) {
        Log.v("public void onGIcapiCallReturn(errorMessage='", errorMessage, "'), returnValue='", result, "')");

        switch(mCurrentJSCall.mJavascriptCallType) {
            case ON_FLUSH_DATA:
                mWebComponentNode.getApplication().unlockUserEventsFromWebComponent();
                break;
                
            case ON_IC_HOST_READY:
                if(errorMessage != null) {
                    Log.d("Close the application which embeds a web component because onICHostReady function isn't present");
                    GeneroAndroidClientActivity generoAndroidClientActivity = getActivity();
                    String webComponentRaisedAnIssue = generoAndroidClientActivity.getString(R.string.webcomponent_javascript_raised_an_issue, result + " - " + errorMessage);

                    mWebComponentNode.getApplication().raiseError(generoAndroidClientActivity.getString(R.string.application_has_been_closed_because, webComponentRaisedAnIssue));
                    return;
                }
                break;
        }

        mGICAPIJsCallProcessing = false;
        sendNextGICAPICall();
    }

	@Override
	public void onPageFinished(WebView view, String url) {
        Log.v("public void onPageFinished(view='", view, "', url='", url, "')");

		// Only the first finished page marks the view ready. For a component, ON_IC_HOST_READY is
		// put at the head of the GICAPI queue, ahead of calls queued before the page loaded, and
		// then both queues start sending. Later page loads skip this block.
		if(!mWebViewIsReady) {
			mWebViewIsReady = true;

            if (!mWebComponentNode.isSimpleWebPage()) {
			mJavascriptGICAPICalls.addFirst(new JavascriptCall(JavascriptCallType.ON_IC_HOST_READY, "1.0"));

            }
			sendNextGICAPICall();
			sendNextCall();
		}

        //Give the page time to render before reporting the url and firing dialogtouched
		mWebView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
                mWebView.requestLayout();
                if (mWebComponentNode.isSimpleWebPage() && mContainerNode!=null) {
                    sendValueIfModified(url);
                    Log.d("SimpleWebPage: New url reported to the VM: " + url);
                }
                triggerDialogTouched();
                Log.d("SimpleWebPage: DialogTouched fired!");
			}
		}, 100);
	}

	/**
	 * Decides on a background thread whether to continue despite the SSL error. A trust manager is
	 * built for the failing URL with the connection's allowed certificates. The Android
	 * certificate is converted to an X509Certificate and checked. handler.proceed runs only when
	 * the check passes. Every other path, including a failure to build the trust manager, missing
	 * bytes, a parse error or a rejected certificate, calls handler.cancel.
	 */
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        Log.v("public void onReceivedSslError(view='", view, "', handler='", handler, "', error='", error, "')");
		new Thread(new Runnable() {
			@Override
			public void run() {
				FX509TrustManager fX509TrustManager;
				try {
					GeneroAndroidClientActivity activity = mWebComponentNode.getApplication().getActivity();
					fX509TrustManager = new FX509TrustManager(activity, 
							new URL(error.getUrl()), 
							activity.getDvmConnection().getAllowedCertificates(), 
							new FX509TrustManager.OnResponseCallback() {

						@Override
						public void onResponse(X509Certificate[] certificateChain, FX509TrustManager.Response response) {
                            Log.v("public void onResponse(certificateChain='", certificateChain, "', response='", response, "')");
							switch (response) {
							
							case NOT_ALLOWED:
								break;
							
							case ALLOWED:
							case CACHED:
								break;
							}
						}
					});
				} catch (NoSuchAlgorithmException | MalformedURLException | KeyStoreException exception) {
					Log.e(exception);
					fX509TrustManager = null;
				}

				// A null trust manager means construction threw, and the load is cancelled.
				if(fX509TrustManager != null) {

                    X509Certificate x509SslCertificate = null;
                    // The certificate bytes are read from the "x509-certificate" entry of the
                    // saved-state bundle and parsed with the X.509 certificate factory. Missing
                    // bytes or a parse failure leave the certificate null.
                    Bundle bundle = SslCertificate.saveState(error.getCertificate());
                    byte[] bytes = bundle.getByteArray("x509-certificate");
                    if (bytes != null) {
                        try {
                            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                            x509SslCertificate = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                        } catch (CertificateException e) { }
                    }
                    if (x509SslCertificate != null) {
                        try {
                            // The check uses a one-element chain, with the certificate's own type
                            // passed as the auth type argument.
                            fX509TrustManager.checkServerTrusted(new X509Certificate[] { x509SslCertificate }, x509SslCertificate.getType());
                        } catch (CertificateException e) {
							// The certificate is not trusted
                            handler.cancel();
							return;
						}

                        // The certificate is trusted
                        handler.proceed();
                    } else {
                        // The certificate is not trusted
                        handler.cancel();
					}

				} else {
                    // The certificate is not trusted
                    handler.cancel();
                }
			}
		}).start();
	}

	/**
	 * Returning null lets the WebView load the URL itself. Embedded connections are never
	 * intercepted. On a remote connection, only file URLs under the cache root are served. The
	 * file is downloaded from the VM on every request, and the calling thread blocks until the
	 * transfer ends.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
        Log.v("public WebResourceResponse shouldInterceptRequest(view='", view, "', url='", url, "')");
		if(getActivity().getDvmConnection() instanceof EmbeddedDvmConnection) {
			return null;
		}
		if(url.startsWith("file://")) {
            final GeneroAndroidClientActivity activity = mWebComponentNode.getApplication().getActivity();
			// The one-element array lets the anonymous listeners set the flag. The lock guards the
			// flag, and the waiter re-checks it in a loop.
			final Object lock = new Object();
			final boolean[] transferDone = new boolean[1];
            final String cacheWebComponentRootPath = Path.getPrivateWebComponentCachePath(activity, activity.getDvmConnection().getId());
            String webComponentRootPath = "file://" + cacheWebComponentRootPath;
			if(url.startsWith(webComponentRootPath)) {
                final String relativeFilePath = url.substring(webComponentRootPath.length() + 1);
                final String directLocalFilePath = relativeFilePath.startsWith(mFoundWebComponentPath) ? relativeFilePath.substring(mFoundWebComponentPath.length()) : relativeFilePath;
                File cacheWebComponentRootDirectory = new File(cacheWebComponentRootPath);
                // Both candidate paths must resolve inside the cache root. Otherwise the request
                // is left to the WebView and nothing is downloaded.
                if (!isInsideDirectory(cacheWebComponentRootDirectory, relativeFilePath)
                        || !isInsideDirectory(cacheWebComponentRootDirectory, directLocalFilePath)) {
                    Log.e("Web component item '", url, "' is outside of '", cacheWebComponentRootPath, "'");
                    return null;
                }
                final OnTransferEndedListener directTransferEndedListener = new OnTransferEndedListener() {

                    @Override
                    public void onTransferEnded(FileTransfer fileTransfer, Status status) {
                        Log.v("public void onTransferEnded(fileTransfer='", fileTransfer, "', status='", status, "')");
                        Log.d("Transfer ended: ", fileTransfer.getRequestedFileName(), "  ", status);
                        synchronized (lock){
                            transferDone[0] = true;
                            lock.notifyAll();
                        }
                    }
                };

                Log.i("Downloading ", relativeFilePath, " in " , cacheWebComponentRootPath);
                        // The first transfer asks for the full relative path. If it fails and a
                        // prefix is known, a second transfer asks for the stripped path, and its
                        // listener signals completion whatever its status. A success, or a failure
                        // with no prefix, signals at once.
                        activity.getDvmConnection().newFileTransferRequest(relativeFilePath, "", cacheWebComponentRootPath, false, 
                        new OnTransferEndedListener() {
                            
                            @Override
                            public void onTransferEnded(FileTransfer fileTransfer, Status status) {
                            Log.v("public void onTransferEnded(fileTransfer='", fileTransfer, "', status='", status, "')");
                                Log.d("Transfer ended: ", fileTransfer.getRequestedFileName(), "  ", status);
                                if(status != Status.OK && !mFoundWebComponentPath.isEmpty()) {
                                    Log.i("Downloading ", directLocalFilePath, " in " , cacheWebComponentRootPath);
                                    activity.getDvmConnection().newFileTransferRequest(directLocalFilePath, "", cacheWebComponentRootPath, false, directTransferEndedListener);                                    
                                }
                                else {
                                    synchronized (lock){
                                        transferDone[0] = true;
                                        lock.notifyAll();
                                    }
                                }
							}
						});
                // Blocks the WebView's request thread until a listener sets the flag. An
                // interruption abandons the request and returns null.
                try {
                    synchronized (lock){
                        while (!transferDone[0]) {
                            lock.wait();
                        }
                    }
                }
                catch(InterruptedException ie) {
                    Log.e("Lock interrupted while loading the web component item '", url, "'", ie);
                    return null;
                }

                // Serves the full relative path if that file exists, and otherwise the stripped
                // path. The MIME type comes from the file name and the encoding is an empty
                // string. When neither file exists, null is returned.
                File file = new File(cacheWebComponentRootPath, relativeFilePath);
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    return new WebResourceResponse(NetHelper.getMimeTypeFromUrl(file.getName()), "", fileInputStream);
                } catch (FileNotFoundException fileNotFoundException) {
                    file = new File(cacheWebComponentRootPath, directLocalFilePath);
                    try{
                        FileInputStream fileInputStream = new FileInputStream(file);
                        return new WebResourceResponse(NetHelper.getMimeTypeFromUrl(file.getName()), "", fileInputStream);
                    } catch (FileNotFoundException e) {
                        Log.e("Unable to open the downloaded web component item '", file.getAbsolutePath(), "'", e);
                    }

                    return null;
                }
            }
		}
		
		return null;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before the comparison. The prefix
	 * carries a trailing separator so that /c/wc2 does not count as inside /c/wc. Example: "../x"
	 * resolves to /c/x, which is outside. An empty relative path resolves to the base itself,
	 * which lacks the separator, so the result is false. An IOException also gives false.
	 */
	private static boolean isInsideDirectory(File baseDirectory, String relativePath) {
		try {
			String basePath = baseDirectory.getCanonicalPath();
			String filePath = new File(baseDirectory, relativePath).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException ioException) {
			return false;
		}
	}

	/**
	 * Components receive ON_FOCUS with "true" when their node gains focus. Simple pages receive
	 * nothing.
	 */
	@Override
	public void onFocused(AbstractNode abstractNode) {
        Log.v("public void onFocused(node='", abstractNode, "')");
        if (!mWebComponentNode.isSimpleWebPage()) {
		    registerJavascriptCall(new JavascriptCall(JavascriptCallType.ON_FOCUS, Boolean.toString(true)));
        }
	}

	@Override
	public int getGridExtraWidth() {
		// WebComponents don't have any extra widths.
		return 0;
	}

	@Override
	public int getGridExtraHeight() {
		// WebComponents don't have any extra heights.
		return 0;
	}
	
}
