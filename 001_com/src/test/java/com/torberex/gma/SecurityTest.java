package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torberex.gma.client.GeneroNativeActivity;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.ssl.AllowCertificatePopupActivity;
import com.torberex.gma.client.sso.SsoPopupActivity;
import com.torberex.gma.core.db.helpers.SettingsDbHelper;
import com.torberex.gma.monitor.settings.ManageAllowedCertificatesActivity;
import com.torberex.gma.vm.android.HttpConnectionExceptionPopupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.host.AndroidHost;

/** HTTPS to a server with a self-signed certificate: the trust popup and the allowed certificates; sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private final AndroidHost host = AndroidHost.get();
    private final Screen screen = new Screen(host);

    @After
    public void shutdown() {
        host.shutdown();
    }

    private static int allowedCertificates() {
        SettingsDbHelper helper = new SettingsDbHelper(RuntimeEnvironment.getApplication());
        try (SQLiteDatabase database = helper.getReadableDatabase();
             Cursor rows = database.query("allowed_certificates", new String[] {"domain"}, null, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void aSelfSignedServerIsTrustedOnceAskedAndRememberedThenTheListForgetsIt() throws Exception {
        host.start(AppRunner.launchIntent().putExtra("URL", GasProcess.httpsBase() + "/demo/ua/r/demo"));
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof AllowCertificatePopupActivity, Duration.ofSeconds(30)));
        assertTrue(screen.find(TextView.class, null) != null && AppRunner.screenText(host).contains("Subject: CN=localhost"));
        screen.click(screen.find(TextView.class, "Yes to all"));
        assertTrue(screen.waitFor("Name") instanceof GeneroNativeActivity);
        assertEquals(1, allowedCertificates());

        // the settings' certificates screen lists it and one more; a swipe to the left forgets it
        try (SQLiteDatabase database = new SettingsDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            ContentValues other = new ContentValues();
            other.put("name", "CN=other");
            other.put("domain", "other.example");
            database.insert("allowed_certificates", null, other);
        }
        host.start(new android.content.Intent(RuntimeEnvironment.getApplication(), ManageAllowedCertificatesActivity.class));
        screen.waitFor("localhost\nCN=localhost");
        RecyclerView list = (RecyclerView) host.getFrontActivity().findViewById(com.torberex.gma.core.R.id.gmaManageAllowedCertificatesRecyclerView);
        View item = list.getChildAt(0);
        int y = item.getTop() + item.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.getWidth() - 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, item.getWidth() - 10 - step * item.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, -item.getWidth(), y, 0));
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> allowedCertificates() == 1, Duration.ofSeconds(10)));
        // clear all
        screen.click(screen.find(TextView.class, "Clear"));
        assertEquals(0, allowedCertificates());
        assertEquals("1 allowed certificates removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedCertificateIsAConnectionErrorAndRetryAsksAgain() throws Exception {
        host.start(AppRunner.launchIntent().putExtra("URL", GasProcess.httpsBase() + "/demo/ua/r/demo"));
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof AllowCertificatePopupActivity, Duration.ofSeconds(30)));
        screen.click(screen.find(TextView.class, "No"));
        assertTrue(screen.waitFor("HTTP connection error: CertificateNotAllowedException") instanceof HttpConnectionExceptionPopupActivity);
        screen.click(screen.find(TextView.class, "Retry"));
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof AllowCertificatePopupActivity, Duration.ofSeconds(30)));
        // yes: trusted for this run only
        screen.click(screen.find(TextView.class, "Yes"));
        assertTrue(screen.waitFor("Name") instanceof GeneroNativeActivity);
        assertEquals(0, allowedCertificates());
    }

    @Test
    public void aSignInPageOpensTheSsoPopupAndTheProgramStartsOnceSignedIn() throws Exception {
        String url = GasProcess.base() + "/delegated/ua/r/delegated";
        host.start(AppRunner.launchIntent().putExtra("URL", url));
        assertTrue(AppRunner.screenText(host), host.runUntil(() -> host.getFrontActivity() instanceof SsoPopupActivity, Duration.ofSeconds(30)));
        WebView page = (WebView) host.getFrontActivity().findViewById(com.torberex.gma.core.R.id.gmaSsoPopupWebView);
        assertEquals(url, Shadows.shadowOf(page).getLastLoadedUrl());
        // the user signs in: the page's form asks for the program's URL with the user's name
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "?user=ann");
        GeneroNativeActivity program = (GeneroNativeActivity) screen.waitFor("Quit");
        // the delegation service let "ann" in: the program greets her in its window's title
        assertEquals("Welcome ann", program.getCurrentApplication().getNodesManager().getNode(1).getAttribute(AbstractNode.AttributeType.TEXT));
    }
}
