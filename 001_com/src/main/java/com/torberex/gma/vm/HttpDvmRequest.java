/*
 * Sends one DVM chunk to the GAS server as an HTTP POST on a background executor, then turns the
 * reply into Android Messages for the connection. The constructor starts the task itself; for
 * data, poll and close requests it first registers itself as the connection's current request.
 * doInBackground waits out any retry delay, builds the URL from the chunk type, posts the body and
 * splits the answer into one AUI message per line. It also appends close, error and end messages
 * taken from response headers. onPostExecute then retries the same chunk with the next delay
 * index, shows a popup once retries run out, or posts every message to the connection and clears
 * the current request.
 */
package com.torberex.gma.vm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.core.helpers.http.HttpRequests;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.android.HttpRequestExceptionPopupActivity;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public class HttpDvmRequest extends AsyncTask<Void, Void, List<Message>> {
    /**
     * Message "what" codes sent alongside chunk-type bytes: ERROR carries the server's error text,
     * CLOSE carries true, and ENDED is appended after every non-ping request, including failed
     * ones.
     */
    public static final int HTTP_REQUEST_ERROR = 2000;
    public static final int HTTP_REQUEST_CLOSE = 2001;
    public static final int HTTP_REQUEST_ENDED = 2002;
    /**
     * Process-wide counter; each request takes the next value, starting at 1, and uses it only in
     * log lines.
     */
    private static final AtomicInteger ID = new AtomicInteger();

    // number of seconds before retry
    private static final int[] HTTP_RETRY = {
            0, 1, 1, 1, 2, 2, 2, 4, 4, 4
    };

    public final DvmChunk.Type mType;
    public final int mPageId;
    public final boolean mIsUserActivity;
    private final HttpDvmConnection mConnection;
    private final int mId;
    /**
     * Index into HTTP_RETRY: 0 on the first attempt means no wait, and onPostExecute retries only
     * while index+1 < 10. That allows nine retries with waits of 1,1,1,2,2,2,4,4,4 seconds, 21 s
     * in total; a value outside 0..9 fails when indexing the table.
     */
    private final int mRetryTimeIndex;

    /**
     * Null for a poll request, which then sends no body.
     */
    public String mData = null;

    /**
     * Set on the background thread and read by onPostExecute to choose between retrying and
     * closing.
     */
    private Exception mError = null;

    public HttpDvmRequest(HttpDvmConnection connection, DvmChunk.Type type, String data, int pageId, boolean isUserActivity, int retryTimeIndex) {
        Log.v("public HttpDvmRequest(",
                "connection='", connection, "', ",
                "type='", type, "', ",
                "data='", data, "', ",
                "pageId='", pageId, "', ",
                "isUserActivity='", isUserActivity, "', ",
                "retryTimeIndex='", retryTimeIndex, "')");

        mId = ID.incrementAndGet();
        Log.d("[VM][HTTP] ", "ID=", mId, " - Created HTTP dvm request");

        mConnection = connection;
        mType = type;
        mData = data;
        mPageId = pageId;
        mIsUserActivity = isUserActivity;

        mRetryTimeIndex = retryTimeIndex;

        // Interrupts and pings skip setCurrentRequest, so they leave the connection's current
        // request in place; postExecution mirrors this by not clearing it for them.
        if (mType == DvmChunk.Type.INTERRUPT) {
            Log.d("[VM][HTTP] ", "ID=", mId, " - Sending interrupt");
        } else if (mType == DvmChunk.Type.PING) {
            Log.d("[VM][HTTP] ", "ID=", mId, " - Sending ping");
        } else {
            mConnection.setCurrentRequest(this);
            if (isPollRequest()) {
                Log.d("[VM][HTTP] ", "ID=", mId, " - Sending poll request to GAS #", mConnection.getId(), " - no data to send", (HTTP_RETRY[mRetryTimeIndex] > 0 ? " - retry " + HTTP_RETRY[mRetryTimeIndex] : ""));
            } else {
                Log.d("[VM][HTTP] ", "ID=", mId, " - Starting a new data request ", mType, (mData != null ? " '" + mData + "'" : ""), (HTTP_RETRY[mRetryTimeIndex] > 0 ? " - retry " + HTTP_RETRY[mRetryTimeIndex] : ""));
            }
        }

        // Construction alone starts the request, on the connection's executor rather than
        // AsyncTask's default one; callers must not call execute again.
        executeOnExecutor(mConnection.mThreadPoolExecutor);
    }

    @Override
    protected List<Message> doInBackground(Void... params) {
        Log.v("protected doInBackground(params='", params, "')");

        Log.d("[VM][HTTP] ", "ID=", mId, " - Executing http request in background");

        List<Message> messages = new ArrayList<Message>();

        String path = mConnection.getPathPrefix();

        HttpURLConnection connection = null;

        try {
            // Pings and closes go out at once even when retried; other types sleep, e.g. index 4
            // gives 2 * 1000 = 2000 ms.
            if (mType != DvmChunk.Type.PING && mType != DvmChunk.Type.CLOSE) {
                if (isRetransmission()) {
                    int retryMillis = HTTP_RETRY[mRetryTimeIndex] * 1000;
                    Log.d("[VM][HTTP] ", "ID=", mId, " - Waiting ", retryMillis, "ms before starting HTTP request");
                    Thread.sleep(retryMillis);
                }
            }

            // E.g. prefix "/p", session "s1", appId 0, page 3 on an AUI chunk gives
            // "/p/ua/sua/s1?appId=0&pageId=3"; only RAW and AUI carry the page id.
            switch (mType) {
                case RAW:
                case AUI:
                    path += "/ua/sua/" + mConnection.getGasSessionId() + "?appId=" + mConnection.getAppId() + "&pageId=" + mPageId;
                    break;

                case PING:
                    path += "/ua/ping/" + mConnection.getGasSessionId() + "?appId=" + mConnection.getAppId();
                    break;

                case INTERRUPT:
                    path += "/ua/interrupt/" + mConnection.getGasSessionId() + "?appId=" + mConnection.getAppId();
                    break;

                case CLOSE:
                    path += "/ua/close/" + mConnection.getGasSessionId() + "?appId=" + mConnection.getAppId();
                    break;
            }

            // Returning here skips the ENDED message and leaves mError for onPostExecute to
            // handle.
            if (path == null) {
                String errorMessage = "Unable to create a request for message type '" + mType.toString() + "'";
                mError = new Exception(errorMessage);
                Log.e(errorMessage);

                // Simulate an HTTP error to inform the DVM.
                return Collections.emptyList();
            }

            URL urlPath = new URL(mConnection.getProtocol(), mConnection.getHost(), mConnection.getPort(), path);

            HashMap<String, String> requestHeaders = new HashMap<String, String>();
            requestHeaders.put("User-Agent", "GMA");
            requestHeaders.put("Accept", "text/plain");
            requestHeaders.put("Accept-Encoding", "gzip");

            // The header is sent only when the flag is false; user-driven requests carry no such
            // header.
            if (!isUserActivity()) {
                Log.d("[VM][HTTP] ", "ID=", ID.get(), " - Request isn't a user activity");
                requestHeaders.put("X-TorbeRex-User-Activity", "no");
            }

            byte[] data = null;

            if (mData != null) {
                // AUI data is wrapped in an '_om' event
                String formattedData = mType == DvmChunk.Type.AUI ?
                        "event _om " + (mConnection.mCommandId++) + "{}{" + mData + "}\n" :
                        mData;

                data = formattedData.getBytes(AbstractDvmConnection.getEncoding());
            }

            // Content headers are set only when there is a body, so a poll request is a POST
            // without Content-Type or Content-Length.
            if (data != null) {
                requestHeaders.put("Content-Type", "text/plain;charset=" + AbstractDvmConnection.getEncoding());
                requestHeaders.put("Content-Length", Integer.toString(data.length));
            }

            long start = System.currentTimeMillis();

            Log.d("[VM][HTTP] ", "ID=", ID.get(), " - Starting new HTTP connection #", mConnection.getId(), " to ", urlPath);

            try {
                HttpRequests.Builder builder = new HttpRequests.Builder(mConnection, urlPath)
                        .setMethod(HttpRequests.Method.POST)
                        .setFollowRedirects(true)
                        .setUseCache(false)
                        .setDoInput(true)
                        .setDoOutput(true)
                        .setRequestProperties(requestHeaders)
                        .setConnectTimeout(mConnection.getConnectionTimeoutMillis());

                connection = builder.connect();

                // The body has to be written before getInputStream, which completes the exchange
                // and reads the reply.
                if (data != null) {
                    OutputStream output = connection.getOutputStream();
                    output.write(data);
                    output.close();
                }

                builder.printResponseData(connection);

                InputStream input = connection.getInputStream();

                String contentEncoding = connection.getContentEncoding();
                Charset charset = HttpDvmConnection.getCharsetFromContentType(connection.getContentType());
                BufferedReader response;

                // Gzip is decoded only when the server declares it; the charset comes from the
                // reply's Content-Type.
                if (contentEncoding != null && contentEncoding.equals("gzip")) {
                    response = new BufferedReader(new InputStreamReader(new GZIPInputStream(input), charset));
                }
                else {
                    response = new BufferedReader(new InputStreamReader(input, charset));
                }

                Log.d("[VM][HTTP] ", "ID=", ID.get(), " - Got GAS answer #", mConnection.getId(), ": Headers ", NetHelper.formatHeaders(connection.getHeaderFields()), ": Duration ", (System.currentTimeMillis() - start), "ms");

                int r;
                StringBuilder sb = new StringBuilder();

                // Reads one character at a time and emits a message each time a line ends with
                // '\n', newline included. E.g. "a\nb\nc" yields "a\n" and "b\n", while "c" is
                // never emitted.
                while ((r = response.read()) != -1) {
                    char ch = (char) r;
                    sb.append(ch);
                    // Each answer line is a separate AUI message
                    if (ch == '\n') {
                        String answerLine = sb.toString();
                        Log.d("[VM][HTTP] ", "ID=", mId, " - Got AUI #", mConnection.getId(), ": ", answerLine);
                        messages.add(Message.obtain(null, DvmChunk.Type.AUI.getByte(), answerLine));
                        sb = new StringBuilder();
                    }
                }

                input.close();

                // A server-side close yields both a CLOSE chunk and HTTP_REQUEST_CLOSE, after any
                // AUI lines already collected.
                String closed = connection.getHeaderField("X-TorbeRex-Closed");
                if (closed != null && closed.equals("true")) {
                    Log.d("[VM][HTTP] ", "ID=", mId, " - Got HTTP header X-TorbeRex-Closed");
                    messages.add(Message.obtain(null, DvmChunk.Type.CLOSE.getByte()));
                    messages.add(Message.obtain(null, HTTP_REQUEST_CLOSE, true));
                }

                // An error header also ends the session: CLOSE, then HTTP_REQUEST_ERROR carrying
                // the header text.
                String error = connection.getHeaderField("X-TorbeRex-Error");
                if (error != null && !error.isEmpty()) {
                    Log.d("[VM][HTTP] ", "ID=", mId, " - Got HTTP header X-TorbeRex-Error with value '", error, "'");
                    messages.add(Message.obtain(null, DvmChunk.Type.CLOSE.getByte()));
                    messages.add(Message.obtain(null, HTTP_REQUEST_ERROR, error));
                }

                // The header value starts a second HttpDvmConnection built from this one; this
                // runs on the background thread and does not change this request's messages.
                String newTask = connection.getHeaderField("X-TorbeRex-NewTask");
                if (newTask != null) {
                    Log.d("[VM][HTTP] ", "ID=", mId, " - Got HTTP header X-TorbeRex-NewTask");
                    HttpDvmConnection httpDvmConnection = new HttpDvmConnection(mConnection);
                    httpDvmConnection.start(mConnection, newTask);
                }
            }
            catch (HttpRequests.CertificateNotAllowedException certNotAllowed) {
                Log.d("Stopping HTTP connection: certificate not allowed");
                // This path sets no mError, adds no ENDED and does not close the connection, so
                // onPostExecute posts nothing.
                return Collections.emptyList();
            }
        }
        catch (Exception exception) {
            Log.e(exception);

            mError = exception;
            // Partial AUI lines are discarded, and the close pair replaces them; ENDED is still
            // appended below for non-ping types.
            messages.clear();
            messages.add(Message.obtain(null, DvmChunk.Type.CLOSE.getByte()));
            messages.add(Message.obtain(null, HTTP_REQUEST_CLOSE, true));

            mConnection.addRaisedException(mError);
            if (connection != null) {
                connection.disconnect();
            }
            // Retried I/O errors keep the connection open so onPostExecute can retry or show the popup.
            boolean retriable = mType != DvmChunk.Type.PING && mType != DvmChunk.Type.CLOSE
                    && exception instanceof IOException && !(exception instanceof FileNotFoundException);
            // Pings, closes and other errors close the connection now. Retriable I/O errors leave
            // it open for onPostExecute.
            if (!retriable) {
                mConnection.close();
            }
        }
        if (mType != DvmChunk.Type.PING) {
            messages.add(Message.obtain(null, HTTP_REQUEST_ENDED));
        }
        return messages;
    }

    @Override
    protected void onPostExecute(List<Message> messages) {
        Log.v("protected void onPostExecute(messages='", messages, "')");

        if (messages != null) {
            // Once the connection is closed, every message from this request is dropped.
            if (mConnection == null || mConnection.isClosed()) {
                // The DVM has been closed and so is the connection.
                return;
            }

            // Pings and closes are never retried and never raise the popup; their messages are
            // posted as they are.
            if (mType != DvmChunk.Type.PING && mType != DvmChunk.Type.CLOSE) {
                if (mError != null) {
                    // Only here, on an I/O error other than FileNotFoundException, is the request
                    // retried. The fallback messages built in doInBackground are then discarded by
                    // the return below.
                    if (mError instanceof IOException && !(mError instanceof FileNotFoundException)) {
                        Log.d("[VM][HTTP] ", "ID=", mId, " - " + mError.getMessage());

                        if ((mRetryTimeIndex + 1) < HTTP_RETRY.length) {
                            Log.d("[VM][HTTP] ", "ID=", mId, " - " + mError.getClass().getSimpleName(), " exception trapped, retries HTTP request");

                            // The replacement keeps this request's type, data, page and activity
                            // flag; the incremented index picks its delay from the next HTTP_RETRY
                            // slot.
                            mConnection.setCurrentRequest(null);
                            mConnection.pushRequestToGAS(mType, mData, mPageId, mIsUserActivity, mRetryTimeIndex + 1);
                        }
                        else if (mConnection.getAppId() == 0) {
                            // No more retries, display a popup only for the main task.
                            ConnectivityService connectivityService = mConnection.getConnectivityService();

                            Intent intent = new Intent(connectivityService, HttpRequestExceptionPopupActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // The extras carry everything needed to resend the same chunk on the
                            // same connection id.
                            intent.putExtra("DVM_CONNECTION_ID", mConnection.getId());
                            intent.putExtra("DVM_CHUNK_TYPE", mType.getByte());
                            intent.putExtra("DVM_CHUNK_DATA", mData);
                            intent.putExtra("DVM_CHUNK_PAGE_ID", mPageId);
                            intent.putExtra("DVM_CHUNK_IS_USER_ACTIVITY", mIsUserActivity);

                            intent.putExtra("TITLE", connectivityService.getString(R.string.unable_to_contact_the_server));
                            intent.putExtra("MESSAGE", connectivityService.getString(R.string.unable_to_contact_the_server_message));

                            connectivityService.startActivity(intent);
                        }

                        // Neither the retry nor the popup path posts messages or clears the
                        // current request here; with a non-zero appId and no retries left, nothing
                        // further happens.
                        return;
                    }
                    else {
                        // Something went awry, GAS may be dead and we can't recover, so assume the worst and close everything
                        messages.add(Message.obtain(null, DvmChunk.Type.CLOSE.getByte()));
                        // Non-I/O errors record the exception, mark the connection closed, and
                        // still post the collected messages below with an extra CLOSE.
                        mConnection.addRaisedException(mError);
                        mConnection.onClosed();
                    }
                }
            }

            postExecution(messages);
        }
    }

    private void postExecution(List<Message> messages) {
        Log.v("private void postExecution(localMessages='", messages, "')");

        // Posted in the order built: AUI lines, then header-driven close/error messages, then
        // ENDED.
        for (Message msg : messages) {
            mConnection.postMessage(msg);
        }
        if (mType != DvmChunk.Type.INTERRUPT && mType != DvmChunk.Type.PING) {
            mConnection.setCurrentRequest(null);
        }
    }

    private boolean isPollRequest() {
        // A poll is an AUI request with no data, sent to collect pending answers.
        return mType == DvmChunk.Type.AUI && mData == null;
    }

    private boolean isUserActivity() {
        return mIsUserActivity;
    }

    private boolean isRetransmission() {
        return mRetryTimeIndex > 0;
    }
}
