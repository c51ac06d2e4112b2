/*
 * Uploads a local file or content URI to a URL given by the caller, and only over an HTTP
 * connection. invoke takes the source path and the target URL and runs the transfer on a
 * background task from AsyncTasksFactory. doInBackground opens the source and POSTs its bytes
 * through HttpRequests.Builder, and any failure is returned as an exception. onPostExecute turns
 * that exception into raiseError, or returns 1 on success. For content URIs, getContentLength
 * gives the Content-Length when the provider can report it.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.AsyncTasksFactory;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;
import com.torberex.gma.core.helpers.UriHelper;
import com.torberex.gma.core.helpers.http.HttpRequests;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;

public class Fgl_GetFile extends AbstractFunctionCall {

  private static final int CONNECTION_TIMEOUT_MS = 10000;

  @Override
  public void invoke(Object[] args) throws RuntimeException {
    Log.v("public void invoke(args='", args, "')");

    if (args.length != 2) throwIllegalArgumentException(Arg.TWO);

    // The cast requires the current activity to be an AbstractClientActivity. Its connection both
    // gates the transfer and is handed to HttpRequests.Builder.
    AbstractDvmConnection connection = ((AbstractClientActivity) getCurrentActivity()).getDvmConnection();

    if (connection instanceof HttpDvmConnection) {
      // The path is resolved on the calling thread before the task starts. It serves as the root
      // for relative paths.
      final String fileTransferRootPath = Path.getPublicAppdataCachePath(getCurrentActivity());

      AsyncTasksFactory.create(new AsyncTasksFactory.Callback<String, Exception>() {
        @Override
        public Exception doInBackground(AsyncTask asyncTask, String... args) {
          Log.v("public Exception doInBackground(args='", args, "')");
          // These args are the two strings passed to execute: [0] is the source path and [1] is
          // the target URL.
          final String initialFilePath = args[0];

          try {
            // Backslashes become forward slashes, so a Windows-style "dir\a.txt" is parsed as
            // "dir/a.txt".
            final String filePathname = initialFilePath.replaceAll("\\\\", "/");
            Uri filePath = Uri.parse(filePathname);
            final InputStream fis;
            final String scheme = filePath.getScheme();
            // A value of -1 means unknown. Only the content branch can set a real length.
            long contentLength = -1;

            // Any scheme containing "content" goes through the content resolver. Everything else,
            // including a path with no scheme, is opened as a file.
            if (scheme != null && scheme.contains("content")) {
              final Context contexte = getCurrentActivity();
              Uri uri = UriHelper.parseAndCleanUri(filePathname);
              fis = contexte.getContentResolver().openInputStream(uri);
              filePath = uri;
              contentLength = getContentLength(contexte, uri);
            } else {
              File file = new File(filePath.toString());
              File fullPath;

              // A path is used as given when there is no root or when it is absolute. A relative
              // path such as "a.txt" becomes root/a.txt.
              if (fileTransferRootPath == null || fileTransferRootPath.isEmpty()) {
                fullPath = new File(file.getPath());
              } else if (FileHelper.isUnixOrWindowsAbsolute(file)) {
                fullPath = new File(file.getPath());
              } else {
                fullPath = new File(fileTransferRootPath, file.getPath());
              }

              fis = new FileInputStream(fullPath);
            }

            // ContentResolver.openInputStream may return null. That case is turned into an
            // IOException so the error names the caller's original path.
            if (fis == null)
              throw new FileNotFoundException("Cannot get the input stream from the file name '" + initialFilePath + "'");

            try {
            final String url = args[1];
            Log.d("[CLIENT][CONTROLLER] Sending file to the GAS, path: '", filePath.toString()+"', url: '"+url+"'");
            URL targetURL = new URL(url);
            HashMap<String,String> requestProperties = new HashMap<>();
            requestProperties.put("User-Agent", "GMA");
            requestProperties.put("Content-Type", "application/octet-stream");
            // The provider's length is used when known. Otherwise fis.available() is used, which
            // estimates the remaining bytes, e.g. 2048 for an unread 2 KB file.
            requestProperties.put("Content-Length", Long.toString(contentLength >= 0 ? contentLength : fis.available()));
            try {
              HttpURLConnection urlConnection = (HttpURLConnection) (new HttpRequests.Builder(connection, targetURL))
                      .setMethod(HttpRequests.Method.POST)
                      .setFollowRedirects(true)
                      .setDoOutput(true)
                      .setRequestProperties(requestProperties)
                      .setConnectTimeout(CONNECTION_TIMEOUT_MS)
                      .connect();

              OutputStream os = urlConnection.getOutputStream();
              try {
                // The source is streamed into the request body. The output stream is closed in
                // finally even if the copy fails.
                FileHelper.copy(fis, os);
                fis.close();
                os.flush();
              } finally {
                os.close();
              }

              // Read the response so the request is completed
              urlConnection.getInputStream();
              // The connection is released once the response has been read.
              urlConnection.disconnect();
            }catch (HttpRequests.CertificateNotAllowedException e) {
              Log.d("Stopping HTTP connection: certificate not allowed");
              throw new FileNotFoundException("Stopping HTTP connection: certificate not allowed");
            } catch (GeneralSecurityException e) {
              throw new FileNotFoundException("Cannot get the input stream from the file name '" + initialFilePath + "'");
            }
            } finally {
              // The source stream is closed here on every path, including failures before the
              // copy. Errors while closing are ignored.
              try {
                fis.close();
              } catch (IOException ignored) {
              }
            }

          } catch (IOException e) {
            // The exception is returned rather than thrown, which hands it to onPostExecute. A
            // null return means success.
            return e;
          }

          return null;
        }

        @Override
        public void onPostExecute(Exception result) {
          Log.v("public void onPostExecute(exception='", result, "')");
          // if result is not null the throw an error
          if (result != null) {
            Log.e(result);
            // The exception message becomes the error text seen by the caller.
            raiseError(result.getMessage());
          } else {
            returnValues(1);
          }
        }
      }).execute((String) args[0], (String) args[1]);

    } else {
      // Other connection types get an error and no transfer.
      raiseError("fgl_getfile front call is only available with HTTP connections");
    }
  }

  /**
   * Opens an asset descriptor only to read its length. It returns -1 when the provider gives null
   * or throws IOException, and getLength itself gives -1 (UNKNOWN_LENGTH) when the size is not
   * known. In each such case the caller falls back to available().
   */
  private static long getContentLength(Context context, Uri uri) {
    try {
      AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
      if (afd == null) return -1;
      long length = afd.getLength();
      afd.close();
      return length;
    } catch (IOException e) {
      return -1;
    }
  }
}
