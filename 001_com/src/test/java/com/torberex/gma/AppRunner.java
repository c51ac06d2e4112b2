package com.torberex.gma;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import standin.host.AndroidHost;

/**
 * Starts the app as a launcher does, under Robolectric (the README's start command):
 *   mvn -pl 001_com test -Dtest=AppRunner [-Dapp.URL=...] [-Dapp.PATH=...] [-Drun.seconds=10]
 * Every -Dapp.NAME=value becomes the launch extra NAME. The app runs for run.seconds; then the
 * text of the screen in front is printed and its picture saved (run.screenshot, default
 * target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws IOException {
        Intent launch = launchIntent();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("app.")) {
                launch.putExtra(name.substring("app.".length()), System.getProperty(name));
            }
        }
        AndroidHost host = AndroidHost.get();
        Activity front = host.launch(launch, Duration.ofSeconds(Long.getLong("run.seconds", 10)));
        System.out.println(screenText(host));
        if (front != null) {
            File png = new File(System.getProperty("run.screenshot", "target/screen.png"));
            saveScreenshot(front.getWindow().getDecorView(), png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }

    /** The launcher's intent for the app's launcher activity. */
    public static Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.torberex.gma.monitor.Startup");
    }

    /** The activity in front and the texts it shows, then the dialog on top, if any. */
    public static String screenText(AndroidHost host) {
        StringBuilder text = new StringBuilder();
        Activity front = host.getFrontActivity();
        text.append("== Activity in front: ").append(front == null ? "none" : front.getClass().getName()).append('\n');
        if (host.getAppExit() != null) {
            text.append("== ").append(host.getAppExit()).append('\n');
        }
        if (front != null) {
            appendTexts(front.getWindow().getDecorView(), text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("== Dialog\n");
            appendTexts(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void appendTexts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.length() == 0) {
                shown = ((TextView) view).getHint();
            }
            if (shown != null && shown.length() > 0) {
                text.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The view as the screen shows it, as a PNG file. */
    public static void saveScreenshot(View view, File png) throws IOException {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
