package com.torberex.gma.core.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import com.torberex.gma.client.sso.WebkitCookieManagerProxy;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Network helpers: cookies shared between the HTTP connections and the web views, the active
 * network, the device's addresses, MIME types of URLs.
 */
public final class NetHelper {

    private NetHelper() {
    }

    /** HTTP connections keep their cookies in WebKit's store, which the web views share. */
    public static void createJavaCookieManagerProxy(Context context) {
        CookieHandler.setDefault(new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL));
    }

    /** Writes WebKit's cookies to storage. */
    public static void flushWebkitCookieManager(Context context) {
        CookieManager.getInstance().flush();
    }

    /** Forgets every cookie. */
    public static void clearAllCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /** The headers as "Name: value" lines, for logs. */
    public static String formatHeaders(Map<String, List<String>> headers) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            for (String value : header.getValue()) {
                text.append(header.getKey() == null ? "" : header.getKey() + ": ").append(value).append('\n');
            }
        }
        return text.toString();
    }

    /** ConnectivityManager.TYPE_* of the active network, or -1 when there is none. */
    public static int getActiveNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network == null || !network.isConnected() ? -1 : network.getType();
    }

    /** The device's Wi-Fi IPv4 address, or null when Wi-Fi has none. */
    public static String getHostIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        int address = info == null ? 0 : info.getIpAddress();
        if (address == 0) {
            return null;
        }
        return String.format(Locale.US, "%d.%d.%d.%d", address & 0xff, (address >> 8) & 0xff, (address >> 16) & 0xff, (address >> 24) & 0xff);
    }

    /** The device's host name, or its model when it has none. */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return Build.MODEL;
        }
    }

    /** The MIME type of what the URL names, from its extension; null when unknown. */
    public static String getMimeTypeFromUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            int dot = url.lastIndexOf('.');
            extension = dot < 0 ? "" : url.substring(dot + 1);
        }
        extension = extension.toLowerCase(Locale.US);
        if (extension.equals("js")) {
            return "application/javascript";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
