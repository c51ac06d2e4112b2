package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.torberex.gma.client.GeneroNativeActivity;
import com.torberex.gma.monitor.AboutActivity;
import com.torberex.gma.monitor.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import standin.host.AndroidHost;

/** The mobile and android front calls, the other apps' answers given as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {

    private final AndroidHost host = AndroidHost.get();
    private int answered;

    @After
    public void shutdown() {
        host.shutdown();
    }

    /** The next other app that a front call opened answers it. */
    private Intent answer(RuntimeLog log, String action, Intent result) {
        assertTrue(log.toString(), host.runUntil(() -> host.getOtherAppIntents().size() > answered, Duration.ofSeconds(30)));
        Intent request = host.getOtherAppIntents().get(answered++);
        assertEquals(action, request.getAction());
        if (result != null) {
            Shadows.shadowOf(host.getFrontActivity()).receiveResult(request, Activity.RESULT_OK, result);
        }
        return request;
    }

    /** Runs the app until the runtime has received the call's answer with these values. */
    private void returned(RuntimeLog log, String... values) {
        assertTrue(log.toString(), host.runUntil(() -> log.contains(FrontCallsTest.returned(values)), Duration.ofSeconds(30)));
    }

    @Test
    public void eachCallReturnsWhatTheDeviceOrTheOtherAppGave() throws Exception {
        try (RuntimeLog log = new RuntimeLog()) {
            // the user has allowed the storage and the location before
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            host.start(AppRunner.launchIntent().putExtra("PATH", new File(ConnectionsTest.APPS, "device.42r").getPath()));
            returned(log, "MobileNetwork");
            returned(log, "1");
            assertTrue(host.runUntil(() -> log.contains("/external-files/Android/data/com.torberex.gma.core/photos\"}}{}}"), Duration.ofSeconds(30)));
            // the system asks the user, who allows the camera
            answer(log, "android.content.pm.action.REQUEST_PERMISSIONS", null);
            assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof GeneroNativeActivity
                    && Shadows.shadowOf(host.getFrontActivity()).getLastRequestedPermission() != null, Duration.ofSeconds(30)));
            ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(host.getFrontActivity()).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
            Shadows.shadowOf(host.getFrontActivity().getApplication()).grantPermissions(Manifest.permission.CAMERA);
            host.getFrontActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
            returned(log, "ok");
            // startActivity: a browser opens the page
            assertEquals(Uri.parse("https://example.org/"), answer(log, Intent.ACTION_VIEW, null).getData());
            returned(log);
            // the mail app sent it
            Intent mail = answer(log, Intent.ACTION_SEND_MULTIPLE, new Intent());
            assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            returned(log, "ok");
            // the gallery gives a photo
            File photo = new File(host.getFrontActivity().getCacheDir(), "photo.png");
            java.nio.file.Files.copy(new File(ConnectionsTest.APPS, "logo.png").toPath(), photo.toPath());
            answer(log, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(Uri.fromFile(photo)));
            assertTrue(log.toString(), host.runUntil(() -> log.contains("photo.png"), Duration.ofSeconds(30)));
            // the scanner read a code
            answer(log, "com.google.zxing.client.android.SCAN", new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
            returned(log, "4006381333931", "EAN_13");
            // another app's activity, for a result: its extras come back as JSON, quotes and nulls too
            answer(log, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://contacts/people/7")).putExtra("name", "Ann \"A\"").putExtra("nick", (String) null));
            returned(log, "content://contacts/people/7", "{\\\"name\\\":\\\"Ann \\\\\\\"A\\\\\\\"\\\",\\\"nick\\\":null}");
            // the app's own about screen, until the user goes back
            assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof AboutActivity, Duration.ofSeconds(30)));
            host.getFrontActivity().onBackPressed();
            // the messaging app sent the text
            Intent sms = answer(log, Intent.ACTION_SENDTO, new Intent());
            assertEquals("smsto:5550100", sms.getDataString());
            assertTrue(log.toString(), host.runUntil(() -> log.toString().split(java.util.regex.Pattern.quote(FrontCallsTest.returned("ok")), -1).length > 2, Duration.ofSeconds(30)));
            // the gallery gives a video
            answer(log, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(Uri.fromFile(photo)));
            assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof SettingsActivity, Duration.ofSeconds(30)));
            host.getFrontActivity().onBackPressed();
            returned(log, "true");
            // the GPS gets a fix
            Location oslo = new Location(LocationManager.GPS_PROVIDER);
            oslo.setLatitude(59.91);
            oslo.setLongitude(10.75);
            oslo.setTime(System.currentTimeMillis());
            LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            assertTrue(log.toString(), host.runUntil(() -> {
                Shadows.shadowOf(locations).simulateLocation(oslo);
                return log.contains("{value \"59.91\"}");
            }, Duration.ofSeconds(30)));
            // the documents app gives a file
            Intent picker = answer(log, Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(Uri.fromFile(photo)));
            assertEquals("image/png", picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
            new Screen(host).waitFor("Done");
            assertTrue(log.toString(), log.contains(FrontCallsTest.returned("ok", "59.91", "10.75")));
        }
    }
}
