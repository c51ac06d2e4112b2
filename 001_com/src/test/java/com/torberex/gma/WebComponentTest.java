package com.torberex.gma;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;

import com.torberex.gma.client.GeneroNativeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.host.AndroidHost;

/**
 * A WEBCOMPONENT field: its page from the program's folder, the gICAPI bridge both ways and
 * the webcomponent front calls. The page's scripts don't run here; the test plays their part, as
 * the sample component's script does.
 */
@RunWith(RobolectricTestRunner.class)
public class WebComponentTest {

    private final AndroidHost host = AndroidHost.get();

    @After
    public void shutdown() {
        host.shutdown();
    }

    private String answered;

    /** Runs the app, the page answering each gICAPI call as its script does, until the condition holds. */
    private boolean runPage(ShadowWebView browser, Object gICAPI, BooleanSupplier condition) {
        return host.runUntil(() -> {
            String call = browser.getLastLoadedUrl();
            if (call != answered && call.contains("gICAPI.CallReturn(__fgl_errmsg__, __fgl_return_value__)")) {
                answered = call;
                // (a JavaScript undefined reaches Java as "undefined")
                ReflectionHelpers.callInstanceMethod(gICAPI, "CallReturn", ClassParameter.from(String.class, "undefined"), ClassParameter.from(String.class, "undefined"));
            }
            return condition.getAsBoolean();
        }, Duration.ofSeconds(30));
    }

    @Test
    public void theComponentGetsTheValueAndSendsItsOwnWithAnActionAndAnswersFrontCalls() {
        try (RuntimeLog log = new RuntimeLog()) {
            host.start(AppRunner.launchIntent().putExtra("PATH", new File(ConnectionsTest.APPS, "webcomponent.42r").getPath()));
            GeneroNativeActivity activity = (GeneroNativeActivity) new Screen(host).waitFor("Component");
            WebView page = (WebView) activity.getCurrentApplication().getNodesManager().getNode(6).getController().getView();
            ShadowWebView browser = Shadows.shadowOf(page);
            assertTrue(host.runUntil(() -> browser.getLastLoadedUrl() != null && browser.getLastLoadedUrl().endsWith("webcomponents/hello/hello.html"), Duration.ofSeconds(30)));
            // loaded: the app tells the page, then hands it the field's value
            browser.getWebViewClient().onPageFinished(page, browser.getLastLoadedUrl());
            Object gICAPI = browser.getJavascriptInterface("gICAPI");
            assertTrue(runPage(browser, gICAPI, () -> browser.getLastLoadedUrl().contains("onICHostReady(1.0)")));
            assertTrue(runPage(browser, gICAPI, () -> browser.getLastLoadedUrl().contains("gICAPI.onData(\"Ann\")")));
            // the user types in the page and presses its button
            ReflectionHelpers.callInstanceMethod(gICAPI, "SetData", ClassParameter.from(String.class, "Bob"));
            ReflectionHelpers.callInstanceMethod(gICAPI, "Action", ClassParameter.from(String.class, "greet"));
            assertTrue(runPage(browser, gICAPI, () -> new Screen(host).find(TextView.class, "Got Bob") != null));
            // the front calls: the API version, the page's title, a function of the page
            assertTrue(log.toString(), runPage(browser, gICAPI, () -> browser.getLastLoadedUrl().contains("greet(\"Bob\")")));
            String domain = browser.getLastLoadedUrl().replaceAll("(?s).*;([A-Za-z0-9+/=]+)\\.getReturnValue\\(.*", "$1");
            ReflectionHelpers.callInstanceMethod(browser.getJavascriptInterface(domain), "getReturnValue", ClassParameter.from(String.class, "Hello Bob"));
            assertTrue(log.toString(), runPage(browser, gICAPI, () -> log.contains("{value \"Hello Bob\"}")));
            new Screen(host).waitFor("Done");
        }
    }
}
