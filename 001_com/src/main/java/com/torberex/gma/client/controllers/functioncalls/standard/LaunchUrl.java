/*
 * Opens the first argument with an ACTION_VIEW intent; a second argument is allowed but not read.
 * Content URIs are cleaned of extra parameters and web URLs pass unchanged. Any other URI goes
 * through the file provider and gets a mime type when one is detected. A null URL leaves the
 * intent without data. The call returns 1 after startActivity.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import android.content.Intent;
import android.net.Uri;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

import java.io.FileNotFoundException;
import java.util.Locale;

public class LaunchUrl extends AbstractFunctionCall {
  @Override
  public void invoke(Object[] args) throws RuntimeException {
    Log.v("public void invoke(args='", args, "')");
    String url = null;

    if ((args.length < 1) || (args.length > 2)) throwIllegalArgumentException(Arg.ONE, Arg.TWO);

    if(args[0] != null) {
      url = (String) args[0];
      Log.d("URL is ", url);
    }

    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The receiving app is granted read access so it can open a content URI it does not own.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    String mimetype = null;

    if (url != null) {
      Uri uri = Uri.parse(url);
      String scheme = uri.getScheme();

      if (scheme != null && scheme.contains("content")) {
        // Remove extra parameters from the URI
        uri = UriHelper.parseAndCleanUri(url);
      } else {
        // The test is a case-insensitive prefix, so both "HTTP" and "https" count as web URLs.
        if (scheme == null || !scheme.toLowerCase(Locale.US).startsWith("http")) {
          // Try to encode got URI as genero content URI if BDL provided URI is a file URI
          try {
            uri = getFinalUriFromFileProvider(uri);
            mimetype = UriHelper.getMimeType(uri);
            Log.d("Detected mime type is ", mimetype);
          } catch (FileNotFoundException e) {
            Log.w(e.getMessage());
          }
        }
      }
      if (mimetype != null) {
        intent.setDataAndType(uri, mimetype);
      } else {
        intent.setData(uri);
      }
    }

    startActivity(intent);
    returnValues(1);
  }
}
