package com.torberex.gma;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.torberex.gma.client.GeneroNativeActivity;
import com.torberex.gma.core.Path;
import com.torberex.gma.monitor.MonitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
}
