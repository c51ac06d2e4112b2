package com.torberex.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.monitor.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import standin.host.AndroidHost;

/** The about screen, from the monitor: product, version, locale, licences, details and "send". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AboutActivityTest {

    private final AndroidHost host = AndroidHost.get();
    private final Screen screen = new Screen(host);

    @After
    public void shutdown() {
        host.shutdown();
    }

    @Test
    public void aboutShowsTheProductItsLicencesAndDetailsAndSendsTheLogs() throws Exception {
        host.start(AppRunner.launchIntent());
        assertTrue(host.runUntil(() -> screen.find(TextView.class, "About") != null, Duration.ofSeconds(20)));
        screen.click(screen.find(TextView.class, "About"));
        assertTrue(host.runUntil(() -> host.getFrontActivity() instanceof AboutActivity, Duration.ofSeconds(20)));
        AboutActivity about = (AboutActivity) host.getFrontActivity();
        assertEquals("Mobile Client", ((TextView) about.findViewById(R.id.aboutMainProductName)).getText().toString());
        assertEquals("1.40.17", ((TextView) about.findViewById(R.id.aboutMainProductVersion)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.aboutMainLocale)).getText().toString().contains("en"));
        screen.click(screen.find(TextView.class, "Legal"));
        host.run(Duration.ofMillis(200));
        assertTrue(((TextView) about.findViewById(R.id.textView)).getText().toString().startsWith("Licenses of the software in this app"));
        screen.click(screen.find(TextView.class, "Details"));
        host.run(Duration.ofMillis(200));
        String details = ((TextView) about.findViewById(R.id.aboutDetailsText)).getText().toString();
        assertTrue(details, details.contains("gma.versionName: 1.40.17"));

        // a runtime's log, as the embedded runtime leaves it, goes with the details by e-mail
        File log = new File(Path.getPrivateAppVMLogsCachePath(about, 0L), "stdout.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "program output".getBytes(StandardCharsets.UTF_8));
        about.findViewById(R.id.aboutDetailsSend).performClick();
        host.run(Duration.ofMillis(200));
        Intent mail = host.getOtherAppIntents().get(host.getOtherAppIntents().size() - 1);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("gma.versionName: 1.40.17"));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", files.get(0).getScheme());
        try (InputStream sent = about.getContentResolver().openInputStream(files.get(0))) {
            assertEquals("program output", new String(sent.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
