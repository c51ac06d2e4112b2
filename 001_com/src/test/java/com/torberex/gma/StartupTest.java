package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torberex.gma.core.Path;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.monitor.MonitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import standin.host.AndroidHost;

/** The launch and first-run install, and the monitor, from the launcher's start. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private final AndroidHost host = AndroidHost.get();

    @After
    public void shutdown() {
        host.shutdown();
    }

    private Activity launch() {
        host.start(AppRunner.launchIntent());
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof MonitorActivity, Duration.ofSeconds(20)));
        return host.getFrontActivity();
    }

    @Test
    public void aLauncherStartInstallsTheBundledFilesAndShowsTheMonitor() {
        launch();
        File fglDir = new File(Path.getPrivateFglDirPath(RuntimeEnvironment.getApplication()));
        assertTrue(new File(fglDir, "etc/fglprofile").isFile());
        assertTrue(new File(fglDir, "lib/README").isFile());
        assertTrue(new File(Path.getPrivateAppsPath(RuntimeEnvironment.getApplication()), "demo.42r").isFile());
        assertTrue(new File(Path.getPrivateGbcPath(RuntimeEnvironment.getApplication()), "js/gbc.js").isFile());
        assertTrue(ConnectivityService.getInstance() != null);
        String screen = AppRunner.screenText(host);
        int port = ConnectivityService.getInstance().getRemoteFglServer().getServerSocket().getLocalPort();
        assertTrue(screen, screen.matches("(?s).*Waiting for a runtime on \\S+:" + port + "\\b.*"));
        assertTrue(screen, screen.contains("Run embedded"));
    }

    @Test
    public void aSecondStartSkipsTheUnchangedArchives() throws Exception {
        launch();
        File marker = new File(Path.getPrivateFglDirPath(RuntimeEnvironment.getApplication()), "marker");
        assertTrue(marker.createNewFile());
        host.getFrontActivity().finish();
        host.run(Duration.ofMillis(200));
        launch();
        // an install starts from an empty folder: the file left there shows that none ran
        assertTrue(marker.isFile());
        assertEquals(MonitorActivity.class, host.getFrontActivity().getClass());
    }
}
