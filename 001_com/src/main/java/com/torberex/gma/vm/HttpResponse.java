/*
 * Wraps an HttpURLConnection that is already open and reports status, headers and body, with
 * failures rethrown as ComHttpException codes. The body is read only on the first getDataResponse
 * or getTextResponse call, into a doubling byte buffer capped by an optional maximum length. The
 * connection is disconnected after that read whether it succeeded or not. init refuses to run
 * twice, so only one body call is allowed per response. The charset is parsed from Content-Type in
 * the constructor, and text falls back to ISO-8859-1 when none is given.
 */
package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class HttpResponse {
    /**
     * Instance fields rather than constants, because init replaces both sizes with a positive
     * maximum length.
     */
    private int DEFAULT_BUF_SIZE = 4096;
    private static final String DefaultCharset = "ISO-8859-1";


    private int DEFAULT_RD_SIZE = 1024;
    private HttpURLConnection mHttpConnection;
    private boolean initialized = false;
    private byte[] mContentBuffer = null;
    private int mContentBufferLen = 0;
    private int mContentBufferCapacity = DEFAULT_BUF_SIZE;
    private String mCharset = null;
    /**
     * Negative means unlimited. Zero keeps the default sizes but fails any non-empty body, e.g. a
     * first read of 100 bytes gives 0+100 > 0 and throws -15549.
     */
    private int mMaxResponseLength = -1; // Unlimited

    public HttpResponse(HttpURLConnection httpConn, int maxRespLength) {
        Log.v("public HttpResponse(", "httpConn='", httpConn, "', maxRespLength='", maxRespLength, "')");

        mHttpConnection = httpConn;
        mMaxResponseLength = maxRespLength;
        extractCharset();
    }

    /**
     * Removes all spaces, splits on ';' and takes the first "charset=" part, dropping the first
     * and last character when it starts with a quote. E.g. "text/html; charset=\"UTF-8\"" gives
     * UTF-8; with no charset part, mCharset stays null.
     */
    private void extractCharset() {
        Log.v("private void extractCharset()");

        String contentType = mHttpConnection.getContentType();
        if (contentType != null) {
            String[] parts = contentType.replace(" ", "").split(";");
            for (String part : parts) {
                if (part.startsWith("charset=")) {
                    mCharset = part.split("=", 2)[1];
                    if (mCharset.startsWith("\"")) {
                        mCharset = mCharset.substring(1, mCharset.length() - 1);
                    } else if (mCharset.startsWith("'")) {
                        mCharset = mCharset.substring(1, mCharset.length() - 1);
                    }
                    break;
                }
            }
        }
    }


    private void init() throws ComHttpException {
        Log.v("private void init()");

        // A second call throws -15560, so a response can deliver its body only once, as bytes or
        // as text.
        if (initialized) {
            throw new ComHttpException(-15560);
        }
        initialized = true;

        BufferedInputStream respIs = null;
        try {
            respIs = new BufferedInputStream(mHttpConnection.getInputStream());
            // With a positive maximum, the read chunk and the initial buffer both equal that
            // maximum, so a single read can reach the limit.
            if (mMaxResponseLength > 0) {
                DEFAULT_RD_SIZE = mMaxResponseLength;
                DEFAULT_BUF_SIZE = mMaxResponseLength;
            }

            mContentBuffer = new byte[DEFAULT_BUF_SIZE];
            mContentBufferCapacity = DEFAULT_BUF_SIZE;
            byte[] tmpBuf = new byte[DEFAULT_RD_SIZE];
            try {
                int rc = 0;

                rc = respIs.read(tmpBuf, 0, DEFAULT_RD_SIZE);

                while (rc > 0) {
                    // Vérifie si on ne dépasse pas la taille maximum autorisé
                    if (mMaxResponseLength >= 0 && (mContentBufferLen + rc) > mMaxResponseLength) {
                        throw new ComHttpException(-15549, "Maximum response length reached");
                    }
                    // Vérifie si le buffer ne contient pas assez d'espace
                    if ((mContentBufferLen + rc) >= mContentBufferCapacity) {
                        byte[] buf = new byte[2 * mContentBufferCapacity];
                        System.arraycopy(mContentBuffer, 0, buf, 0, mContentBufferLen);
                        mContentBuffer = buf;
                        mContentBufferCapacity = 2 * mContentBufferCapacity;
                    }
                    System.arraycopy(tmpBuf, 0, mContentBuffer, mContentBufferLen, rc);
                    mContentBufferLen += rc;

                    rc = respIs.read(tmpBuf, 0, DEFAULT_RD_SIZE);
                }

                respIs.close();
            } catch (IOException e) {
                Log.e("[VM] HttpResponse.init ", e.getMessage());
                Log.e("[VM] HttpResponse.init ", stackTraceToString(e));
                throw new ComHttpException(-15549, e.getMessage());
            }

        } catch (IOException ioexp) {
            Log.i("HttpResponse.init ", "No input Stream to read");
            Log.e("[VM] HttpResponse.init ", ioexp.getMessage());
            Log.e("[VM] HttpResponse.init ", stackTraceToString(ioexp));
            throw new ComHttpException(-15549, ioexp.getMessage());
        } catch (ComHttpException comhttpExp) {
            // Rethrown unchanged so the generic handler below does not rewrap a length error as
            // -15599.
            throw comhttpExp;
        } catch (Exception exp) {
            Log.e("[VM] HttpResponse.init ", exp.getMessage());
            Log.e("[VM] HttpResponse.init ", stackTraceToString(exp));
            throw new ComHttpException(-15599);
        } finally {
            // Runs on every path, so header and status calls made after a body read operate on a
            // disconnected connection.
            mHttpConnection.disconnect();
        }
    }

    private void displayHeader() {
        Log.v("private void displayHeader()");

        int i = 0;

        for (i = 0; i < getHeaderCount(); i++) {
            Log.e("[VM] HttpResponse ", "header " + i + " = " + mHttpConnection.getHeaderFieldKey(i) + "/" + mHttpConnection.getHeaderField(i));
        }
    }

    private String stackTraceToString(Throwable e) {
        Log.v("private String stackTraceToString(", "e='", e, "')");

        StringBuilder sb = new StringBuilder();
        StackTraceElement[] elems = e.getStackTrace();

        for (StackTraceElement elem : elems) {
            sb.append(elem.toString());
            sb.append("\n");
        }

        return sb.toString();
    }


    public int getStatusCode() throws ComHttpException {
        int status = -1;

        try {
            status = mHttpConnection.getResponseCode();
        } catch (Exception e) {
            Log.e("[VM] HttpResponse.getStatusCode ", e.getMessage());
            Log.e("[VM] HttpResponse.getStatusCode ", stackTraceToString(e));
            throw new ComHttpException(-15599, e.getMessage());
        }
        return status;
    }

    public String getStatusDescription() throws ComHttpException {
        String status = "";

        try {
            status = mHttpConnection.getResponseMessage();

        } catch (Exception e) {
            Log.e("[VM] HttpResponse.getStatusDescription ", e.getMessage());
            Log.e("[VM] HttpResponse.getStatusDescription ", stackTraceToString(e));
            throw new ComHttpException(-15599, e.getMessage());
        }
        return status;
    }

    public String getHeader(String key) throws ComHttpException {
        if (key == null || key.length() == 0) {
            throw new ComHttpException(-15535);
        }

        // retourne la valeur associée à la clé key, null s'il n'y en a pas.
        return mHttpConnection.getHeaderField(key);
    }

    public int getHeaderCount() {
        int respSize = 0;
        // Counts indices until getHeaderField returns null, so each call rescans the headers; the
        // index getters below pay this cost on every call.
        while (mHttpConnection.getHeaderField(respSize) != null) {
            respSize++;
        }

        return respSize;
    }


    public String getHeaderName(int idx) throws ComHttpException {
        // Valid indices are 0 to count-1; anything else throws -15554.
        if ((idx < 0) || (idx >= getHeaderCount())) {
            throw new ComHttpException(-15554);
        }

        String key = mHttpConnection.getHeaderFieldKey(idx);

        return key;
    }

    public String getHeaderValue(int idx) throws ComHttpException {
        if ((idx < 0) || (idx >= getHeaderCount())) {
            throw new ComHttpException(-15554);
        }

        String value = mHttpConnection.getHeaderField(idx);

        return value;
    }


    public byte[] getDataResponse() throws ComHttpException {
        init();

        // Copies only the filled part, since the buffer is usually larger than the body.
        byte[] byteArray = new byte[mContentBufferLen];
        System.arraycopy(mContentBuffer, 0, byteArray, 0, mContentBufferLen);

        return byteArray;
    }

    public String getTextResponse() throws ComHttpException {
        init();

        String strResponse = null;

        try {
            // The bytes are decoded with the declared charset or ISO-8859-1; an unknown charset
            // name gives -15552.
            strResponse = new String(mContentBuffer, 0, mContentBufferLen, (mCharset == null) ? DefaultCharset : mCharset);

        } catch (UnsupportedEncodingException e) {
            Log.e("[VM] HttpResponse.getTextResponse ", e.getMessage());
            Log.e("[VM] HttpResponse.getTextResponse ", stackTraceToString(e));
            throw new ComHttpException(-15552, e.getMessage());
        } catch (Exception e) {
            Log.e("[VM] HttpResponse.getTextResponse ", e.getMessage());
            Log.e("[VM] HttpResponse.getTextResponse ", stackTraceToString(e));
            throw new ComHttpException(-15599, e.getMessage());
        }

        return strResponse;
    }
}
