package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.media.ExifInterface;
import android.widget.ImageView;

import com.torberex.gma.client.GeneroNativeActivity;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.helpers.BitmapHelper;
import com.torberex.gma.monitor.MonitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import standin.host.AndroidHost;

/** Resources of a remote runtime: fetched by file transfer into the disk cache, then read back from it. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    private static final int ACCEPT = 21;

    private final AndroidHost host = AndroidHost.get();
    private final Screen screen = new Screen(host);

    @After
    public void shutdown() {
        host.shutdown();
    }

    private void showImage() {
        ConnectionsTest.connectRemoteRuntime("images.42r");
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof GeneroNativeActivity
                && screen.find(ImageView.class, null) != null
                && ((ImageView) screen.find(ImageView.class, null)).getDrawable() != null, Duration.ofSeconds(30)));
    }

    @Test
    public void aRuntimesImageIsTransferredOnceAndThenReadBackFromTheCache() {
        try (RuntimeLog log = new RuntimeLog()) {
            host.start(AppRunner.launchIntent());
            assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof MonitorActivity, Duration.ofSeconds(20)));
            showImage();
            assertTrue(log.toString(), log.contains("get logo?s=0&t=0: sent "));
            String[] cached = new File(Path.getPrivateFglResourcesCachePath(RuntimeEnvironment.getApplication())).list();
            assertNotNull(cached);
            assertTrue(String.join(",", cached), cached.length >= 2);
            screen.pressAction(ACCEPT);
            assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof MonitorActivity, Duration.ofSeconds(20)));
            showImage();
            assertTrue(log.toString(), log.contains(": cached"));
        }
    }

    /** A cached image is read back as a stream: it is bounded by the max size and turned as its EXIF orientation says. */
    @Test
    public void anImageReadFromAStreamIsBoundedAndTurned() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        javax.imageio.ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        try (FileInputStream stream = new FileInputStream(photo)) {
            Bitmap bitmap = BitmapHelper.create().setInputStream(stream).setMaxSize(16).decode();
            assertEquals(8, bitmap.getWidth());
            assertEquals(16, bitmap.getHeight());
        }
    }
}
