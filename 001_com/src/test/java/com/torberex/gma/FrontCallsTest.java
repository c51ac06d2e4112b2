package com.torberex.gma;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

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

    @Test
    public void standardCallsAnswerAndDispatchErrorsGiveTheirStatus() {
        String log = run("frontcalls.42r");
        assertTrue(log, log.contains("{{FunctionCallEvent 0{{result \"0\"}}{{FunctionCallReturn 1{{isNull \"0\"}{value \"ANDROID\"}}{}}}}}"));
        assertTrue(log, log.contains("{{FunctionCallEvent 0{{result \"0\"}}{{FunctionCallReturn 1{{isNull \"0\"}{value \"" + System.getenv("HOME") + "\"}}"));
        // unknown function, unknown module, wrong number of arguments
        assertTrue(log, log.contains("{{FunctionCallEvent 0{{result \"-1\"}}{}}}"));
        assertTrue(log, log.contains("{{FunctionCallEvent 0{{result \"-2\"}}{}}}"));
        assertTrue(log, log.contains("{{FunctionCallEvent 0{{result \"-3\"}}"));
    }
}
