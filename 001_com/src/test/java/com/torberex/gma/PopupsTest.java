package com.torberex.gma;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.torberex.gma.client.UncaughtExceptionPopupActivity;
import com.torberex.gma.core.R;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.android.FglLogPopupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import standin.host.AndroidHost;

/** The runtime log and uncaught exception popups; the other popups are in SecurityTest and ModelTest. */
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

    @Test
    public void anUncaughtExceptionEndsTheAppAndItsPopupShowsTheError() {
        host.start(AppRunner.launchIntent());
        assertTrue(host.runUntil(() -> host.getService(ConnectivityService.class) != null, Duration.ofSeconds(20)));
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("broken on purpose");
        });
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof UncaughtExceptionPopupActivity, Duration.ofSeconds(20)));
        assertTrue(host.getAppExit() != null);
        TextView error = (TextView) host.getFrontActivity().findViewById(R.id.gmaUncaughtExceptionPopupText);
        assertTrue(error.getText().toString(), error.getText().toString().startsWith("java.lang.IllegalStateException: broken on purpose"));
        screen.click(screen.find(TextView.class, "OK"));
        assertTrue(host.runUntil(() -> host.getFrontActivity() == null, Duration.ofSeconds(10)));
    }
}
