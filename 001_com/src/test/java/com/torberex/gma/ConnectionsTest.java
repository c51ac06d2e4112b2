package com.torberex.gma;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torberex.gma.client.GeneroNativeActivity;
import com.torberex.gma.client.ssl.AllowCertificatePopupActivity;
import com.torberex.gma.core.R;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.monitor.MonitorActivity;
import com.torberex.gma.vm.connection.EmbeddedDvmConnection;
import com.torberex.gma.vm.server.RemoteFglServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.host.AndroidHost;
import standin.runtime.Dvm;

/**
 * The demo program (src/main/apps/demo.42r) runs through each kind of
 * connection; its form shows, a typed name and the Greet action go back to the program, and its
 * greeting comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    private static final int GREET = 11;
    private static final int CANCEL = 13;
    static final File APPS = new File("src/main/apps").getAbsoluteFile();

    private final AndroidHost host = AndroidHost.get();
    private final Screen screen = new Screen(host);

    @After
    public void shutdown() {
        host.shutdown();
    }

    @Test
    public void theEmbeddedRuntimeRunsTheProgramOfThePathExtra() {
        host.start(AppRunner.launchIntent().putExtra("PATH", new File(APPS, "demo.42r").getPath()));
        greet();
        screen.pressAction(CANCEL);
        // the program's end ends the activity
        assertTrue(AppRunner.screenText(host),
                host.runUntil(() -> !(host.getFrontActivity() instanceof GeneroNativeActivity), Duration.ofSeconds(20)));
    }

    @Test
    public void theApplicationsBrowserStartsAnInstalledProgram() {
        host.start(AppRunner.launchIntent());
        assertTrue(host.runUntil(() -> screen.find(TextView.class, "Run embedded") != null, Duration.ofSeconds(20)));
        // the user has allowed the storage that the browser asks for
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.click(screen.find(TextView.class, "Run embedded"));
        // the app's own programs, installed at the first start
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> screen.find(TextView.class, "InternalGeneroApps") != null, Duration.ofSeconds(20)));
        screen.click(screen.find(TextView.class, "InternalGeneroApps"));
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> screen.find(TextView.class, "demo.42r") != null, Duration.ofSeconds(20)));
        screen.click(screen.find(TextView.class, "demo.42r"));
        greet();
        // the browser, left without history, is gone: the program's end shows the monitor
        screen.pressAction(CANCEL);
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof MonitorActivity, Duration.ofSeconds(20)));
    }

    @Test
    public void aRemoteRuntimeConnectsToTheClientsPort() throws Exception {
        host.start(AppRunner.launchIntent());
        assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof MonitorActivity, Duration.ofSeconds(20)));
        // the front end's information, asked on the same port
        try (Socket socket = new Socket("localhost", RemoteFglServer.DEFAULT_PORT)) {
            socket.getOutputStream().write("feinfo\n".getBytes(StandardCharsets.UTF_8));
            String information = new String(readAll(socket.getInputStream()), StandardCharsets.UTF_8);
            assertTrue(information, information.startsWith("gma.packageName: com.torberex.gma.core\n"));
        }
        connectRemoteRuntime("demo.42r");
        greet();
    }

    @Test
    public void theDebuggerAttachesToTheEmbeddedRuntimeBeforeItsProgramGreets() throws Exception {
        host.start(AppRunner.launchIntent().putExtra("PATH", new File(APPS, "demo.42r").getPath()));
        assertTrue(host.runUntil(() -> ConnectivityService.getInstance() != null, Duration.ofSeconds(20)));
        // the app's main thread alone: the runtime connects and greets, the program's form does not open yet
        assertTrue(idleUntil(() -> ConnectivityService.getInstance().getDvmConnections().stream()
                .anyMatch(connection -> connection instanceof EmbeddedDvmConnection), Duration.ofSeconds(20)));
        try (Socket fgldb = new Socket("localhost", RemoteFglServer.DEFAULT_PORT)) {
            fgldb.getOutputStream().write("fgldb\n".getBytes(StandardCharsets.UTF_8));
            idleUntil(() -> false, Duration.ofSeconds(2));
            greet();
        }
    }

    private static boolean idleUntil(java.util.function.BooleanSupplier condition, Duration timeout) throws InterruptedException {
        for (long end = System.nanoTime() + timeout.toNanos(); System.nanoTime() < end; Thread.sleep(10)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theServerRunsTheProgramOfTheUrlExtra() throws Exception {
        host.start(AppRunner.launchIntent().putExtra("URL", GasProcess.base() + "/demo/ua/r/demo"));
        greet();
        screen.pressAction(CANCEL);
        assertTrue(AppRunner.screenText(host),
                host.runUntil(() -> !(host.getFrontActivity() instanceof GeneroNativeActivity), Duration.ofSeconds(20)));
    }

    @Test
    public void aProgramOnTheServerOutlivesAShortOutage() throws Exception {
        URI server = URI.create(GasProcess.httpsBase());
        ServerProxy proxy = new ServerProxy(server.getHost(), server.getPort(), 0);
        int port = proxy.port();
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(port));
        try {
            // a server name that reaches the server through the proxy only
            host.start(AppRunner.launchIntent().putExtra("URL", "https://gas.example:" + server.getPort() + "/gas/demo/ua/r/demo"));
            assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof AllowCertificatePopupActivity, Duration.ofSeconds(30)));
            screen.click(screen.find(TextView.class, "Yes"));
            assertTrue(AppRunner.screenText(host), host.runUntil(() -> screen.find(EditText.class, null) != null, Duration.ofSeconds(30)));
            // the server cannot be reached when Greet is pressed, and can again two seconds later
            proxy.close();
            ((EditText) screen.find(EditText.class, null)).setText("Grace Hopper");
            screen.pressAction(GREET);
            host.run(Duration.ofSeconds(2));
            proxy = new ServerProxy(server.getHost(), server.getPort(), port);
            assertTrue(AppRunner.screenText(host), host.runUntil(() -> screen.find(TextView.class, "Hello Grace Hopper") != null, Duration.ofSeconds(30)));
        } finally {
            proxy.close();
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void theMonitorRunsAProgramOnTheServerAndBackClosesIt() throws Exception {
        host.start(AppRunner.launchIntent());
        assertTrue(host.runUntil(() -> screen.find(TextView.class, "Run on server") != null, Duration.ofSeconds(20)));
        screen.click(screen.find(TextView.class, "Run on server"));
        host.run(Duration.ofMillis(100));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.runOnServerUrl)).setText(GasProcess.base() + "/demo/ua/r/demo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        greet();
        host.getFrontActivity().onBackPressed();
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof MonitorActivity, Duration.ofSeconds(20)));
    }

    @Test
    public void theServerStartsAChildProgramAsANewTask() throws Exception {
        host.start(AppRunner.launchIntent().putExtra("URL", GasProcess.base() + "/tasks/ua/r/tasks"));
        Activity tasks = screen.waitFor("Open a child program");
        screen.click(screen.find(TextView.class, "Open a child program"));
        Activity child = screen.waitFor("Back");
        assertTrue(child != tasks);
        screen.click(screen.find(TextView.class, "Back"));
        // the child's end ends its activity and the parent's shows again
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() == tasks, Duration.ofSeconds(20)));
        assertTrue(screen.find(TextView.class, "Quit") != null);
    }

    /** A runtime that connects to the client's port, as the runtime stand-in, running a program of APPS. */
    static void connectRemoteRuntime(String module) {
        new Thread(() -> {
            try (Socket socket = new Socket("localhost", RemoteFglServer.DEFAULT_PORT)) {
                Dvm.run(socket.getInputStream(), socket.getOutputStream(), APPS.getPath(), module, null, null);
            } catch (Exception e) {
                System.err.println("remote runtime: " + e);
            }
        }, "remote-runtime").start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }

    /** Waits for the demo form, types a name as a user can, presses Greet and waits for the whole greeting. */
    private void greet() {
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof GeneroNativeActivity
                && screen.find(EditText.class, null) != null, Duration.ofSeconds(30)));
        EditText name = (EditText) screen.find(EditText.class, null);
        assertTrue("the name field can be typed in", name.isShown() && name.isEnabled());
        name.setText("Grace Hopper");
        screen.pressAction(GREET);
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> {
            TextView greeting = (TextView) screen.find(TextView.class, "Hello Grace Hopper");
            // the greeting spans the grid's 30 columns, wide enough for the whole text
            return greeting != null && greeting.getWidth() == ((View) greeting.getParent()).getWidth();
        }, Duration.ofSeconds(20)));
    }
}
