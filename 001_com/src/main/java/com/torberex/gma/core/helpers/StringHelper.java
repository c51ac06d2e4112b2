/*
 * Static string utilities: capitalisation, hex digests, JSON serialisation of a string map,
 * backslash escaping and unescaping, joining lists and maps, and HTML parsing that picks its API
 * by platform level. The methods keep no state and do not call one another, and most log their
 * arguments at verbose level before working. There are two digest paths: getDigest hashes with the
 * platform default charset and returns null on null or empty input, while toMd5 always encodes its
 * text as UTF-8.
 */
package com.torberex.gma.core.helpers;

import android.os.Build;
import android.text.Html;

import com.torberex.gma.core.android.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StringHelper {
    public static final String EMPTY = "";

    /**
     * Constant names go to MessageDigest.getInstance through toString, so each name must be a
     * valid digest algorithm name.
     */
    public enum Algorithm {
        MD5;
    }

    public static String capitalize(String str) {
        Log.v("public String capitalize(str='", str, "')");

        // A null argument or an empty string makes substring throw; for example "hELLO" becomes
        // "Hello".
        return (str.substring(0, 1).toUpperCase(Locale.US) + str.substring(1).toLowerCase(Locale.US));
    }

    public static String getDigest(String str, Algorithm algo) {
        if (str == null || str.isEmpty()) {
            return null;
        }

        try {
            MessageDigest alg = MessageDigest.getInstance(algo.toString());

            // getBytes() uses the platform default charset, so for non-ASCII text the result can
            // differ from toMd5, which always uses UTF-8.
            alg.update(str.getBytes());
            byte[] digest = alg.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte digestbyte : digest) {
                // Masking maps the signed byte to 0..255; values below 16 give one hex digit, so a
                // '0' is prepended to keep two characters per byte, e.g. 0x0a gives "0a". A
                // 16-byte MD5 yields 32 characters.
                int     digestbyteint = digestbyte & 0xff;
                if (digestbyteint < 16) {
                    hexString.append('0');
                }

                hexString.append(Integer.toHexString(digestbyteint));
            }

            return hexString.toString();   // Return the hex-encoded digest
        } catch (NoSuchAlgorithmException e) {
            Log.e(e);
        }

        return null;
    }

    public static String dataToJson(Map<String, String> data) {
        Log.v("public String bundleToJson(data='", data, "')");

        JSONObject json = new JSONObject();

        for (String stringKey : data.keySet()) {
            // A null map value makes toString throw NullPointerException, which the JSONException
            // handler does not catch.
            Object oValue = data.get(stringKey);

            try {
                json.put(stringKey, oValue.toString());
            }
            // JSON String creation of a key-value element throw a JSONException if the key is null
            // which can't be !
            catch (JSONException e) {
                Log.e(e);
            }
        }

        return json.toString();
    }

    public static String escape(String value, String character) {
        Log.v("public String escape(value='", value, "', character='", character, "')");

        // Every occurrence gets a backslash prefix, e.g. escape("a'b", "'") returns "a\'b".
        return value.replace(character, "\\" + character);
    }

    public static String escape(String value) {
        Log.v("public String escape(value='", value, "')");

        StringBuilder buffer = new StringBuilder();
        // Only newline, tab, carriage return, backspace, form feed, double quote and backslash are
        // rewritten; every other character, including other control characters, is copied
        // unchanged.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);

            switch (c) {
                // Characters to escape
                case '\n':
                    buffer.append("\\n");
                    break;
                case '\t':
                    buffer.append("\\t");
                    break;
                case '\r':
                    buffer.append("\\r");
                    break;
                case '\b':
                    buffer.append("\\b");
                    break;
                case '\f':
                    buffer.append("\\f");
                    break;
                case '"':
                    buffer.append("\\\"");
                    break;
                case '\\':
                    buffer.append("\\\\");
                    break;

                // Default : no such character to escape...
                default:
                    buffer.append(c);
                    break;
            }
        }
        return buffer.toString();
    }

    public static String unescape(String string, String character) {
        Log.v("public String unescape(value='", string, "', character='", character, "')");

        // Strips one leading and one trailing delimiter as if the string were quoted, removing
        // exactly one char each time, so character is expected to be one char long. For example
        // "'a\'b'" with "'" gives "a'b".
        if (string.startsWith(character)) {
            string = string.substring(1);
        }

        if (string.endsWith(character)) {
            string =string.substring(0, string.length() - 1);
        }

        // The character becomes part of a regular expression, so regex metacharacters keep their
        // regex meaning here.
        return string.replaceAll("\\\\" + character, character);
    }

    public static String toMd5(String text) {
        Log.v("public String toMd5(text='", text, "')");

        String result = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The result stays null if either exception is caught.
            byte[] digest = md.digest(text.getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder();
            for (byte digestbyte : digest) {
                // %02x zero-pads each byte, giving the same lowercase hex as the manual padding in
                // getDigest.
                hexString.append(String.format(Locale.US, "%02x", digestbyte & 0xff));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(e);
        } catch (UnsupportedEncodingException e) {
            Log.e(e);
        }

        return result;
    }

    public static String join(char joinCharacter, List<?> list) {
        Log.v("public char join(joinCharacter='", joinCharacter, "', list='", list, "')");

        StringBuilder buffer = new StringBuilder();

        int index = 0;
        for (Object object : list) {
            buffer.append(object.toString());
            // The pre-incremented count is compared with the size, so the separator goes only
            // between elements: [a, b, c] with ',' gives "a,b,c", and an empty list gives "".
            if (++index < list.size()) {
                buffer.append(joinCharacter);
            }
        }

        return buffer.toString();
    }

    public static String join(char joinCharacter, Map<?, ?> map) {
        Log.v("public char join(joinCharacter='", joinCharacter, "', map='", map, "')");

        StringBuilder buffer = new StringBuilder();

        // Unlike the list join, the separator follows every entry, the last one included: {a=1,
        // b=2} with '&' gives "a=1&b=2&", in the map's own iteration order.
        for (Object object : map.keySet()) {
            buffer.append(object);
            buffer.append("=");
            buffer.append(map.get(object));
            buffer.append(joinCharacter);
        }

        return buffer.toString();
    }

    public static CharSequence toHtml(String formattedText) {
        Log.v("public CharSequence toHtml(formattedText='", formattedText, "')");

        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N); older
        // releases use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(formattedText, Html.FROM_HTML_MODE_COMPACT);
        }
        else {
            return Html.fromHtml(formattedText);
        }
    }
}
