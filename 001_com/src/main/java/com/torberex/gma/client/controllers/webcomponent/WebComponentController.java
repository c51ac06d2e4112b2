/*
 * Drives an Android WebView for a web component node, either as a plain page whose URL is the node
 * value or as a gICAPI component that talks to page JavaScript through queued calls. Node
 * attribute changes arrive through onSetAttribute and change the view, load a page or queue a
 * JavaScript call. onSetAttributes then sends a single state-change call for the batch. WebView
 * callbacks (page finished, SSL error, resource requests) mark the view ready, start the queued
 * calls and serve cached files. A flush-data call locks user events until its JavaScript return
 * unlocks them, so only one flush is in flight.
 */
package com.torberex.gma.client.controllers.webcomponent;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.cache.AbstractCacheManager;
import com.torberex.gma.client.controllers.IDecorationController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.PropertyDictNode;
import com.torberex.gma.client.model.WebComponentNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.ssl.FX509TrustManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.webview.GIcapiWebViewInterface;
import com.torberex.gma.client.widgets.webview.GIcapiWebViewInterface17;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.core.helpers.StringHelper;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.EmbeddedDvmConnection;
import com.torberex.gma.vm.connection.RemoteDvmConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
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

public class WebComponentController extends AbstractWebComponentController
		implements IDecorationController {

	private final IValueContainerNode mContainerNode;
	private final IValueNode mValueNode;

	/**
	 * Set by ACTIVE and DIALOG_TYPE so that onSetAttributes sends one ON_STATE_CHANGED call after
	 * the whole batch rather than one per attribute.
	 */
	private boolean mShouldProcessStateChanged;

	private String mValueBuffer = "";

	public WebComponentController(WebComponentNode webComponentNode,
			IValueContainerNode valueContainerNode, IValueNode valueNode) {
		super(webComponentNode, valueContainerNode, valueNode);
		Log.v("public WebComponentController(webComponentNode='", webComponentNode,
				"', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");
		
		mValueNode = valueNode;
		mContainerNode = valueContainerNode;

		// Any change to this node's children, such as its property dictionary, makes the
		// properties be sent again to the page.
		webComponentNode.registerForChildrenChanges(new AbstractNode.OnChildrenChangedCallback() {
			@Override
			public void onChanged() {
				Log.v("public void onChanged()");
				processProperties();
			}
		});
	}

	@Override
	public final void onSetAttribute(IAttributeNode attributeNode, AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

		switch (attributeType) {
			case ACTIVE:
				getWebView().setEnabled(mContainerNode.isAuiActive());
				mShouldProcessStateChanged = true;
				break;
			case HIDDEN:
				getWebView().setVisibility(mContainerNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE ?
						View.VISIBLE : View.GONE);
				break;
			case VALUE:
				String auiValue = mValueNode.getAuiValue();

				if (getNode().isSimpleWebPage()) {
					// support fgl relative URI for embedded mode, download file from the VM otherwise
					if(auiValue.startsWith("file://") && !auiValue.startsWith("file:///")) {
						AbstractDvmConnection dvmConnection = getActivity().getDvmConnection();
		        		String resourcePath = auiValue.substring(7); // remove "file://"

		        		if (dvmConnection instanceof EmbeddedDvmConnection) {
		        			EmbeddedDvmConnection embeddedDvmConnection = (EmbeddedDvmConnection)dvmConnection;
		        			String applicationRootDir = embeddedDvmConnection.getFGLServer().getApplicationSettings().getApplicationDirectory();
		        			auiValue = "file://" + applicationRootDir + File.separatorChar + resourcePath;
		        		} else {
		        			// In remote mode the file must come from the VM first; break skips the
		        			// direct load below, and the buffer still records the value that was
		        			// requested.
		        			loadHtmlFileFromCacheOrDoFileTransfer(resourcePath);
		        			mValueBuffer = auiValue;
		        			break;
		        		}
					}
					
					String currentUrl = getWebView().getUrl();
					// Loading the same URL again would reload the page and lose its state, so it
					// is skipped.
					if (currentUrl != null && currentUrl.equals(auiValue)) {
						Log.d("[CLIENT][CONTROLLER] SimpleWebPage: avoid to reload the page: " + auiValue);
					} else {
						loadUrlOrRestoreState(auiValue);
					}
				} else if (mValueNode.hasAuiValue()) {
					// For a gICAPI component the value goes to the page's JavaScript as a
					// double-quoted, escaped string rather than being loaded as a URL.
					registerGICAPIJavascriptCall(new JavascriptGICAPICall(
							JavascriptGICAPICallType.ON_DATA, "\"" + StringHelper.escape(mValueNode.getAuiValue()) + "\""));
				}

				mValueBuffer = auiValue;
				break;
			case NO_ENTRY:
				getWebView().setActivated(mContainerNode.isAuiNoEntry());
				break;
			case DIALOG_TYPE:
				getWebView().setFocusableInTouchMode(
						mContainerNode.getAuiDialogType() == AbstractNode.DialogType.NONE ? false : true);
				mShouldProcessStateChanged = true;
				break;
			case COMPONENT_TYPE:
				// The bridge is added before the page loads, so the component's script can reach
				// the "gICAPI" object from its first run.
				updateIcApiBridge();
				// A remote VM's files are not on this device, so they are taken from the cache or
				// transferred; otherwise the URI found for the component is loaded directly.
				if (getActivity().getDvmConnection() instanceof RemoteDvmConnection) {
					loadComponentTypeFromCacheOrDoFileTransfer();
				} else {
					String webComponentUri = getNode().findWebComponentUri();
					if (webComponentUri != null) {
						loadUrlOrRestoreState(webComponentUri);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onSetAttributes(List<AbstractNode.AttributeType> attributes) {
		super.onSetAttributes(attributes);
		Log.v("public void onSetAttributes(attributes='", attributes, "')");

		// The flag is cleared only after the call is queued; on a JSONException it stays set and
		// the next batch tries again.
		if (mShouldProcessStateChanged) {
			try {
				processStateChanged(mContainerNode.isAuiActive(),
						mContainerNode.getAuiDialogType());
				mShouldProcessStateChanged = false;
			} catch (JSONException e) {
				Log.e("[CLIENT][CONTROLLER] Unable to process state changed call: ", e);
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
	
	@Override
	public void sendValueAndCursorsIfModified() {
		Log.v("public void sendValueAndCursorsIfModified()");
		callOnFlushData();
		sendValueAndCursorIfModified(getWidgetValue());
		triggerDialogTouched();
	}

	/**
	 * Registers the gICAPI javascript bridge on the web view
	 */
	private void updateIcApiBridge() {
		Log.v("private void updateIcApiBridge()");
		// From API level 17 the platform exposes only methods annotated with @JavascriptInterface
		// to JavaScript, so the interface class is picked by SDK level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWebView().addJavascriptInterface(new GIcapiWebViewInterface17(mContainerNode, this), "gICAPI");
		} else {
			getWebView().addJavascriptInterface(new GIcapiWebViewInterface(mContainerNode, this), "gICAPI");
		}
	}

	private void callOnFlushData() {
		Log.v("private void callOnFlushData()");
 		final Application application = getApplication();
 		// The lock check keeps a second flush from being queued while one is pending. Plain web
 		// pages have no gICAPI script, and before the page is ready no call can run.
 		if (application != null && !application.isUserEventsLockedByWebComponent() && !getNode().isSimpleWebPage() && isWebViewReady()) {
            application.getDvmInputHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The lock is released in onGICAPICallReturn when the ON_FLUSH_DATA call
                    // returns.
                    application.lockUserEventsFromWebComponent();
                    
        			registerGICAPIJavascriptCall(new JavascriptGICAPICall(JavascriptGICAPICallType.ON_FLUSH_DATA));
                }
            });
		}
	}

	@Override
	public void sendData(String data) {
		Log.v("public void sendData(data='", data, "')");
		sendValue(data);
	}

	@Override
	protected final IValueNode getValueNode() {
		return mValueNode;
	}

	@Override
	public void sendFocus() {
		Log.v("public void sendFocus()");

		// Fires the configure event only when the container does not already have focus, which
		// avoids a redundant request.
		if (!mContainerNode.isFocused()) {
			new ConfigureEvent(mContainerNode).fire();
		}
	}

	@Override
	public void sendAction(String actionName) {
		Log.v("public void sendAction(actionName='", actionName, "')");
		// The page's pending data is flushed before the action so the VM sees the latest value.
		callOnFlushData();

		IMenuActionNode actionNode =
				mContainerNode.getAncestor(WindowNode.class).getActionNode(actionName);
		if (actionNode == null) {
					Log.e("[CLIENT][CONTROLLER] No action available with name '" + actionName + "'");
		} else {
			new ActionEvent(actionNode).from(mContainerNode).fire();
		}
	}

	/**
	 * Sends DIALOG_TOUCHED event to the VM
	 */
	private void triggerDialogTouched() {
		Log.v("private void triggerDialogTouched()");
		// A null result means the dialog has no DIALOG_TOUCHED action, and then no event is sent.
		ActionNode dialogTouchedNode = getDialogTouchedNode((AbstractNode) mContainerNode);
		if (dialogTouchedNode != null) {
			new ActionEvent(dialogTouchedNode).from(mContainerNode).fire();
		}
	}

	private String getValueBuffer() {
		return mValueBuffer;
	}

	@Override
	public void registerDialogTouchedListener() {
		Log.v("public void registerDialogTouchedListener()");
	}

	/**
	 * String properties, if any, are sent to the web component. Encode quotes and backslashes as
	 * appropriate to avoid errors in JavaScript.
	 */
	private void processProperties() {
		Log.v("private void processProperties()");
		PropertyDictNode propertyDictNode = getNode().getFirstChild(PropertyDictNode.class);
		
		if (propertyDictNode != null && !getNode().isSimpleWebPage()) {
			JSONStringer json = new JSONStringer();

			try {
				propertyDictNode.serializeProperties(true, json);
				String bufferedJsonProperties = json.toString();
				StringBuilder escapedProperties = new StringBuilder();

				// The JSON ends up inside a single-quoted JavaScript string, so double quotes,
				// backslashes and single quotes are escaped. For example {"a":"x"} becomes
				// {\"a\":\"x\"}.
				for (int i = 0; i < bufferedJsonProperties.length(); ++i) {
					char c = bufferedJsonProperties.charAt(i);

					switch (c) {
						case '"':
							escapedProperties.append("\\\"");
							break;
						case '\\':
							escapedProperties.append("\\\\");
							break;
						case '\'':
							escapedProperties.append("\\'");
							break;
						default:
							escapedProperties.append(c);
							break;
					}
				}

				registerGICAPIJavascriptCall(new JavascriptGICAPICall(JavascriptGICAPICallType.ON_PROPERTY, "'" + escapedProperties + "'"));
			} catch (JSONException e) {
				Log.e("[CLIENT][CONTROLLER] Unable to convert the WebComponent properties to JSON", e);
			}
		}
	}

	/**
	 * Called when the state of the web component should be notified to the embedded javascript
	 * 
	 * @param isActive whether the web component is active
	 * @param dialogType the current dialog type
	 * @throws JSONException
	 */
	private void processStateChanged(boolean isActive, AbstractNode.DialogType dialogType)
			throws JSONException {
		Log.v("private void processStateChanged(active='", isActive, "', dialogType='", dialogType, "')");
		JSONObject jsonParameter = new JSONObject();
		// Produces a payload like {"active":1,"dialogType":...}, with the boolean as 1 or 0. It is
		// then escaped and wrapped in double quotes as a JavaScript string argument.
		jsonParameter.put("active", isActive ? 1 : 0);
		jsonParameter.put("dialogType", dialogType.getDvmName());
		registerGICAPIJavascriptCall(
				new JavascriptGICAPICall(JavascriptGICAPICallType.ON_STATE_CHANGED, "\""
						+ StringHelper.escape(jsonParameter.toString()) + "\""));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v("public void onSaveInstanceState(bundle='", outState, "')");
		// state bundle has to be saved deeper
		final Bundle bundle = new Bundle();
		getWebView().saveState(bundle);
		outState.putBundle("WEB_VIEW_STATE", bundle);
	}

	@Override
	public void onGICAPICallReturn(String errorMessage, String returnValue) {
		Log.v("public void onGICAPICallReturn(errorMessage='", errorMessage, "'), returnValue='", returnValue, "')");
		switch (getCurrentJavascriptGICAPICall().mJavascriptGICAPICallType) {
			case ON_IC_HOST_READY:
				// A failing onICHostReady means the page cannot host the component, so the
				// application is closed with an error. The early return skips the base class
				// handling.
				if (errorMessage != null) {
                    Log.d("[CLIENT][CONTROLLER] Close the application which embeds a web component because onICHostReady function isn't present");
                    getNode()
                            .getApplication()
                            .raiseError(
                                    getActivity()
                                            .getString(
                                                    R.string.application_has_been_closed_because,
                                                    getActivity().getString(
                                                            R.string.webcomponent_javascript_raised_an_issue,
                                                            returnValue + " - " + errorMessage)));
					return;
				}
				break;
			case ON_FLUSH_DATA:
				// Releases the lock taken in callOnFlushData; falling into default has no further
				// effect.
				getNode().getApplication().unlockUserEventsFromWebComponent();
			default:
				break;
		}

		super.onGICAPICallReturn(errorMessage, returnValue);
	}

	@Override
	public void onPageFinished(WebView view, final String url) {
		Log.v("public void onPageFinished(view='", view, "', url='", url, "')");
	    
		// Only the first page finish marks the view ready and starts the queue; later page loads
		// skip this.
		if (!isWebViewReady()) {
			setWebViewIsReady();
			
			if(!getNode().isSimpleWebPage()) {
				// onICHostReady is put at the front so it runs before any gICAPI call queued while
				// the page was loading.
				getJavascriptGICAPICalls().addFirst(
						new JavascriptGICAPICall(JavascriptGICAPICallType.ON_IC_HOST_READY, "1.0"));
				sendNextGICAPICall();
			}
			sendNextCall();
		}
		
		// Re-layout the web view shortly after the page has finished loading
        getWebView().postDelayed(new Runnable() {
            public void run() {
                getWebView().requestLayout();
                // After a plain web page finishes loading, its URL is reported to the VM as the
                // new value, so navigation inside the page updates the field.
                if (getNode().isSimpleWebPage() && mContainerNode != null) {
                    sendValueAndCursorIfModified(url);
                    Log.d("[CLIENT][CONTROLLER] SimpleWebPage: New url reported to the VM: " + url);
                }
                triggerDialogTouched();
                Log.d("[CLIENT][CONTROLLER] SimpleWebPage: DialogTouched fired!");
            }
        }, 100);
	}
	
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
		Log.v("public void onReceivedSslError(view='", view, "', handler='", handler, "', error='", error, "')");
		
		// The check runs on a new thread instead of the thread that delivered the callback. Every
		// path ends in either handler.proceed() or handler.cancel().
		Thread thread = new Thread(new Runnable() {            
		    @Override
            public void run() {
		    	FX509TrustManager trustManager = null;
		    	// A one-element array lets the anonymous callback record a NO answer, since a
		    	// local variable captured there must stay unchanged.
		    	final boolean[] refused = {false};
		    	
		    	try {
					trustManager = new FX509TrustManager(getActivity(), new URL(error.getUrl()),
							getActivity().getDvmConnection().getAllowedCertificates(), new FX509TrustManager.OnResponseCallback() {
						@Override
						public void onResponse(X509Certificate[] certificateChain, FX509TrustManager.Response response) {
							Log.v("public void onResponse(certificateChain='", certificateChain, "', response='", response, "')");
							switch (response) {
								case NO:
									refused[0] = true;
									break;
								default:
									break;
							}
						}
					});
				} catch (NoSuchAlgorithmException | MalformedURLException | KeyStoreException e) {
					Log.e(e);
					trustManager = null;
				}

				if (trustManager != null) {
					X509Certificate x509CertificateToValidate = null;

					// The certificate is rebuilt from the encoded bytes that
					// SslCertificate.saveState stores under "x509-certificate"; if they are
					// missing or cannot be parsed, the request is cancelled.
					final Bundle certificateBundle = SslCertificate.saveState(error.getCertificate());
			    	byte[] x509CertificateByte = certificateBundle.getByteArray("x509-certificate");

					if (x509CertificateByte != null) {
						try {
							x509CertificateToValidate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream( x509CertificateByte ));
						} catch (CertificateException e) {
						}
					}

					if (x509CertificateToValidate != null) {
						try {
							// An exception from the trust manager cancels the load. If no
							// exception is thrown, a NO answer recorded by the callback still
							// cancels, and only otherwise does the load proceed.
							trustManager.checkServerTrusted(new X509Certificate[] { x509CertificateToValidate }, x509CertificateToValidate.getType());
						} catch (CertificateException e) {
							handler.cancel();
							return;
						}
						// The user refused the certificate
						if (refused[0]) {
							handler.cancel();
							return;
						}

						handler.proceed();
					} else {
						handler.cancel();
					}
				} else {
					handler.cancel();
				}
		    }
		});
		
        thread.start();
    }

	/**
	 * @param view the WebView that is initiating the callback
	 * @param url the url to be loaded
	 * @return A WebResourceResponse whose stream contains the file associated with $url.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		Log.v("public WebResourceResponse shouldInterceptRequest(view='", view, "', url='", url, "')");
		AbstractDvmConnection dvmConnection = getActivity().getDvmConnection();
		// In embedded mode the files are on local disk, and returning null lets the WebView load
		// them itself.
		if (dvmConnection instanceof EmbeddedDvmConnection) {
			return null;
		}

		String privateFglCachePath =  "file://" + Path.getPrivateFglResourcesCachePath(getActivity());
		// Only file URLs under the private resources cache are intercepted; every other request is
		// loaded by the WebView.
		if (!url.startsWith("file://") || !url.startsWith(privateFglCachePath)) {
			return null;
		}
		
		WebResourceResponse resourceResponse = null;
		InputStream inputStream = null;

		File fileToLoad = new File(url.substring(7)); // Strip out "file://"
		if (fileToLoad.exists()) {
			try {
				inputStream = new FileInputStream(fileToLoad);
			} catch (FileNotFoundException e) {
				Log.e("[CLIENT][CONTROLLER] ", e.getMessage());
				inputStream = null;
			}
		} else {
			String resourcePath = url.substring(privateFglCachePath.length() + 1);
			AbstractCacheManager resourceCacheManager = getApplication().getResourcesCacheManager();

			AbstractCacheManager.Response cacheManagerResponse = resourceCacheManager.askForResource(
					dvmConnection, getFoundWebComponentPath() + resourcePath);

			if (cacheManagerResponse.isOK()) {
				inputStream = cacheManagerResponse.getInputStream();
			} else {
				cacheManagerResponse = resourceCacheManager.askForResource(
						dvmConnection, resourcePath);

				if (cacheManagerResponse.isOK()) {
					inputStream = cacheManagerResponse.getInputStream();
				} else {
					inputStream = null;
				}
			}
		}

		if (inputStream != null) {
			Log.d("[CLIENT][CONTROLLER] Load stream from url : ", url);

			String mimeType = NetHelper.getMimeTypeFromUrl(url);

			if (mimeType == null) {
				// Unknown extensions are served as HTML.
				mimeType = "text/html"; // we are loading a file ...
			}

			resourceResponse = new WebResourceResponse(mimeType, null, inputStream);
		} else {
			Log.e("[CLIENT][CONTROLLER] Failed to load ", url);
		}

		return resourceResponse;
	}

	@Override
	public void onFocusedChanged(boolean hasFocus) {
		super.onFocusedChanged(hasFocus);
		Log.v("public void onFocusedChanged(polarity='", hasFocus, "')");
		// Focus changes go to the page only for gICAPI components whose page is ready; plain pages
		// get nothing.
		if (!getNode().isSimpleWebPage() && isWebViewReady()) {
			registerGICAPIJavascriptCall(
					new JavascriptGICAPICall(JavascriptGICAPICallType.ON_FOCUS, Boolean.toString(hasFocus)));
		}
	}
}
