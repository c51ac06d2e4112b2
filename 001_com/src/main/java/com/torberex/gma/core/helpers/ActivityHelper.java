package com.torberex.gma.core.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityHelper {

    /**
     * -1 means the size has not been resolved yet. Once resolved, the size is shared across the
     * process and comes from the first context's theme.
     */
    private static int DEFAULT_TEXT_SIZE = -1;

    /**
     * Prefix used for the third and fourth lookups in getDrawableItentifier.
     */
    private static final String DRAWABLE_ICON_PREFIX = "gma_ic_";

    /**
     * Creates an array of themed attributes for use in the context's theme.
     * When done with the array, call {@link TypedArray#recycle() recycle()}
     * on it.
     * <p>
     * This preferred method to resolve attributes by resID, but it can be used
     * to resolve attributes by styleable name when calling
     * {@code context.obtainStyledAttributes()} leads to NullPointerException.
     * <p>
     * An example of usage:
     * <pre> TypedArray a = ActivityHelper.getAttribute(getContext(), android.R.attr.textColor);
     *[...]
     * a.recycle();</pre>
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The desired attributes.
     * @see #getStyleAttributes
     * @return TypedArray of attributes.
     */
    public static TypedArray getAttribute(Context context, int... attrs) {
        return context.obtainStyledAttributes(attrs);
    }

    /**
     * Creates an array of themed attributes for use in the context's theme with style.
     * When done with the array, call {@link TypedArray#recycle() recycle()}
     * on it.
     * <p>
     * This preferred method to resolve attributes by resID, but it can be used
     * to resolve attributes by styleable name when calling
     * {@code context.obtainStyledAttributes()} leads to NullPointerException.
     * <p>
     * An example of usage:
     * <pre> TypedArray a = ActivityHelper.getStyleAttributes(getContext(), R.attr.gmaFilterTextViewStyle,android.R.attr.background);
     *[...]
     * a.recycle();</pre>
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param style The style resource.
     * @param attrs The desired attributes.
     * @see #getAttribute
     * @return TypedArray of attributes.
     */
    public static TypedArray getStyleAttributes(Context context, int style, int... attrs) {
        return context.obtainStyledAttributes(style,attrs);
    }


    public static Drawable getDrawable(Context context, int id) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The overload that takes a theme exists from API 21 (Lollipop). Older levels use the
            // version without a theme.
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Sets the background with a cross-compatible function.
     * @param background The background to set
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable background) {
        Log.v("public void setBackground(view='", view, "', background='", background, "')");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    public static int getColor(Context context, int id) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The overload that takes a theme exists from API 23 (M).
            return context.getResources().getColor(id,context.getTheme());
        } else {
            return context.getResources().getColor(id);
        }
    }


    public static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the configuration holds a list of locales, and the first entry is the
            // primary one.
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }

    public static String getLocaleLanguage(Context context) {
        Locale locale = getLocale(context);
        if (locale==null) {
            return "unknown";
        }
        return locale.getLanguage();
    }

    public static String getLocaleWithCountry(Context context) {
        Locale locale = getLocale(context);
        if (locale==null) {
            return "unknown";
        }
        // toString includes the country, for example "en_US", whereas getLocaleLanguage gives only
        // "en".
        return locale.toString();
    }

    /**
     * Find a resource with the corresponding name and returns its identifier.
     * @param name The resource name
     * @param defType : The resource type (string, drawable, ...)
     * @return id : The resource identifier
     */
    public static int getIdentifier(Context context,String name, String defType) {
        int ID = context.getResources().getIdentifier(name, defType, context.getPackageName());
        // getIdentifier returns 0 when nothing is found. Any value that is not positive is
        // reported as 0.
        return (ID > 0) ? ID : 0;
    }

	/**
     * Get the drawable's ID.
     * In the drawable's folder, all the images are lower case, and here we take the parameter in any case.
     * So this function is safer.
     *
     * The method uses the following search order (e.g. for app):
     * #1 first we search for an exact match, using the passed in name.
     * #2 then we search a case insensitive match, e.g: app
     * #3 then we check for a gma version, e.g: gma_ic_app
     * #4 finally we check for a case insensitive gma match, with lowercase, e.g. gma_ic_app
     *
     * @param image the image name
     * @return The drawable's ID, 0 if not found.
     */
    public static int getDrawableItentifier(Context context,String image) {
        // The lookups stop at the first nonzero id. For "App" they try "App", "app", "gma_ic_App"
        // and then "gma_ic_app". image must not be null, because toLowerCase is called on it.
        int id = getIdentifier(context,image, "drawable");
        if (id == 0) {
            id = getIdentifier(context,image.toLowerCase(Locale.US), "drawable");
        }
        if (id == 0) {
            id = getIdentifier(context,DRAWABLE_ICON_PREFIX + image, "drawable");
        }
        if (id == 0) {
            id = getIdentifier(context,DRAWABLE_ICON_PREFIX + image.toLowerCase(Locale.US), "drawable");
        }
        return id;
    }

    public static String dumpHprofData(Context context) {
        Log.v("public String dumpHprofData(context='", context, "')");
        // The timestamp has one-second precision, so two dumps in the same second get the same
        // file name.
        String formattedDate = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        String fileName = "gma-dump-id-" + formattedDate + ".hprof";
        File dump = new File(Path.getPrivateRootDumpsPath(context), fileName);

        try {
            android.os.Debug.dumpHprofData(dump.getAbsolutePath());
        } catch (IOException e) {
            Log.e("[CORE] Unable to create the dump file:", e);
        }

        // The path is returned even when the dump failed, so the return value alone does not show
        // success.
        return dump.getAbsolutePath();
    }

    /**
     * Retrieves the free memory in bytes of the private apps folder.
     * The size returned depends on API level as the StatFs class is deprecated in latest API levels.
     * @return the total number of free bytes.
     */
    @SuppressWarnings("deprecation")
    public static long getDeviceInternalFreeMemory(Context context) {
        StatFs stats = new StatFs(Path.getPrivateAppsPath(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return getDeviceFreeMemoryFromStatFsL18(stats);
        } else {
            // The int getters are widened to long before multiplying, so the product cannot
            // overflow. For example, 4096 × 1,000,000 = 4,096,000,000, which is beyond the int
            // range.
            long blockSize = stats.getBlockSize();
            long availableBlocks = stats.getAvailableBlocks();
            return blockSize * availableBlocks;
        }
    }

    /**
     * The only caller reaches this on API 18 (JELLY_BEAN_MR2) or later, where the long getters
     * exist.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getDeviceFreeMemoryFromStatFsL18(StatFs stats) {
        long blockSize = stats.getBlockSizeLong();
        long availableBlocks = stats.getAvailableBlocksLong();
        return blockSize * availableBlocks;
    }

    /**
     * Retrieves the IMEI device code.
     * @return The IMEI code or null if not available.
     */
    public static String getDeviceIMEI(Context context) {
        TelephonyManager tm = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));

        // This is null when there is no telephony service or when no id is reported.
        if ((tm != null) && (tm.getDeviceId() != null)) {
            return tm.getDeviceId();
        }
        return null;
    }

    /**
     * Retrieves the UCCID device code.
     * @return The UCCID code or null if not available.
     */
    public static String getDeviceUCCID(Context context) {
        TelephonyManager tm = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));

        if ((tm != null) && (tm.getSimSerialNumber() != null)) {
            return tm.getSimSerialNumber();
        }
        return null;
    }

    /**
     * Retrieve the device unique identifier.
     * @return An IMEI code or an Android identifier if no IMEI was found.
     */
    public static String getDeviceId(Context context) {
        String deviceId = getDeviceIMEI(context);
        if (deviceId != null) {
            return deviceId;
        }

        // Fallback used when no IMEI is available.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void hideSoftKeyboard(Activity activity) {
        Log.v("public void hideSoftKeyboard(activity='", activity, "')");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                // The keyboard is hidden through the focused view's window token. With no focused
                // view, nothing is done.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Gets the default TextView text size
     * @param context The context.
     * @return textAppearance The default text size in pixels.
     */
    public static int getDefaultTextSize(Context context) {

        //If the default TextView text size is not already retrieved, we will retrieve it.
        if (DEFAULT_TEXT_SIZE == -1) {
            TypedValue value = new TypedValue();
            // This resolves the theme's textAppearance style, then reads textSize from that style.
            context.getTheme().resolveAttribute(android.R.attr.textAppearance, value, true);
            final int[] textSizeAttr = new int[]{android.R.attr.textSize};
            // The index is 0 because textSizeAttr holds a single attribute.
            final int indexOfAttrTextSize = 0;
            TypedArray ta = context.obtainStyledAttributes(value.data, textSizeAttr);
            // If the style defines no textSize, the result stays -1, so later calls resolve it
            // again.
            DEFAULT_TEXT_SIZE = ta.getDimensionPixelSize(indexOfAttrTextSize, -1);
            ta.recycle();
        }

        return DEFAULT_TEXT_SIZE;
    }

    public static ActionBar getSupportActionBar(AbstractNode node) {
        // Every step in this chain must be non-null, or it throws.
        return node.getApplication().getActivity().getSupportActionBar();
    }

    /**
     * Check if a class has been loaded, useful to test imported libraries dynamically.
     * @param className
     * @return true if the class exists and has been loaded.
     */
    public static boolean hasClass(String className) {
        boolean hasClass = false;
        try {
            // Class.forName also initializes the class. Only ClassNotFoundException is caught;
            // linkage or initializer errors still propagate.
            Class.forName(className);
            hasClass = true;
        } catch (ClassNotFoundException e) {
            // do nothing
        }
        return hasClass;
    }

    /**
     * Grant uri permissions to all applications that can handle an intent. This is required to ensure external apps can read/write from GMA.
     * @param context The context to use to grant permissions.
     * @param intent The intent sent.
     * @param uri The uri that holds the data shared with external apps.
     */
    public static void grantUriPermissionOnIntent(Context context, Intent intent, Uri uri) {
        Log.v("public void grantUriPermissionOnIntent(context='", context, "', intent='", intent, "', uri='", uri, "')");

        PackageManager packageManager = context.getPackageManager();
        // Only activities that match the default category receive the grant. Each one gets both
        // read and write permission on uri.
        List<ResolveInfo> candidates = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : candidates) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Returns if the device is in landscape mode by default.
     * @param context The context to use.
     * @return True if the natural mode of the device is landscape, false otherwise.
     */
    public static boolean isNaturalOrientationLandscape(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration configuration = context.getResources().getConfiguration();

        boolean isNaturalOrientationLandscape = false;
        if (windowManager != null) {
            int screenRotation = windowManager.getDefaultDisplay().getRotation();
            // At rotation 0 or 180 the screen is in its natural orientation, so a landscape
            // configuration means the natural orientation is landscape. At rotation 90 or 270 it
            // is turned, so a portrait configuration also means a landscape natural orientation.
            if (((screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180)
                    && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    || ((screenRotation == Surface.ROTATION_90 || screenRotation == Surface.ROTATION_270)
                    && configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                isNaturalOrientationLandscape = true;
            } else {
                isNaturalOrientationLandscape = false;
            }
        }

        // This is false when no window manager is available.
        return isNaturalOrientationLandscape;
    }

    /**
     * Gets the unmodified device metrics as opposed to ActionBarActivity's getWindowManager() method
     * that returns current pixel metrics which vary depending on mobile status bar visibility.
     * @param context The context to use.
     * @return The DisplayMetrics, or null if no window manager is available.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
        } else {
            metrics = null;
        }
        return metrics;
    }

    /**
     * Gets the device width in pixels.
     * @param context The context to use.
     * @return the width of the device in pixels;
     */
    public static int getDeviceWidth(Context context) {
        // -1 when no display metrics are available.
        int deviceWidth = -1;
        DisplayMetrics metrics = getDisplayMetrics(context);
        if (metrics != null) {
            deviceWidth = metrics.widthPixels;
        }
        return deviceWidth;
    }

    /**
     * Gets the device height in pixels.
     * @param context context The context to use.
     * @return the height of the device in pixels;
     */
    public static int getDeviceHeight(Context context) {
        // -1 when no display metrics are available.
        int deviceHeight = -1;
        DisplayMetrics metrics = getDisplayMetrics(context);
        if (metrics != null) {
            deviceHeight = metrics.heightPixels;
        }
        return deviceHeight;
    }

    /**
     * Ask the user device to vibrate for the particular time duration.
     * @param context The context to use.
     * @param durationMs The duration of the vibration in milliseconds.
     */
    public static void vibrate(Context context, final int durationMs) {
        Log.v("public void vibrate(context='", context, "', durationMs='", durationMs, "')");
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator only log an error.
        if (v != null && v.hasVibrator()) {
            v.vibrate(durationMs);
        } else {
            Log.e("[CORE] No vibrator service available");
        }
    }

    /**
     * Clear the Cache used by the GMA client.
     * It will show a text to notify the User action has succeeded
     * @param context The context to use
     */
    public static void clearCache(final Context context) {
        Log.v("public void clearCache(context='", context, "')");
        File cache = context.getCacheDir();
        // Cache folders are rebuilt and the message is shown only when FileHelper.delete reports
        // success. On failure nothing is recreated.
        if (cache != null && FileHelper.delete(cache)) {
            Path.createStaticCacheFolders(context);
            Boast.showText(context, R.string.cache_cleared, Toast.LENGTH_SHORT);
        }
    }
}
