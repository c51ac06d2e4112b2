/*
 * Builds and opens HttpURLConnection objects with logging of each request and its response. A
 * Builder collects the method, timeout, redirect, cache, input/output flags and header properties.
 * Its connect() then prepares process-wide cookie handling and the response cache, sets up a
 * per-request trust manager for HTTPS, applies the settings, logs them and connects. A certificate
 * refusal reported by the trust manager's callback is kept in a Builder flag and raised as
 * CertificateNotAllowedException after the connection is made. Each Builder draws a number from a
 * shared counter so its request and response log lines can be matched.
 */
package com.torberex.gma.core.helpers.http;

import android.net.http.HttpResponseCache;

import com.torberex.gma.client.ssl.FX509TrustManager;
import com.torberex.gma.client.sso.WebkitCookieManagerProxy;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class HttpRequests {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the size cap passed to HttpResponseCache.install when
     * connect() finds no cache installed.
     */
    private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * Shared by all Builders: getAndIncrement gives the first Builder 0 and the next 1, and
     * concurrent Builders never get the same number.
     */
    private static final AtomicLong REQUESTS_COUNT = new AtomicLong();

    /**
     * The log summaries use this to print "UNKNOWN" in place of a header or property whose value
     * is null.
     */
    private static <T> T defaultWhenNull(T object, T def) {
        Log.v("private defaultWhenNull(object='", object, "', def='", def, "')");
        return object == null ? def : object;
    }

    /**
     * Thrown by connect() after the connection was made if the HTTPS trust manager answered NO for
     * the server's certificate chain; the connection is disconnected before it is thrown.
     */
    public static class CertificateNotAllowedException extends Exception {
    }

    /**
     * Holds per-request settings and the certificate-refusal flag. That flag is never reset, so
     * once it is set, every later connect() on the same Builder for an HTTPS URL also throws.
     */
    public static class Builder {
        private final AbstractDvmConnection mDvmConnection;
        private final URL mURL;
        /**
         * Set to true only by the trust manager callback on a NO response, which can happen during
         * the handshake inside connection.connect(); it is read right after that call.
         */
        private boolean mCertificateNotAllowed;
        private Method mMethod;
        private boolean mFollowRedirects;
        private boolean mUseCache;
        /**
         * Stays 0 unless set, and HttpURLConnection treats a connect timeout of 0 as no timeout.
         */
        private int mConnectionTimeout;
        private HashMap<String, String> mRequestProperties;
        /**
         * Taken once in the constructor from REQUESTS_COUNT and printed in both the request and
         * the response log line.
         */
        private long mUniqIdentifier;
        private boolean mDoOutput;
        private boolean mDoInput;

        /**
         * Defaults are GET, no redirect following, no caching, input on, output off and an empty
         * header map. The sequence number is drawn here, so every constructed Builder uses one
         * even if connect() is never called.
         */
        public Builder(AbstractDvmConnection dvmConnection, URL url) {
            Log.v("public Builder(dvmConnection='", dvmConnection, "', url='", url, "')");
            mMethod = Method.GET;
            mRequestProperties = new HashMap<>();
            mFollowRedirects = false;
            mUseCache = false;
            mUniqIdentifier = REQUESTS_COUNT.getAndIncrement();
            mCertificateNotAllowed = false;
            mDoOutput = false;
            mDoInput = true;
            mDvmConnection = dvmConnection;
            mURL = url;
        }

        public Builder(AbstractDvmConnection dvmConnection, String url)
            throws MalformedURLException {
            // The URL argument is evaluated before the delegated constructor runs, so a malformed
            // string throws MalformedURLException without taking a sequence number.
            this(dvmConnection, new URL(url));
            Log.v("public Builder(dvmConnection='", dvmConnection, "', url='", url, "')");
        }

        public Builder setMethod(Method method) {
            Log.v("public Builder setMethod(method='", method, "')");
            mMethod = method;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            Log.v("public Builder setConnectTimeout(connectTimeout='", connectTimeout, "')");
            mConnectionTimeout = connectTimeout;
            return this;
        }

        public Builder setDoOutput(boolean doOutput) {
            Log.v("public Builder setDoOutput(doOutput='", doOutput, "')");
            mDoOutput = doOutput;
            return this;
        }

        public Builder setDoInput(boolean doInput) {
            Log.v("public Builder setDoInput(doInput='", doInput, "')");
            mDoInput = doInput;
            return this;
        }

        /**
         * The given map replaces the default empty one and is stored by reference. connect()
         * iterates it, so it must not be null by then.
         */
        public Builder setRequestProperties(HashMap<String, String> requestProperties) {
            Log.v("public Builder setRequestProperties(requestProperties='", requestProperties, "')");

            mRequestProperties = requestProperties;
            return this;
        }

        public Builder setFollowRedirects(boolean followRedirects) {
            Log.v("public Builder setFollowRedirects(followRedirects='", followRedirects, "')");
            mFollowRedirects = followRedirects;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            Log.v("public Builder setUseCache(useCache='", useCache, "')");
            mUseCache = useCache;
            return this;
        }

        public URL getURL() {
            return mURL;
        }

        public Method getMethod() {
            return mMethod;
        }

        public AbstractDvmConnection getDvmConnection() {
            return mDvmConnection;
        }

        HashMap<String, String> getRequestProperties() {
            return mRequestProperties;
        }

        boolean followRedirects() {
            return mFollowRedirects;
        }

        boolean useCache() {
            return mUseCache;
        }

        boolean doOutput() {
            return mDoOutput;
        }

        boolean doInput() {
            return mDoInput;
        }

        int getConnectionTimeout() {
            return mConnectionTimeout;
        }

        long getUniqID() {
            return mUniqIdentifier;
        }

        /**
         * Throws GeneralSecurityException from the TLS context setup, IOException from opening or
         * connecting, and CertificateNotAllowedException when the trust manager refused the chain.
         * For requests without output, the returned connection has already read the response
         * status and headers.
         */
        public HttpURLConnection connect() throws GeneralSecurityException, IOException,
                CertificateNotAllowedException {
            Log.v("public HttpURLConnection connect()");
            ConnectivityService dvmConnectionManagerAdapter = getDvmConnection().getConnectivityService();

            // NetHelper is called whenever the process-wide default handler is not a
            // WebkitCookieManagerProxy, so the call repeats on each connect() until one is in
            // place.
            if (CookieManager.getDefault() == null
                    || !(CookieManager.getDefault() instanceof WebkitCookieManagerProxy)) {
                NetHelper.createJavaCookieManagerProxy(dvmConnectionManagerAdapter);
            }

            // HttpResponseCache is process-wide, so it is installed only once, in the private HTTP
            // cache directory obtained for this connectivity service.
            if (HttpResponseCache.getInstalled() == null) {
                File httpCacheDir = new File(Path.getPrivateHttpCachePath(dvmConnectionManagerAdapter));

                HttpResponseCache.install(httpCacheDir, HTTP_CACHE_SIZE);
            }

            HttpURLConnection connection;

            // Locale.US keeps the lowercase mapping independent of the device locale, so "HTTPS"
            // also takes this branch.
            if (getURL().getProtocol().toLowerCase(Locale.US).equals("https")) {
                // Each request gets a new trust manager, given the URL and the certificates
                // already allowed for this connection. Its callback reacts only to NO and ignores
                // other responses.
                FX509TrustManager trustManager = new FX509TrustManager(dvmConnectionManagerAdapter, getURL(),
                        getDvmConnection().getAllowedCertificates(),
                        new FX509TrustManager.OnResponseCallback() {
                            @Override
                            public void onResponse(X509Certificate[] certificateChain,
                                                   FX509TrustManager.Response response) {
                                Log.v("public void onResponse(certificateChain='", certificateChain, "', response='",
                                        response, "')");
                                switch (response) {
                                    case NO:
                                        mCertificateNotAllowed = true;
                                        break;
                                }
                            }
                        });

                // The context is initialised with this trust manager alone, so the request's HTTPS
                // handshake consults only it.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                connection = (HttpsURLConnection) getURL().openConnection();

                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        Log.v("public boolean verify(hostname='", hostname, "', session='", session, "')");
                        // A certificate that the user allowed is taken for the host it was shown for.
                        return trustManager.isAllowedByUser() || HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            } else {
                connection = (HttpURLConnection) getURL().openConnection();
            }

            // Settings go on after openConnection() and before connect(), the window in which
            // HttpURLConnection accepts them.
            connection.setRequestMethod(getMethod().name());
            connection.setInstanceFollowRedirects(followRedirects());
            connection.setUseCaches(useCache());
            connection.setConnectTimeout(getConnectionTimeout());
            connection.setDoInput(doInput());
            connection.setDoOutput(doOutput());

            // addRequestProperty adds to any value already set under the same key instead of
            // replacing it.
            for (Map.Entry<String, String> property : getRequestProperties().entrySet()) {
                connection.addRequestProperty(property.getKey(), property.getValue());
            }

            // The summary is built before connect() because HttpURLConnection throws
            // IllegalStateException from getRequestProperties() once connected.
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("{ ");
            stringBuilder.append("URL=" + connection.getURL());
            stringBuilder.append(", METHOD=" + connection.getRequestMethod());
            stringBuilder.append(", FOLLOW_REDIRECTS=" + connection.getInstanceFollowRedirects());
            stringBuilder.append(", USE_CACHE=" + connection.getUseCaches());
            stringBuilder.append(", CONNECTION_TIMEOUT=" + connection.getConnectTimeout());

            for (String key : connection.getRequestProperties().keySet()) {
                if (key != null)
                    stringBuilder.append(", PROPERTY(" + key + "=" + defaultWhenNull(connection.getRequestProperty(key), "UNKNOWN") + ")");
            }

            stringBuilder.append(" }");

            Log.d("[HTTP-REQUEST] [", getUniqID(), "] REQUEST ", stringBuilder.toString());

            // For HTTPS the handshake runs here, and this is when the trust manager callback can
            // set mCertificateNotAllowed.
            connection.connect();

            if (connection instanceof HttpsURLConnection && mCertificateNotAllowed) {
                connection.disconnect();
                throw new CertificateNotAllowedException();
            }

            // With output enabled, the caller still has to write the body. Asking for the response
            // code here would send the request first, so response logging is skipped in that case.
            if (!doOutput())
                printResponseData(connection);

            return connection;
        }

        /**
         * getResponseCode() makes the connection send the request and read the status line if that
         * has not happened yet. The null header key, which HttpURLConnection uses for the status
         * line, is skipped.
         */
        public void printResponseData(HttpURLConnection httpURLConnection) throws IOException {
            Log.v("public void printResponseData(connection='", httpURLConnection, "')");
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("{ ");
            stringBuilder.append("RESPONSE_CODE=" + httpURLConnection.getResponseCode());
            stringBuilder.append(", RESPONSE_MESSAGE=" + httpURLConnection.getResponseMessage());

            for (String key : httpURLConnection.getHeaderFields().keySet()) {
                if (key != null)
                    stringBuilder.append(", HEADER(" + key + "=" + defaultWhenNull(httpURLConnection.getHeaderField(key), "UNKNOWN") + ")");
            }

            stringBuilder.append(" }");

            Log.d("[HTTP-REQUEST] [", getUniqID(), "] RESPONSE ", stringBuilder.toString());
        }
    }

    /**
     * The name() of each constant is passed unchanged as the HTTP request method.
     */
    public enum Method {
        GET,
        POST
    }
}
