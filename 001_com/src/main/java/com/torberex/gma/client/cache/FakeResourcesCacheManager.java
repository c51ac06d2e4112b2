/*
 * Renders a placeholder JPEG for any requested resource name instead of fetching anything. A
 * worker thread draws the name as white text on a 300x300 blue bitmap, compresses it, and stores
 * the bytes in a Response marked OK. The calling thread blocks on a private lock object until the
 * worker sets a done flag, so the caller gets a synchronous result. The dvm connection is only
 * logged, and close has nothing to release.
 */
package com.torberex.gma.client.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A fake resources cache manager
 */
public class FakeResourcesCacheManager extends AbstractCacheManager {

    /**
     * Bitmap size in pixels. The text is split only by character count, never measured against
     * this width, so long lines can run past the right edge.
     */
    private static final int FAKE_IMAGE_WIDTH = 300;
    private static final int FAKE_IMAGE_HEIGHT = 300;
    private static final int FAKE_TEXT_SIZE = 15;
    /**
     * Characters per drawn line. The same value is also used as the y baseline of the first line.
     */
    private static final int FAKE_TEXT_SPLIT_SIZE = 25;
    private static final int FAKE_IMAGE_BACKGROUND_COLOR = Color.BLUE;
    private static final int FAKE_IMAGE_TEXT_COLOR = Color.WHITE;

    @Override
    public Response askForResourceSynchronously(final AbstractDvmConnection resourceDvmConnection,
                                                final String resourceName) {
        Log.v("public Response askForResourceSynchronously(resourceDvmConnection='", resourceDvmConnection,
              "', resourceName='", resourceName, "')");
        Log.d("[CLIENT][CACHE] Fetching resource URL ", resourceName);
        // A one-element array lets the anonymous Runnable set the flag, since captured locals must
        // be final. Checking the flag under the lock covers a notify that arrives before the
        // caller starts waiting.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        final Response response = new Response();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect(0, 0, FAKE_IMAGE_WIDTH, FAKE_IMAGE_HEIGHT);
                Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(FAKE_IMAGE_BACKGROUND_COLOR);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect, paint);
                paint.setTextSize(FAKE_TEXT_SIZE);
                paint.setColor(FAKE_IMAGE_TEXT_COLOR);
                // The width of "yY" serves as the line spacing for the text.
                float textHeight = paint.measureText("yY");
                List<String> textLines = new ArrayList<>();
                // Cuts the name into 25-character slices. For example, a 60-character name gives
                // slices 0-25, 25-50 and 50-60, which is three lines. An empty name gives no lines
                // and a plain blue image.
                for (int i = 0; i < resourceName.length(); i += FAKE_TEXT_SPLIT_SIZE) {
                    textLines.add(resourceName.substring(i, Math.min(i + FAKE_TEXT_SPLIT_SIZE, resourceName.length())));
                }
                // The first line sits at x=15 and baseline y=25. Each following line moves down by
                // textHeight.
                float textHeightOffset = FAKE_TEXT_SPLIT_SIZE;
                for (String textLine : textLines) {
                    canvas.drawText(textLine, FAKE_TEXT_SIZE, textHeightOffset, paint);
                    textHeightOffset += textHeight;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The JPEG is encoded at quality 90 and held fully in memory. The response's file
                // stays null, and only the stream is set.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                response.setStatus(Status.OK);
                response.setInputStream(new ByteArrayInputStream(baos.toByteArray()));
                // The status and stream are written before the flag is set inside the lock, so the
                // waiting thread sees them once it wakes.
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        }).start();
        try {
            synchronized (lock) {
                while (!done[0]) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            // On interrupt, the response is returned as it stands, possibly still FAILED with no
            // stream, and the thread's interrupt flag is restored.
            Log.e("[CLIENT][CACHE] Lock interrupted while loading resource '", resourceName, "'", e);
            Thread.currentThread().interrupt();
        }
        return response;
    }

    @Override
    public void close() {
        Log.v("public void close()");
        // Do nothing
    }

}
