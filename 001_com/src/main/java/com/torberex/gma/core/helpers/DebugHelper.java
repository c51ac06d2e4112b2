/*
 * Collects diagnostic text about the running app, the device and its display into a list of "key:
 * value" strings. A single static method builds the list in a fixed order: package name, build and
 * library details, device build fields, then display metrics. Only the package name and the device
 * and display values are read at run time; the other entries are fixed text. Calls share no state,
 * and each call returns a new list.
 */
package com.torberex.gma.core.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.List;

public class DebugHelper {
    /**
     * The result is never null. If the package lookup throws, it comes back empty, because that
     * lookup runs before the first add.
     */
    public static List<String> getPackageInformations(Context context) {
        final List<String> informations = new ArrayList<>();

        try {
            final PackageManager packageManager = context.getPackageManager();
            // Flags 0 asks for no extra package details, since only packageName is used below.
            // Looking up the app's own package name is the one step here that can throw
            // NameNotFoundException, and that skips every add.
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            informations.add("gma.packageName: " + packageInfo.packageName);
            // These build entries are constant strings, so they read the same whatever package or
            // device the code runs on and change only when edited by hand.
            informations.add("gma.versionName: 1.40.17");
            informations.add("gma.versionCode: 14017");
            informations.add("gma.revision: 234b4cbd3");
            informations.add("gma.build: 202110281613");
            informations.add("gma.buildDate: 2021/10/28 16:58:07 +0200");
            informations.add("gma.tag: v1.40.17");
            informations.add("gma.buildType: release");

            informations.add("gsb.version: v3.20.13");

            // There is one group per CPU ABI, each with the same four keys. All four groups are
            // listed whatever ABI the device actually uses.
            informations.add("vm.armeabi-v7a.fgl.version: 3.20.13");
            informations.add("vm.armeabi-v7a.fgl.revision: ca7de311");
            informations.add("vm.armeabi-v7a.gws.version: 3.20.13");
            informations.add("vm.armeabi-v7a.gws.revision: 202105031103");

            informations.add("vm.arm64-v8a.fgl.version: 3.20.13");
            informations.add("vm.arm64-v8a.fgl.revision: ca7de311");
            informations.add("vm.arm64-v8a.gws.version: 3.20.13");
            informations.add("vm.arm64-v8a.gws.revision: 202105031103");

            informations.add("vm.x86.fgl.version: 3.20.13");
            informations.add("vm.x86.fgl.revision: ca7de311");
            informations.add("vm.x86.gws.version: 3.20.13");
            informations.add("vm.x86.gws.revision: 202105031103");

            informations.add("vm.x86_64.fgl.version: 3.20.13");
            informations.add("vm.x86_64.fgl.revision: ca7de311");
            informations.add("vm.x86_64.gws.version: 3.20.13");
            informations.add("vm.x86_64.gws.revision: 202105031103");

            informations.add("android.board: " + Build.BOARD);
            informations.add("android.bootloader: " + Build.BOOTLOADER);
            informations.add("android.brand: " + Build.BRAND);
            informations.add("android.cpuAbi: " + Build.CPU_ABI);
            informations.add("android.cpuAbi2: " + Build.CPU_ABI2);
            informations.add("android.device: " + Build.DEVICE);
            informations.add("android.display: " + Build.DISPLAY);
            informations.add("android.fingerprint: " + Build.FINGERPRINT);
            informations.add("android.hardware: " + Build.HARDWARE);
            informations.add("android.host: " + Build.HOST);
            informations.add("android.id: " + Build.ID);
            informations.add("android.manufacturer: " + Build.MANUFACTURER);
            informations.add("android.model: " + Build.MODEL);
            informations.add("android.product: " + Build.PRODUCT);
            // getRadioVersion is a call rather than a field and may return null, which string
            // concatenation renders as "null".
            informations.add("android.radio: " + Build.getRadioVersion());
            informations.add("android.serial: " + Build.SERIAL);
            informations.add("android.tags: " + Build.TAGS);
            // Build.TIME is the build timestamp in milliseconds since the epoch, appended as a raw
            // number.
            informations.add("android.time: " + Build.TIME);
            informations.add("android.type: " + Build.TYPE);
            informations.add("android.user: " + Build.USER);
            informations.add("android.version.codename: " + Build.VERSION.CODENAME);
            informations.add("android.version.incremental: " + Build.VERSION.INCREMENTAL);
            informations.add("android.version.release: " + Build.VERSION.RELEASE);
            informations.add("android.version.sdk_int: " + Build.VERSION.SDK_INT);

            // density is the scale factor relative to 160 dpi and densityDpi the matching
            // dots-per-inch value. xdpi and ydpi are the physical pixel densities. All of them are
            // appended unformatted.
            informations.add("displaymetrics.density: " + displayMetrics.density);
            informations.add("displaymetrics.densityDpi: " + displayMetrics.densityDpi);
            informations.add("displaymetrics.heightPixels: " + displayMetrics.heightPixels);
            informations.add("displaymetrics.scaledDensity: " + displayMetrics.scaledDensity);
            informations.add("displaymetrics.widthPixels: " + displayMetrics.widthPixels);
            informations.add("displaymetrics.xdpi: " + displayMetrics.xdpi);
            informations.add("displaymetrics.ydpi: " + displayMetrics.ydpi);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, so the caller gets the empty list rather than an
            // exception.
            Log.e("[CORE] Unable to access to package info");
        }

        return informations;
    }
}
