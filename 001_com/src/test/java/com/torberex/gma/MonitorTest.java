package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;

import standin.host.AndroidHost;

/** The monitor's own actions (A2). */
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
        ServerSocket proxy = new ServerSocket(0);
        Thread tunnels = new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    InputStream request = client.getInputStream();
                    // CONNECT demo.example:443 HTTP/1.1, headers, empty line
                    for (int c, last4 = 0; (c = request.read()) >= 0 && (last4 = last4 << 8 | c) != 0x0d0a0d0a; ) {
                    }
                    Socket target = new Socket(server.getHost(), server.getPort());
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    pump(request, target.getOutputStream());
                    pump(target.getInputStream(), client.getOutputStream());
                }
            } catch (IOException closed) {
                // the test ended
            }
        });
        tunnels.setDaemon(true);
        tunnels.start();
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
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

    /** Opens the "Run on server" dialog; its URL field. */
    private TextView runOnServer() {
        screen.click(screen.find(TextView.class, "Run on server"));
        host.run(Duration.ofMillis(100));
        return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.runOnServerUrl);
    }

    private static void pump(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = from.read(buffer)) > 0; ) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
                to.close();
            } catch (IOException closed) {
                // one side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
