/*
 * Hands a vCard string to whatever activity views text/x-vcard files, and returns that string once
 * the activity finishes. invoke stores the single argument in mContent and, on Android M and
 * later, waits for WRITE_EXTERNAL_STORAGE before calling importVcard. importVcardFromContent
 * writes the text to a temporary .vcf file and starts an ACTION_VIEW intent for it.
 * onActivityResult deletes that file and returns mContent. The two fields span this round trip,
 * and onSaveInstanceState and onRestoreInstanceState carry both across activity recreation.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ImportContact extends AbstractFunctionCall {
    /**
     * Bundle keys for the temp file path and the vCard text.
     */
    private static final String VCARD_FILE = "VCARD_FILE";
    private static final String CONTENT = "CONTENT";

    private String mContent;

    // save the file in context to be able to erase it when we resume
    private File mVCardFile;

    @Override
    public void invoke(Object[] arguments) throws RuntimeException {
        Log.v("public void invoke(args='", arguments, "')");
        if (arguments.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }

        // The argument is cast to String, so any other type throws ClassCastException here; it is
        // kept in a field because the permission callback uses it later.
        mContent = (String) arguments[0];

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityPermissionsHelper.askForPermission(getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new IPermissionsRequester() {
                @Override
                public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                    Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
                }

                @Override
                public void onPermissionDenied(int requestCode, String... deniedPermissions) {
                    Log.v("public void onPermissionDenied(permissions='", deniedPermissions, "')");
                    raiseError("Permission 'android.permission.WRITE_EXTERNAL_STORAGE' has been denied. Couldn't access to external storage");
                }

                @Override
                public void onPermissionGranted(int requestCode, String... grantedPermissions) {
                    Log.v("public void onPermissionGranted(permissions='", grantedPermissions, "')");
                    importVcard(mContent);
                }
            });
        } else {
            importVcard(mContent);
        }
    }

    private void importVcard(final String vCardString) {
        Log.v("private void importVcard(vCardString='", vCardString, "')");
        // Only an empty string becomes an error here; any other text goes on to be written to
        // disk.
        if (!vCardString.isEmpty()) {
            importVcardFromContent(vCardString);
        } else {
            // TODO: Should return argument error?
            raiseError("the content of the vcard is empty");
        }
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        Log.v("public void onActivityResult(resultCode='", resultCode, "', data='", data, "')");
        Log.i("onActivityResult");
        // This runs for every resultCode: the temp file is removed and the original vCard text is
        // returned, so the value is the same whatever the viewer reports.
        if (mVCardFile != null && mVCardFile.exists()) {
            // Delete the file that was created to import contact
            mVCardFile.delete();
        }
        returnValues(mContent);
    }

    public void importVcardFromContent(String vCardString) {
        Log.v("public void importVcardFromContent(vCardString='", vCardString, "')");
        final AbstractClientActivity clientActivity = (AbstractClientActivity) this.getCurrentActivity();
        // The cache directory comes from Path.getPublicVCardCachePath, given the activity and the
        // id of its DVM connection.
        final File vCardCachePath = new File(Path.getPublicVCardCachePath(clientActivity, clientActivity.getDvmConnection().getId()));
        FileWriter fileWriter = null;
        try {
            // createTempFile picks a unique name starting with vcard and ending in .vcf; the
            // append flag changes nothing on a file just created empty.
            mVCardFile = File.createTempFile("vcard", ".vcf", vCardCachePath);
            fileWriter = new FileWriter(mVCardFile, true);
            fileWriter.write(vCardString);
            // Closed here so the text is flushed before the viewer reads the file; the finally
            // block closes it again, which has no effect on an already closed FileWriter.
            fileWriter.close();
        } catch (IOException e) {
            Log.e(e);
            // A failed write leaves no partial file and clears mVCardFile, which the check after
            // the try turns into raiseError.
            if (mVCardFile != null) {
                mVCardFile.delete();
                mVCardFile = null;
            }
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    Log.e(e);
                }
            }
        }

        // If the file couldn't be written, an error is raised and no activity is started.
        if (mVCardFile != null && mVCardFile.exists()) {
            Intent vcardIntent = new Intent();
            vcardIntent.setAction(Intent.ACTION_VIEW);
            // Uri.fromFile yields a file URI, and the MIME type text/x-vcard is what picks the
            // activity that receives it.
            vcardIntent.setDataAndType(Uri.fromFile(mVCardFile), "text/x-vcard");
            Log.i("importVcardIntent: startActivityForResult");
            startActivityForResult(vcardIntent);
        } else {
            Log.e("[CLIENT][CONTROLLER] vCard not found or null");
            raiseError("the vcard file could not be written");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle state) {
        Log.v("public void onSaveInstanceState(state='", state, "')");
        // State is saved only while the temp file exists, that is between writing it and the
        // activity result, so that after recreation onActivityResult can still delete the file and
        // return the text.
        if (mVCardFile != null && mVCardFile.exists()) {
            final String value = mVCardFile.getAbsolutePath();
            state.putString(VCARD_FILE, value);
            state.putString(CONTENT, mContent);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        Log.v("public void onRestoreInstanceState(state='", state, "')");
        // Only VCARD_FILE is tested, because CONTENT is saved with it every time.
        if (state != null && state.containsKey(VCARD_FILE)) {
            mVCardFile = new File(state.getString(VCARD_FILE));
            mContent = state.getString(CONTENT);
        }
    }
}
