/*
 * Plays the sound file named by the single argument, looking for it in up to three places. It
 * first tries the path as given. If that file does not exist, an embedded VM connection tries each
 * directory of its file search path in order, while a remote connection asks the resources cache
 * manager to provide the file. Playback runs in the background and the call always returns null at
 * once, whether or not a file was found or played.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import android.media.MediaPlayer;
import android.net.Uri;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.cache.AbstractCacheManager;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.EmbeddedDvmConnection;
import com.torberex.gma.vm.connection.RemoteDvmConnection;

import java.io.File;
import java.util.List;

public class PlaySound extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }

        final String path = (String) args[0];
        final AbstractClientActivity currentActivity = (AbstractClientActivity) getCurrentActivity();
        final AbstractDvmConnection dvmConnection = currentActivity.getDvmConnection();
        final File soundFile = new File(path);

        if (soundFile.exists()) {
            playSoundFile(currentActivity, soundFile);
        } else {
            if (dvmConnection instanceof EmbeddedDvmConnection) {
                List<String> searchpath = dvmConnection.getFileSearchPath();
                // The first directory that contains the path wins; if none does, nothing plays and
                // no error is raised.
                for (String cp : searchpath) {
                    File f = new File(cp, path);
                    if (f.exists()) {
                        playSoundFile(currentActivity, f);
                        break;
                    }
                }
            } else if (dvmConnection instanceof RemoteDvmConnection) {
                final AbstractCacheManager.Response response = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getResourcesCacheManager()
                        .askForResource(currentActivity.getDvmConnection(), path);

                // A failed cache response is silently ignored, and the call still returns null
                // below.
                if (response.isOK()) {
                    playSoundFile(currentActivity, response.getFile());
                }
            }
        }

        // The caller does not wait for playback to finish.
        returnValues(new Object[] { null });
    }

    /**
     * Playing soundFile at soundFile path
     *
     * @param soundFile
     */
    private void playSoundFile(final AbstractClientActivity activity, final File soundFile) {
        Log.v("public void playSoundFile(activity='", activity, "', soundFile='", soundFile, "')");

        // This is checked again because a file supplied by the cache may not exist.
        if (soundFile.exists()) {

            // create returns null when the player cannot be set up for this file; in that case
            // nothing plays.
            final MediaPlayer mediaPlayer = MediaPlayer.create(activity, Uri.parse("file://" + soundFile.getAbsolutePath()));

            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.v("public void onCompletion(mp='", mp, "')");
                        // The player releases itself when playback ends, so no caller has to free
                        // it.
                        mp.release();
                    }
                });

                // The player is handed to the application before it starts.
                activity.getCurrentApplication().addMediaPlayer(mediaPlayer);

                try {
                    // An IllegalStateException from start is swallowed, so invoke still completes
                    // normally.
                    mediaPlayer.start();
                } catch (IllegalStateException ex) {
                    // Ignored.
                }
            }

        }
    }

}
