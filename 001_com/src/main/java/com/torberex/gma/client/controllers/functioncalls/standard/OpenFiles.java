/*
 * Opens the system document picker so the user can choose one or more files, filtered by the
 * file-type pattern passed as the third argument. invoke turns that pattern into bare extensions.
 * On Android M and later it first asks for READ_EXTERNAL_STORAGE and opens the picker only once
 * the permission is granted; on older versions it opens the picker straight away. openFiles maps
 * the extensions to MIME types and starts the picker. onActivityResult then takes persistent read
 * access to each chosen URI, encodes it, and returns the whole selection as one JSON array string.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import android.app.Activity;
import android.content.ClipData;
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

import org.json.JSONArray;

public class OpenFiles extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        // Exactly four arguments are required, although only args[2] is read here.
        if (args.length != 4) {
            throwIllegalArgumentException(Arg.FOUR);
        }

        final String fileTypes = (String) args[2];
        // The pattern must start with a wildcard, since substring(1) drops its first character.
        // For example "*.jpg *.png" becomes "*jpg *png" once the dots are removed, then "jpg
        // *png", and splitting on " *" gives ["jpg", "png"].
        final String[] extension = fileTypes.trim().replaceAll("\\.", "").substring(1).split(" \\*");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The picker opens only from onPermissionGranted. On denial an error is raised and no
            // activity is started, so onActivityResult never runs.
            ActivityPermissionsHelper.askForPermissions(getCurrentActivity(), new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, new IPermissionsRequester() {

                @Override
                public void onPermissionResult(int permissionId, String[] permissions, int[] grantResult) {
                    Log.v("public void onPermissionResult(requestCode='", permissionId, "', permissions='", permissions, "', grantResults='", grantResult, "')");
                }

                @Override
                public void onPermissionGranted(int permissionId, String... permissions) {
                    Log.v("public void onPermissionGranted(permissions='", (Object[]) permissions, "')");

                    openFiles(extension);
                }

                @Override
                public void onPermissionDenied(int permissionId, String... permissions) {
                    Log.v("public void onPermissionDenied(permissions='", (Object[]) permissions, "')");

                    raiseError("Permission 'android.permission.READ_EXTERNAL_STORAGE' has been denied. Couldn't read " + "to external storage");
                }
            });
        } else {
            openFiles(extension);
        }
    }

    /**
     * The extensions must already be stripped of dots and wildcards, because they are looked up
     * directly in MimeTypeMap.
     */
    private void openFiles(String[] extension) {
        Log.v("private void openFiles()");

        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        // When no known MIME types were found, no MIME filter is added and every type stays selectable.
        final String[] mimeTypes = this.buildExtraMimeTypes(extension);
        if (mimeTypes.length != 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        // With multiple selection allowed, the result may arrive as ClipData rather than as a
        // single data URI, which onActivityResult handles.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        // The outcome is delivered to onActivityResult below.
        startActivityForResult(intent);
    }

    private String[] buildExtraMimeTypes(String[] extension) {
        Log.v("private buildExtraMimeTypes(fileTypes='", (Object[]) extension, "')");

        final ArrayList<String> mimeTypes = new ArrayList<String>();

        for (String filter : extension) {
            // Extensions with no known MIME mapping are skipped rather than failing, so ["jpg",
            // "zzz"] yields only the JPEG type.
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filter);

            if (mimeTypeFromExtension != null) {
                mimeTypes.add(mimeTypeFromExtension);
            }

        }

        final String[] mimeTypesArray = mimeTypes.toArray(new String[] {});

        return mimeTypesArray;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        Log.v("public void onActivityResult(resultCode='", resultCode, "', intent='", data, "')");

        if (resultCode == Activity.RESULT_OK) {
            final JSONArray uriList = new JSONArray();

            // A multi-item selection arrives as ClipData; a single pick comes through getData
            // instead.
            final ClipData clipData = data.getClipData();

            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri fileUri = clipData.getItemAt(i).getUri();
                    insertUri(fileUri, uriList, data);
                }
            } else {
                Uri fileUri = data.getData();
                insertUri(fileUri, uriList, data);
                // insertUri has already raised an error for a null URI, so returning here keeps
                // the call from also sending a result.
                if (fileUri == null) {
                    return;
                }
            }

            final String returnValue = uriList.toString();

            returnValues(new Object[] { returnValue });
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("[CLIENT][CONTROLLER] Activity canceled");
            returnValues(new Object[] { null });
        } else {
            raiseError("Activity doesn't succeeded, code: " + resultCode);
        }
    }

    /**
     * Each accepted URI is appended to uriList in selection order; a null URI raises an error
     * naming the intent's data string.
     */
    private void insertUri(Uri fileUri, JSONArray uriList, Intent intent) {
        Log.v("private void insertUri(fileUri='", fileUri, "', uriArray='", uriList, "', intent='", intent, "')");

        if (fileUri != null) {
            // Persistable read permission keeps the URI readable after this picker result, beyond
            // the temporary grant the picker gives.
            getCurrentActivity().getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            final String uri = UriHelper.encodeGeneroContent(getCurrentActivity(), fileUri);
            uriList.put(uri);
        } else {
            raiseError("No file was found with the return content path: " + intent.getDataString());
        }
    }
}
