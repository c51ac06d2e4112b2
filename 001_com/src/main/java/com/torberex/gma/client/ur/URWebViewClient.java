/*
 * Routes every request made by the UR WebView, serving it from a bundled asset, a local file, one
 * of three cache managers or the on-disk runtime folder. The choice depends on the DVM connection
 * type, the rendering connection type and whether the URL starts with the resource prefix or the
 * application base URI. The connection and caches are captured once at construction, while the
 * settings are reread on each request. After every page load, a script tag for the native bridge
 * is injected, and its request is answered from the bundled asset.
 */
package com.torberex.gma.client.ur;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.cache.AbstractCacheManager;
import com.torberex.gma.client.cache.FglResourcesCacheManager;
import com.torberex.gma.client.cache.HTTPResourcesCacheManager;
import com.torberex.gma.client.ur.exceptions.BootstrapException;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.core.helpers.UriHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;
import com.torberex.gma.vm.connection.RemoteDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Callbacks for events that affect rendering.
 */
public class URWebViewClient extends WebViewClient {
    /**
     * Matched anywhere in the decoded URL: the injected script requests it by a relative name, so
     * its full URL depends on the page's own address.
     */
    private static final String UR_NATIVEBRIDGE_NAME = "gbc.nativebridge.js";

    private final URApplication mURApplication;
    private final AbstractDvmConnection mDvmConnection;
    private final AbstractCacheManager mResourcesCacheManager;
    private final HTTPResourcesCacheManager mHTTPResourcesCacheManager;
    private final FglResourcesCacheManager mFGLResourcesCacheManager;
    private static final String ASSET_UR_NATIVEBRIDGE = "ur/overrides/" + UR_NATIVEBRIDGE_NAME;
    private final static String CHARSET = "UTF-8";

    private final static String JS_MIME_TYPE = "text/javascript";

    /**
     * Must be created once the activity has a current application; otherwise a BootstrapException
     * is thrown and no client exists.
     */
    URWebViewClient(URApplication app) throws BootstrapException {
        mURApplication = app;
        mDvmConnection = mURApplication.getActivity().getDvmConnection();
        Application application = mURApplication.getActivity().getCurrentApplication();

        if (application == null) {
            throw new BootstrapException("No application instance found");
        }

        mResourcesCacheManager = application.getResourcesCacheManager();
        mHTTPResourcesCacheManager = application.getHTTPResourcesCacheManager();
        // Unlike the other two caches, this one comes from the ConnectivityService singleton; it
        // is used only for remote connections in the default rendering mode.
        mFGLResourcesCacheManager = ConnectivityService.getInstance().getFglResourcesCacheManager();

        Log.d("[CLIENT][UR] Created UR web view client");
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v("public void onPageStarted(webView='", view, "', url='", url, "', favicon='", favicon, "')");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v("public void onPageFinished(webView='", view, "', url='", url, "')");

        Log.d("[CLIENT][UR] Page has finished loading");

        // Runs after every finished load, including reloads, so each page gets its own bridge
        // script tag.
        injectURNativeBridge(view);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Log.v("public WebResourceResponse shouldInterceptRequest(webView='", view, "', request='", request, "')");

        String urlString = request.getUrl().toString();
        try {
            // Decoding lets prefixes and file names match percent-encoded URLs, so "a%20b.png"
            // becomes "a b.png"; if decoding fails, as with a stray '%', the raw string is kept.
            urlString = URLDecoder.decode(urlString, CHARSET);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }

        Log.d("[CLIENT][UR] Intercepted request : ", urlString);

        // Handle request to UR native bridge file
        if (urlString.contains(UR_NATIVEBRIDGE_NAME)) {
            try {
                return new WebResourceResponse(JS_MIME_TYPE, CHARSET,
                        mURApplication.getActivity().getAssets().open(ASSET_UR_NATIVEBRIDGE));
            } catch (IOException e) {
                Log.d("[CLIENT][UR] Something went wrong when loading gbc native bridge file: ", e);
            }
        }

        Uri applicationBaseUri = mURApplication.getSettings().getApplicationBaseUri();
        String applicationBaseUriString = applicationBaseUri.toString();

        String relativePath;

        // When the connection is closed, every request except the native bridge returns null.
        if (!mDvmConnection.isClosed()) {
            String filePath;
            AbstractCacheManager.Response response;

            if (mDvmConnection instanceof StreamDvmConnection) {
                Uri resourcePrefix = mURApplication.getSettings().getResourcePrefixFromBaseUri(applicationBaseUri);
                if (urlString.startsWith(resourcePrefix.toString())) {
                ///<     Fetch the requested resource from the filesystem or the cache
                    relativePath = urlString.substring(resourcePrefix.toString().length() + 1);

                    InputStream stream = null;
                    String[] missingPaths = {};

                    try {
                        // Local files are tried first; a null stream or FileNotFoundException
                        // falls back to the resource cache.
                        stream = UriHelper.getInputStreamFromPath(mDvmConnection.getActivity(), relativePath, missingPaths);
                    } catch (FileNotFoundException e) {
                        Log.e(e);
                    }
                    if (stream == null) {
                        Log.d("[CLIENT][UR] Asking for file transfer for ", relativePath);
                        response = mResourcesCacheManager.askForResource(mDvmConnection, relativePath);

                        if (response.isOK()) {
                            stream = response.getInputStream();
                        } else {
                            // For web components, three further names are tried in turn.
                            // "webcomponents/x/sub/chart.js" tries "chart.js", then
                            // "webcomponents/chart.js", then "webcomponents/chart/chart.js".
                            if (relativePath.startsWith("webcomponents")) {
                                Log.d("[CLIENT][UR] Asking cache for webcomponent resources ", relativePath);
                                String fileName = relativePath.substring(relativePath.lastIndexOf("/") + 1);
                                response = mResourcesCacheManager.askForResource(mDvmConnection, fileName);
                                if (response.isOK()) {
                                    stream = response.getInputStream();
                                } else {
                                    String tmpPath = "webcomponents/" + fileName;
                                    response = mResourcesCacheManager.askForResource(mDvmConnection, tmpPath);
                                    if (response.isOK()) {
                                        stream = response.getInputStream();
                                    } else {
                                        // A name without a dot is used whole for the folder, so
                                        // "widget" becomes "webcomponents/widget/widget".
                                        tmpPath = "webcomponents/" + (fileName.lastIndexOf(".") >= 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName) + "/" + fileName;
                                        response = mResourcesCacheManager.askForResource(mDvmConnection, tmpPath);
                                        if (response.isOK()) {
                                            stream = response.getInputStream();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (stream != null) {
                        Log.d("[CLIENT][UR] Load stream from name : ", relativePath);
                        // Passes a null encoding, unlike the UTF-8 used by the other responses
                        // here.
                        return new WebResourceResponse(NetHelper.getMimeTypeFromUrl(urlString), null, stream);
                    } else {
                        // Nothing is returned here, so the method ends with null and the WebView
                        // handles the URL itself.
                        Log.e("[CLIENT][UR] Failed to load ", relativePath);
                    }

                } else if (urlString.startsWith(applicationBaseUriString)) {
                ///<     Fetch the requested resource from the current connection
                    switch (mURApplication.getSettings().getRenderingConnectionType()) {
                        case HTTP:
                            try {
                                response = mHTTPResourcesCacheManager.askForResource(mDvmConnection, mURApplication.getSettings().translateToRenderingUrl(urlString));
                                if (response.isOK()) {
                                    return new WebResourceResponse(NetHelper.getMimeTypeFromUrl(urlString), CHARSET, response.getInputStream());
                                }
                            } catch (Exception e) {
                                Log.d("[CLIENT][UR] Something went wrong when fetching UR bundle resource: " + e);
                            }
                            break;
                        default:
                            if (mDvmConnection instanceof RemoteDvmConnection) {
                                try {
                                    filePath = mURApplication.getSettings().translateToRenderingUrl(urlString).replaceFirst("(\\?.*$)", "");
                                    response = mFGLResourcesCacheManager.askForResource(mDvmConnection, filePath);
                                    if (response.isOK()) {
                                        return new WebResourceResponse(NetHelper.getMimeTypeFromUrl(urlString), CHARSET, response.getInputStream());
                                    }
                                } catch (Exception e) {
                                    Log.d("[CLIENT][UR] Something went wrong when fetching UR bundle resource: " + e);
                                }
                            } else {
                                try {
                                    // Other stream connections read the runtime straight from
                                    // disk; a missing or out-of-folder file ends in null.
                                    return loadURRuntime(urlString);
                                } catch (FileNotFoundException e) {
                                    Log.d("[CLIENT][UR] Something went wrong when fetching UR bundle resource: " + e);
                                }
                            }
                            break;
                    }
                }
            } else if (mDvmConnection instanceof HttpDvmConnection) {
                Uri resourcePrefix = mURApplication.getSettings().getResourcePrefixFromBaseUri(applicationBaseUri);
                if (urlString.startsWith(resourcePrefix.toString())) {
                ///<     Fetch the requested resource from the connection source
                    relativePath = urlString.substring(resourcePrefix.toString().length() + 1);

                    InputStream xmlConfigInputStream = null;
                    String[] missingPaths = {};

                    try {
                        xmlConfigInputStream = UriHelper.getInputStreamFromPath(mDvmConnection.getActivity(), relativePath, missingPaths);
                    } catch (FileNotFoundException e) {
                        Log.e(e);
                    }

                    if (xmlConfigInputStream != null) {
                        Log.d("[CLIENT][UR] Load stream from name : ", relativePath);
                        return new WebResourceResponse(NetHelper.getMimeTypeFromUrl(urlString), null, xmlConfigInputStream);
                    } else {
                        Log.e("[CLIENT][UR] Failed to load ", relativePath);
                    }
                }

                if (urlString.startsWith(applicationBaseUriString)) {
                    // Only application-base URLs in HTTP rendering mode are translated; every
                    // other URL, external ones included, goes to the HTTP cache as it is.
                    if (mURApplication.getSettings().getRenderingConnectionType() == URRuntimeConnectionType.HTTP) {
                        urlString = mURApplication.getSettings().translateToRenderingUrl(urlString);
                    }
                }
                try {
                    response = mHTTPResourcesCacheManager.askForResource(mDvmConnection, urlString);
                    if (response.isOK()) {
                        // The MIME type is taken from the possibly translated URL, since urlString
                        // was reassigned above.
                        return new WebResourceResponse(NetHelper.getMimeTypeFromUrl(urlString), CHARSET, response.getInputStream());
                    }
                } catch (Exception e) {
                    Log.d("[CLIENT][UR] Something went wrong when fetching UR bundle resource: " + e);
                }
            }
        }
        // A null return lets the WebView perform the request itself.
        return null;
    }

    /**
     * The relative src is resolved against the current page URL, which is why the interceptor
     * matches the bridge name with contains rather than a full URL.
     */
    private void injectURNativeBridge(WebView webView) {
        Log.v("private void injectURNativeBridge(webView='", webView, "')");

        //Inject UR native Js bridge into page
        String cmd = "javascript:" +
                "(" +
                "function() {" +
                "var headParent = document.getElementsByTagName('head').item(0);" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                "script.src = 'gbc.nativebridge.js';" +
                "headParent.appendChild(script);" +
                "}" +
                ")()";

        Log.d("[CLIENT][UR] Injected native bridge file");
        // A javascript: URL runs the function in the page now loaded instead of navigating away
        // from it.
        webView.loadUrl(cmd);
    }

    private WebResourceResponse loadURRuntime(String url) throws FileNotFoundException {
        Log.v("private WebResourceResponse loadURRuntime(requestedUrl='", url, "')");

        String filePath = mURApplication.getSettings().translateToRenderingUrl(url).replaceFirst("(\\?.*$)", "");
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        }

        File file = new File(filePath);

        // Both checks throw the same exception, which the caller logs before the request ends with
        // null.
        if (!isInsideRuntimeFolder(file) || !file.exists()) {
            throw new FileNotFoundException("[UR] No UR runtime resource found for " + url);
        }

        Log.d("[CLIENT][UR] Loaded UR resource at ", file.getAbsolutePath());
        // The open FileInputStream is handed to the WebView, which reads from it.
        return new WebResourceResponse(NetHelper.getMimeTypeFromUrl(url), CHARSET, new FileInputStream(file));
    }

    private boolean isInsideRuntimeFolder(File file) {
        URSettings settings = mURApplication.getSettings();
        String basePath = settings.translateToRenderingUrl(settings.getApplicationBaseUri().toString() + "/");
        if (basePath.startsWith("file://")) {
            basePath = basePath.substring(7);
        }
        try {
            // Canonical paths resolve ".." and symbolic links, so /data/ur/../secret becomes
            // /data/secret and fails the check.
            String base = new File(basePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/ur2/x from matching the base
            // /data/ur.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            // An unresolvable path counts as outside the folder, so the file is refused.
            return false;
        }
    }
}
