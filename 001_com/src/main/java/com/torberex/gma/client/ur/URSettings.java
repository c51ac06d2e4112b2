package com.torberex.gma.client.ur;

import android.net.Uri;

import com.torberex.gma.core.android.Log;

/**
 * Helper class for storing and managing aspects of the execution environment
 */
public class URSettings {
    //application base uri
    private Uri mApplicationBaseUri = Uri.parse("http://localhost");
    //rendering base uri
    private String mRenderingBaseUrl = "gbc://";
    /**
     * Stays DEFAULT until setRenderingConnectionType is called, which sends non-remote stream
     * connections to the local runtime loader.
     */
    private URRuntimeConnectionType mRenderingConnectionType = URRuntimeConnectionType.DEFAULT;

    // ==========================================================================
    // S E T T E R S
    // ==============

    /**
     * @param uri application base uri.
     */
    void setApplicationURBaseUri(String uri) {
        if (uri == null) {
            Log.w("uri is null, that means no HTTP url has been configured");
            return;
        }

        mApplicationBaseUri = Uri.parse(uri);

        // Drop the port when it is the default one for the scheme
        if ((mApplicationBaseUri.getPort() == 443 && mApplicationBaseUri.getScheme().equals("https"))
                || (mApplicationBaseUri.getPort() == 80 && mApplicationBaseUri.getScheme().equals("http"))) {
            mApplicationBaseUri = Uri.parse(uri.replaceFirst(":\\d+/", "/"));
        }
    }

    /**
     * @param renderingBaseUri rendering uri (i.e. webui)
     */
    void setRenderingBaseUri(String renderingBaseUri) {
        Log.v("public void setRenderingBaseUri(renderingBaseUri='", renderingBaseUri, "')");

        if (renderingBaseUri == null) {
            Log.w("uri is null, that means no HTTP url has been configured");
            return;
        }

        mRenderingBaseUrl = renderingBaseUri;
    }

    void setRenderingConnectionType(URRuntimeConnectionType type) {
        mRenderingConnectionType = type;
    }

    URRuntimeConnectionType getRenderingConnectionType() {
        return mRenderingConnectionType;
    }

    public Uri getApplicationBaseUri() {
        return mApplicationBaseUri;
    }

    /**
     * Translate the URL of an application asset, given as applicationBaseUri + / + filePath,
     * into the corresponding URL under the rendering base URL.
     *
     * @param url URL to be translated into the corresponding URL with the UR fully qualified path
     * @return translated URL
     */
    String translateToRenderingUrl(final String url) {
        String relativePath = url.substring(mApplicationBaseUri.toString().length() + 1);
        if (mRenderingBaseUrl.endsWith("//")) {
            return mRenderingBaseUrl.concat(relativePath);
        } else {
            return mRenderingBaseUrl.concat("/" + relativePath);
        }
    }

    /**
     * Construct the index URI of the application.
     *
     * @return application index URI
     */
    Uri getApplicationIndexUri() {
        return Uri.withAppendedPath(mApplicationBaseUri, "index.html?UR_PLATFORM_TYPE=native&UR_PLATFORM_NAME=GMA&UR_PROTOCOL_TYPE=direct");
    }

    /**
     * Construct the base URI to access DVM resources.
     *
     * @param applicationBaseUri DVM resources will be accessed at this url prefix
     * @return DVM resources prefix URI
     */
    Uri getResourcePrefixFromBaseUri(final Uri applicationBaseUri) {
        return Uri.withAppendedPath(applicationBaseUri, "__dvm__");
    }
}
