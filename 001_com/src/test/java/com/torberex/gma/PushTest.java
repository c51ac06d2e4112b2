package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.torberex.gma.client.fcm.FcmMessageListenerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;

import standin.host.AndroidHost;

/** Remote notifications through the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final AndroidHost host = AndroidHost.get();

    @After
    public void shutdown() {
        host.shutdown();
    }

    /** The push service delivers a message to the app, as Firebase does. */
    private static void push(String data) {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FcmMessageListenerService.class)
                .putExtra("from", "100000000001").putExtra("genero_notification", data));
    }

    @Test
    public void aMessagePushedWhileTheProgramRunsReachesItAndIsReadBack() {
        try (RuntimeLog log = new RuntimeLog()) {
            host.start(AppRunner.launchIntent().putExtra("PATH", new File(ConnectionsTest.APPS, "push.42r").getPath()));
            assertTrue(log.toString(), host.runUntil(() -> log.contains("{{FunctionCallEvent 0{{result \"0\"}}{{FunctionCallReturn 1{{isNull \"0\"}{value \""), Duration.ofSeconds(30)));
            push("{\"title\":\"Sale\",\"content\":\"Today only\"}");
            assertTrue(log.toString(), host.runUntil(() -> log.contains("action notificationpushed"), Duration.ofSeconds(30)));
            assertTrue(log.toString(), host.runUntil(() -> log.contains("Today only"), Duration.ofSeconds(30)));
            new Screen(host).waitFor("Done");
            // the notification is shown too
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            assertEquals("Sale", Shadows.shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        }
    }
}
