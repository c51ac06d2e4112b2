package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torberex.gma.client.GeneroNativeActivity;
import com.torberex.gma.client.ssl.AllowCertificatePopupActivity;
import com.torberex.gma.core.R;
import android.support.v7.app.AlertDialog;
import com.torberex.gma.monitor.MonitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;

import standin.host.AndroidHost;

/** The monitor's own actions. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    private final AndroidHost host = AndroidHost.get();
    private final Screen screen = new Screen(host);

    @After
    public void shutdown() {
        host.shutdown();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void openMonitor() {
        host.start(AppRunner.launchIntent());
        assertTrue(host.runUntil(() -> screen.find(TextView.class, "Run on server") != null, Duration.ofSeconds(20)));
    }

    /**
     * The demo server that "Start demo" names is this machine's server: the network reaches it
     * through a proxy that tunnels every HTTPS connection to the server's HTTPS port.
     */
    @Test
    public void startDemoOpensTheDemoServersProgram() throws Exception {
        URI server = URI.create(GasProcess.httpsBase());
        ServerProxy proxy = new ServerProxy(server.getHost(), server.getPort(), 0);
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(proxy.port()));
        try {
            openMonitor();
            screen.click(screen.find(TextView.class, "Start demo"));
            assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof AllowCertificatePopupActivity, Duration.ofSeconds(30)));
            screen.click(screen.find(TextView.class, "Yes"));
            assertTrue(screen.waitFor("Name") instanceof GeneroNativeActivity);
        } finally {
            proxy.close();
        }
    }

    @Test
    public void runOnServerRefusesAMalformedUrlAndKeepsTheUrlsItRan() throws Exception {
        openMonitor();
        runOnServer().setText("localhost:80a/gas");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(Duration.ofMillis(100));
        assertEquals("Malformed URL", ShadowToast.getTextOfLatestToast());
        String url = GasProcess.base() + "/demo/ua/r/demo";
        runOnServer().setText(url);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.waitFor("Name").onBackPressed();
        assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof MonitorActivity, Duration.ofSeconds(20)));
        // the history lists it; a tap runs it again
        runOnServer();
        ListView history = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.runOnServerList);
        int position = 0;
        while (!url.equals(history.getItemAtPosition(position))) {
            position++;
        }
        history.performItemClick(null, position, position);
        assertTrue(screen.waitFor("Name") instanceof GeneroNativeActivity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMonitorShowsOneBarWithItsTitle() {
        openMonitor();
        MonitorActivity monitor = (MonitorActivity) host.getFrontActivity();
        assertEquals(null, monitor.getSupportActionBar());
        // the collapsing toolbar draws its title (white on the bar)
        View header = monitor.findViewById(R.id.monitorCollapsingToolBar);
        Bitmap drawn = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(drawn));
        int title = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                title += drawn.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue(String.valueOf(title), title > 100);
    }

    /** Opens the "Run on server" dialog; its URL field. */
    private TextView runOnServer() {
        screen.click(screen.find(TextView.class, "Run on server"));
        host.run(Duration.ofMillis(100));
        return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.runOnServerUrl);
    }
}
