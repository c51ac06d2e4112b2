/*
 * Installs the first .zip under the "ur/gbc" asset folder into the private GBC path, deleting the
 * previous install before each extraction and recording the digest under GBC_RUNTIME_ZIP_MD5.
 */
package com.torberex.gma.installer;

import android.content.Context;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;

import java.io.File;

public class GbcRuntimeInstaller extends AbstractInstaller {
    private static final String GBC_RUNTIME_ZIP_MD5_FLAG = "GBC_RUNTIME_ZIP_MD5";
    private static final String GBC_RUNTIME_ASSET_FOLDER_NAME = "ur" + File.separatorChar + "gbc";

    public GbcRuntimeInstaller(final Context context) {
        super(context, GBC_RUNTIME_ASSET_FOLDER_NAME, Path.getPrivateGbcPath( context ), GBC_RUNTIME_ZIP_MD5_FLAG );
        Log.v( "public GbcRuntimeInstaller(context='", context, "')" );
    }

    @Override
    protected Boolean doInBackground(final Callback... callbacks) {
        Log.v( "protected Integer doInBackground(callbacks='", callbacks, "')" );
        setCallbacks( callbacks );
        // Passing true wipes the folder first, so files left over from an earlier archive are
        // removed.
        return installResources( true );
    }

    @Override
    public String getName() {
        return "GBC UR RUNTIME";
    }
}
