package com.torberex.gma;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.torberex.gma.vm.android.FglLogPopupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import standin.host.AndroidHost;

/** The runtime log popup (A7); the other popups are in SecurityTest and ModelTest. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    private final AndroidHost host = AndroidHost.get();
    private final Screen screen = new Screen(host);

    @After
    public void shutdown() {
        host.shutdown();
    }

    @Test
    public void anEmbeddedProgramsErrorShowsTheRuntimesLog() {
        host.start(AppRunner.launchIntent().putExtra("PATH", new File("src/test/resources/programs/broken.42r").getAbsolutePath()));
        assertTrue(screen.waitFor("broken.42r: the program stopped on an error\n") instanceof FglLogPopupActivity);
        screen.click(screen.find(TextView.class, "OK"));
        assertTrue(host.runUntil(() -> !(host.getFrontActivity() instanceof FglLogPopupActivity), Duration.ofSeconds(10)));
    }
}
