/*
 * Lets the user pick a document in the system picker and returns the chosen URI in encoded form.
 * invoke reads the third of four arguments as an extension pattern and reduces it to bare
 * extensions. On API 23 and later it asks for READ_EXTERNAL_STORAGE before openFile launches
 * ACTION_OPEN_DOCUMENT, limited to the mime types from buildExtraMimeTypes. The result arrives in
 * onActivityResult, which returns the encoded URI, returns null on cancel, or raises an error.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

import java.util.ArrayList;
import java.util.List;

public class OpenFile extends AbstractFunctionCall {
  @Override
  public void invoke(Object[] args) throws RuntimeException {
    Log.v("public void invoke(args='", args, "')");

    if (args.length != 4)
      throwIllegalArgumentException(Arg.FOUR);

    // For "*.png *.jpg", trimming and removing every dot give "*png *jpg". substring(1) drops the
    // leading star to give "png *jpg", and splitting on space-star yields ["png", "jpg"].
    String filePattern = ((String) args[2]).trim().replaceAll("\\.", "");
    final String[] fileTypes = filePattern.substring(1).split(" \\*");

    // Getting a file need permission request when Android version is Marshmallow
    if (Build.VERSION.SDK_INT >= 23) {
      String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE };
      // The picker opens only from onPermissionGranted; a denial ends the call with an error.
      ActivityPermissionsHelper.askForPermissions(getCurrentActivity(), permissions, new IPermissionsRequester() {
        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
          Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
        }
        @Override
        public void onPermissionGranted(int requestCode, String... permissions) {
          Log.v("public void onPermissionGranted(permissions='", permissions, "')");
          openFile(fileTypes);
        }
        @Override
        public void onPermissionDenied(int requestCode, String... permissions) {
          Log.v("public void onPermissionDenied(permissions='", permissions, "')");
          raiseError("Permission 'android.permission.READ_EXTERNAL_STORAGE' has been denied. Couldn't read to external storage");
        }
      });
    } else {
      openFile(fileTypes);
    }
  }

  private void openFile(String[] fileTypes) {
    Log.v("private void openFile()");

    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("*/*");
    String[] mimeTypes = buildExtraMimeTypes(fileTypes);
    if (mimeTypes.length != 0) {
      intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    }
    startActivityForResult(intent);
  }

  private String[] buildExtraMimeTypes(String[] fileTypes) {
    Log.v("private buildExtraMimeTypes(fileTypes='", fileTypes, "')");
    List<String> mimeTypes = new ArrayList<>();
    for (String fileType : fileTypes) {
      // An extension with no known mime type gives null and is dropped, so the array can be
      // shorter than fileTypes or empty.
      String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
      if (mimeType != null) {
        mimeTypes.add(mimeType);
      }
    }
    return mimeTypes.toArray(new String[0]);
  }

  @Override
  public void onActivityResult(int reqCode, Intent resultData) {
    Log.v("public void onActivityResult(resultCode='", reqCode, "', intent='", resultData, "')");
    if (reqCode == Activity.RESULT_OK) {
      Uri pathToFile;
      pathToFile = resultData.getData();

      if (pathToFile != null) {
        // Persist read permissions after reboot
        getCurrentActivity().getContentResolver().takePersistableUriPermission(pathToFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The URI is returned in the form produced by UriHelper.encodeGeneroContent for the
        // current activity.
        returnValues(UriHelper.encodeGeneroContent(getCurrentActivity(), pathToFile));

      } else {
        // A successful result with no data URI is reported with the intent's data string.
        raiseError("No file was found with the return content path: " + resultData.getDataString());
      }
    } else if (reqCode == Activity.RESULT_CANCELED) {
      Log.d("[CLIENT][CONTROLLER] Activity canceled");
      // A cancel is not an error, so the caller gets a null value. The cast makes the varargs call
      // send one null element rather than a null array.
      returnValues((Object) null);
    } else {
      // Any other result code is reported with its number.
      raiseError("Activity doesn't succeeded, code: " + reqCode);
    }
  }
}
