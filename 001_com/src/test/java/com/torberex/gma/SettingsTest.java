package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ConnectivityHelper;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.monitor.settings.ManageAllowedCertificatesActivity;
import com.torberex.gma.monitor.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import standin.host.AndroidHost;

/** The settings screen, opened from the monitor: each preference does what its code says. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingsTest {

    private final AndroidHost host = AndroidHost.get();
    private final Screen screen = new Screen(host);
    private PreferenceFragment settings;

    @After
    public void shutdown() {
        host.shutdown();
    }

    private void openSettings() {
        host.start(AppRunner.launchIntent());
        assertTrue(host.runUntil(() -> screen.find(TextView.class, "Settings") != null, Duration.ofSeconds(20)));
        screen.click(screen.find(TextView.class, "Settings"));
        assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof SettingsActivity, Duration.ofSeconds(20)));
        settings = (PreferenceFragment) host.getFrontActivity().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** What a tap on the preference does. */
    private void tap(String key) {
        Preference preference = settings.findPreference(key);
        if (preference.getOnPreferenceClickListener() != null) {
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        } else {
            ReflectionHelpers.callInstanceMethod(preference, "onClick");
        }
        host.run(Duration.ofMillis(200));
    }

    @Test
    public void theSwitchesStartAndStopWhatTheyName() {
        openSettings();
        assertTrue(ConnectivityHelper.isRemoteFglServerRunning());
        tap(SettingsActivity.KEY_PREF_ADVANCED_TOGGLE_FGL_SERVICES);
        assertTrue(host.runUntil(() -> !ConnectivityHelper.isRemoteFglServerRunning(), Duration.ofSeconds(10)));
        tap(SettingsActivity.KEY_PREF_ADVANCED_TOGGLE_FGL_SERVICES);
        assertTrue(host.runUntil(ConnectivityHelper::isRemoteFglServerRunning, Duration.ofSeconds(10)));

        assertFalse(settings.findPreference(SettingsActivity.KEY_PREF_ADVANCED_TOGGLE_RECORD_LOGCAT).isEnabled());
        tap(SettingsActivity.KEY_PREF_ADVANCED_TOGGLE_DEBUG_SERVICE);
        assertTrue(host.runUntil(DebugService::isRunning, Duration.ofSeconds(10)));
        assertTrue(settings.findPreference(SettingsActivity.KEY_PREF_ADVANCED_TOGGLE_RECORD_LOGCAT).isEnabled());
        tap(SettingsActivity.KEY_PREF_ADVANCED_TOGGLE_DEBUG_SERVICE);
        assertTrue(host.runUntil(() -> !DebugService.isRunning(), Duration.ofSeconds(10)));

        int level = Log.LOG_LEVEL;
        tap(SettingsActivity.KEY_PREF_ADVANCED_TOGGLE_LOG_VERBOSITY);
        assertEquals("Verbose log enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(android.util.Log.INFO, Log.LOG_LEVEL);
        Log.LOG_LEVEL = level;
    }

    @Test
    public void theUrlIsCheckedAndTheClearingsAndCertificatesDoTheirPart() throws IOException {
        openSettings();
        ((EditTextPreference) settings.findPreference(SettingsActivity.KEY_PREF_UR_EXTERNAL_HTTP_URL)).setText("not a url");
        host.run(Duration.ofMillis(200));
        assertTrue(AppRunner.screenText(host), AppRunner.screenText(host).contains("The web client URL is not valid (not a url)"));
        ShadowDialog.getLatestDialog().dismiss();

        tap(SettingsActivity.KEY_PREF_ADVANCED_CLEAR_COOKIES);
        assertEquals("Cookies cleared", ShadowToast.getTextOfLatestToast());

        Activity activity = host.getFrontActivity();
        File cached = new File(activity.getCacheDir(), "tmp/cached.txt");
        assertTrue(cached.createNewFile());
        tap(SettingsActivity.KEY_PREF_ADVANCED_CLEAR_CACHE);
        assertFalse(cached.exists());
        assertTrue(cached.getParentFile().isDirectory());

        tap(SettingsActivity.KEY_PREF_SECURITY_MANAGE_CERTIFICATES);
        assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof ManageAllowedCertificatesActivity, Duration.ofSeconds(10)));
    }
}
