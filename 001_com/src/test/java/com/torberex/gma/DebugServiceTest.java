package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.torberex.gma.monitor.debug.DebugService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import standin.host.AndroidHost;

/** The debug service started by the launch extra, and its HTTP server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class DebugServiceTest {

    private final AndroidHost host = AndroidHost.get();

    @After
    public void shutdown() {
        host.shutdown();
    }

    /** What the debug server answers, fetched while the app keeps running. */
    private String get(String path) throws Exception {
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            try (InputStream in = new URL("http://localhost:6480" + path).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return e.toString();
            }
        });
        assertTrue(host.runUntil(answer::isDone, Duration.ofSeconds(30)));
        return answer.get();
    }

    @Test
    public void theLaunchExtraStartsTheServiceWhichShowsTheProgramsTreeAndHighlightsAWidget() throws Exception {
        host.start(AppRunner.launchIntent().putExtra("DEBUG_SERVICE", "enable")
                .putExtra("PATH", new File(ConnectionsTest.APPS, "demo.42r").getPath()));
        new Screen(host).waitFor("Name");
        assertTrue(host.runUntil(DebugService::isRunning, Duration.ofSeconds(30)));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());

        String tree = get("/aui");
        assertTrue(tree, tree.contains("Greetings"));
        assertEquals("highlighted 6\n", get("/highlight?id=6"));
        assertEquals("recording: false\n", get("/logcat"));
        assertTrue(get("/console").length() > 0);
    }
}
