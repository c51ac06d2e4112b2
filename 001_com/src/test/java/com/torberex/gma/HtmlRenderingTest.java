package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.torberex.gma.client.GeneroURActivity;
import com.torberex.gma.core.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import standin.host.AndroidHost;

/**
 * HTML rendering: the web client's page in the app's WebView. The page's scripts don't run
 * here; the test plays the page's part through the gURAPI bridge, as the bundled page does.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlRenderingTest {

    private final AndroidHost host = AndroidHost.get();

    @After
    public void shutdown() {
        host.shutdown();
    }

    @Test
    public void theWebClientGetsTheProgramsOrdersAndSendsAnEventBack() throws Exception {
        // the user switched HTML rendering on in the settings
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_frontends_toggle_ur_switch", true).commit();
        try (RuntimeLog log = new RuntimeLog()) {
            host.start(AppRunner.launchIntent().putExtra("PATH", new File(ConnectionsTest.APPS, "demo.42r").getPath()));
            assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof GeneroURActivity, Duration.ofSeconds(30)));
            WebView page = host.getFrontActivity().findViewById(R.id.gmaGeneroBrowserMainWebview);
            ShadowWebView browser = Shadows.shadowOf(page);
            assertTrue(host.runUntil(() -> browser.getLastLoadedUrl() != null, Duration.ofSeconds(30)));
            String index = browser.getLastLoadedUrl();
            assertTrue(index, index.contains("/index.html?UR_PLATFORM_TYPE=native"));

            // the page has loaded: the app puts its bridge in, and serves it
            browser.getWebViewClient().onPageFinished(page, index);
            assertTrue(browser.getLastLoadedUrl().contains("gbc.nativebridge.js"));
            WebResourceResponse bridge = browser.getWebViewClient().shouldInterceptRequest(page, request(
                    Uri.parse(index.substring(0, index.indexOf("index.html")) + "gbc.nativebridge.js")));
            assertTrue(new String(bridge.getData().readAllBytes(), StandardCharsets.UTF_8).contains("gURAPI.urMethodsOverriden()"));

            // the bridge and the web client, as their scripts do
            Object gURAPI = browser.getJavascriptInterface("gURAPI");
            ReflectionHelpers.callInstanceMethod(gURAPI, "urMethodsOverriden");
            assertTrue(host.runUntil(() -> browser.getLastLoadedUrl().startsWith("javascript:window.gbcWrapper.emit(\"ready\""), Duration.ofSeconds(30)));
            ReflectionHelpers.callInstanceMethod(gURAPI, "URReady", ReflectionHelpers.ClassParameter.from(String.class, "{\"name\":\"GBC\"}"));
            assertTrue(browser.getLastLoadedUrl(), host.runUntil(() -> browser.getLastLoadedUrl().contains("emit(\"receive\"")
                    && browser.getLastLoadedUrl().contains("Greetings"), Duration.ofSeconds(30)));
            ReflectionHelpers.callInstanceMethod(gURAPI, "send", ReflectionHelpers.ClassParameter.from(String.class, "{ActionEvent 0 {{idRef \"11\"}}}"),
                    ReflectionHelpers.ClassParameter.from(String.class, "{}"));
            assertTrue(log.toString(), host.runUntil(() -> log.contains("action greet"), Duration.ofSeconds(30)));
            assertTrue(log.toString(), log.contains("{name \"GBC\"}}"));
        }
    }

    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
