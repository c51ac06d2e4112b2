package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torberex.gma.core.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.stream.Stream;

import standin.host.AndroidHost;

/** Front calls: a program's FunctionCall nodes, answered to the runtime stand-in (its log). */
@RunWith(RobolectricTestRunner.class)
public class FrontCallsTest {

    private final AndroidHost host = AndroidHost.get();

    @After
    public void shutdown() {
        host.shutdown();
    }

    /** Runs the program in the embedded runtime until it shows "Done"; what the runtime received. */
    private String run(String module) {
        try (RuntimeLog log = new RuntimeLog()) {
            host.start(AppRunner.launchIntent().putExtra("PATH", new File(ConnectionsTest.APPS, module).getPath()));
            assertTrue(log.toString(), host.runUntil(() -> log.contains("received: event _om") && new Screen(host).find(android.widget.TextView.class, "Done") != null,
                    Duration.ofSeconds(30)));
            return log.toString();
        }
    }

    /** The FunctionCallEvent that the front end sends for a call that returned these values. */
    static String returned(String... values) {
        StringBuilder event = new StringBuilder("{{FunctionCallEvent 0{{result \"0\"}}{");
        for (int i = 0; i < values.length; i++) {
            event.append("{FunctionCallReturn ").append(i + 1).append("{{isNull \"0\"}{value \"").append(values[i]).append("\"}}{}}");
        }
        return event.append("}}}").toString();
    }

    @Test
    public void standardCallsAnswerAndDispatchErrorsGiveTheirStatus() {
        String log = run("frontcalls.42r");
        for (String value : new String[] {"ANDROID", System.getenv("HOME"), "GMA", "1.40.17", "320x470", "en_US", "d32a040,d32x040"}) {
            assertTrue(value + "\n" + log, log.contains(returned(value)));
        }
        // unknown function, unknown module, wrong number of arguments
        assertTrue(log, log.contains("{{FunctionCallEvent 0{{result \"-1\"}}{}}}"));
        assertTrue(log, log.contains("{{FunctionCallEvent 0{{result \"-2\"}}{}}}"));
        assertTrue(log, log.contains("{{FunctionCallEvent 0{{result \"-3\"}}"));
        // launchUrl: the browser is asked to show the page
        Intent browser = host.getOtherAppIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/", browser.getDataString());
    }

    @Test
    public void localStorageKeepsItemsUntilRemovedOrCleared() {
        String log = run("localstorage.42r");
        assertTrue(log, log.contains(returned("apple")));
        assertTrue(log, log.contains(returned("[\\\"fruit\\\"]")));
        assertTrue(log, log.contains("{{FunctionCallEvent 0{{result \"0\"}}{{FunctionCallReturn 1{{isNull \"1\"}{value \"\"}}{}}}}}"));
        assertTrue(log, log.contains(returned("[]")));
    }

    @Test
    public void qaCallsReadTheScreenAndTheirErrorsComeBack() {
        String log = run("qa.42r");
        assertTrue(log, log.contains(returned("PORTRAIT")));
        assertTrue(log, log.contains(returned("Connection/UserInterface(qa)/Window(screen)/Form(qa)/Grid/FormField(formonly.name)")));
        assertTrue(log, log.contains(returned("Ann")));
        assertTrue(log, log.contains(returned("[\\\"Red\\\",\\\"Green\\\"]")));
        assertTrue(log, log.contains(returned("test\\nmy\\tunescapedstring")));
    }

    @Test
    public void cordovaCallsReachThePluginsOfTheDescriptorsAndKeepWhatComesLater() {
        String log = run("cordova.42r");
        assertTrue(log, log.contains(returned("[\\\"ReversePlugin\\\",\\\"GeneroTestPlugin\\\"]")));
        assertTrue(log, log.contains("{value \"{\\\"id\\\":\\\"com.torberex.gma.cordova.genero-test-plugin\\\""));
        for (String value : new String[] {"hi", "thread", "bg", "42", "1.3", "\\\"dGVzdA==\\\""}) {
            assertTrue(value + "\n" + log, log.contains(returned(value)));
        }
        // called without waiting: its answer is kept until asked for
        assertTrue(log, log.contains("{value \"later\"}}{}}{FunctionCallReturn 2{{isNull \"0\"}{value \"GeneroTestPlugin-stringEchoInBg:"));
        assertTrue(log, log.contains(returned("[]")));
    }

    @Test
    public void aCustomersFrontCallAndCordovaPluginAreFoundAndCalled() {
        String log = run("extension.42r");
        assertTrue(log, log.contains(returned("Hello Ann")));
        assertTrue(log, log.contains(returned("desserts")));
    }

    @Test
    public void filesTravelBothWaysThroughTheServersFileTransfers() throws Exception {
        // a file on the device, for the program to take
        File appData = new File(Path.getPublicAppdataCachePath(RuntimeEnvironment.getApplication()));
        appData.mkdirs();
        Files.write(new File(appData, "note.txt").toPath(), "from the device".getBytes(StandardCharsets.UTF_8));
        host.start(AppRunner.launchIntent().putExtra("URL", GasProcess.base() + "/files/ua/r/files"));
        new Screen(host).waitFor("Done");
        assertEquals(new String(Files.readAllBytes(new File("../002_gas/src/main/gar/welcome.42r").toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(appData, "welcome.txt").toPath()), StandardCharsets.UTF_8));
        try (Stream<java.nio.file.Path> files = Files.walk(new File("target/gas-root").toPath())) {
            java.nio.file.Path uploaded = files.filter(file -> file.endsWith("back.txt.upload")).reduce((first, last) -> last).get();
            assertEquals("from the device", new String(Files.readAllBytes(uploaded), StandardCharsets.UTF_8));
        }
    }
}
