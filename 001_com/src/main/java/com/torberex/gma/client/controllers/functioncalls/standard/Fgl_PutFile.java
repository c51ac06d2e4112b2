/*
 * Downloads a URL into a local file, and only over an HTTP connection. invoke takes the URL and
 * the destination path. A background task then sends a GET through HttpRequests.Builder, unwraps a
 * gzip-encoded response and copies the body into the file. onPostExecute returns 1 on success, or
 * raises the message of whatever exception doInBackground returned.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import android.os.AsyncTask;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.AsyncTasksFactory;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;
import com.torberex.gma.core.helpers.http.HttpRequests;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class Fgl_PutFile extends AbstractFunctionCall {
  @Override
  public void invoke(Object[] args) throws RuntimeException {
    Log.v("public void invoke(args='", args, "')");

    if (args.length != 2) throwIllegalArgumentException(Arg.TWO);

    AbstractDvmConnection connection = ((AbstractClientActivity) getCurrentActivity()).getDvmConnection();

    if (connection instanceof HttpDvmConnection) {
      // Relative destinations go under this root, the same cache path that FeInfo reports as
      // datadirectory.
      final String fileTransferRootPath = Path.getPublicAppdataCachePath(getCurrentActivity());

      AsyncTasksFactory.create(new AsyncTasksFactory.Callback<String, Exception>() {
        @Override
        public Exception doInBackground(AsyncTask asyncTask, String... args) {
          Log.v("public Exception doInBackground(args='", args, "')");

          // The URL comes first and the path second, the opposite order from Fgl_GetFile.
          String url = args[0];
          String filePath = args[1];

          try {
            URL targetURL = new URL(url);
            HashMap<String,String> requestProperties = new HashMap<>();
            requestProperties.put("User-Agent", "GMA");
            requestProperties.put("Accept", "application/octet-stream");
            // The server is allowed to compress the body. The actual Content-Encoding is checked
            // below to decide whether to unzip.
            requestProperties.put("Accept-Encoding", "gzip");
            // The GET uses a 5 second connect timeout.
            HttpURLConnection urlConnection = (HttpURLConnection) (new HttpRequests.Builder(connection, targetURL))
                    .setMethod(HttpRequests.Method.GET).setDoInput(true)
                    .setRequestProperties(requestProperties)
                    .setConnectTimeout(5000)
                    .connect();

            String contentEncoding = urlConnection.getContentEncoding();
            InputStream responseStream;
            // Only an exact "gzip" encoding is decompressed. Any other value, or none, is copied
            // as received.
            if(contentEncoding!= null && contentEncoding.equals("gzip")) {
              responseStream = new GZIPInputStream(urlConnection.getInputStream());
            }
            else {
              responseStream = urlConnection.getInputStream();
            }

            OutputStream os;
            // A path starting with "/" is written as given. Any other, such as "out/a.bin", is
            // written as root/out/a.bin. FileOutputStream truncates an existing file.
            if (filePath.startsWith("/")) {
              os = new FileOutputStream(new File(filePath));
            } else {
              os = new FileOutputStream(new File(fileTransferRootPath, filePath));
            }

            try {
              FileHelper.copy(responseStream, os);
            } finally {
              // The nested finally closes the response even if the copy fails, and closes the file
              // even if closing the response fails.
              try {
                responseStream.close();
              } finally {
                os.close();
              }
            }

          } catch (IOException e) {
            // I/O, certificate and security failures are all returned rather than thrown, so
            // onPostExecute reports them through raiseError.
            return e;
          } catch (HttpRequests.CertificateNotAllowedException e) {
            Log.d("Stopping HTTP connection: certificate not allowed");
            return e;
          } catch (GeneralSecurityException e) {
            Log.d(e);
            return e;
          }
          return null;
        }

        @Override
        public void onPostExecute(Exception result) {
          Log.v("public void onPostExecute(exception='", result, "')");
          // if result is not null the throw an error
          if (result != null) {
            raiseError(result.getMessage());
          } else {
            returnValues(1);
          }
        }
      }).execute((String) args[0], (String) args[1]);

    }
    else {
      // A connection that is not HTTP fails at once, without a request.
      raiseError("fgl_getfile front call is only available with HTTP connections");
    }
  }
}
