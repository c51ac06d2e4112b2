package com.torberex.gma.core.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

/**
 * URIs as programs give and get them. A content URI handed to a program carries the document's
 * name as an extra query parameter (encodeGeneroContent); parseAndCleanUri takes it off again
 * before the URI is used.
 */
public final class UriHelper {

    /** The query parameter that encodeGeneroContent adds to a content URI. */
    private static final String NAME_PARAMETER = "gmaName";

    private UriHelper() {
    }

    /**
     * The URI that the string names: an image name or a file path keeps no scheme (and is the
     * string itself), an http(s), font: or content URI keeps its scheme; a content URI loses the
     * parameters that encodeGeneroContent added.
     */
    public static Uri parseAndCleanUri(String uriString) {
        if (uriString == null) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        if (uri.getScheme() == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri;
        }
        Uri.Builder cleaned = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!NAME_PARAMETER.equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    cleaned.appendQueryParameter(name, value);
                }
            }
        }
        return cleaned.build();
    }

    /** The content URI as the string a program gets: it names the document for the program. */
    public static String encodeGeneroContent(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider that cannot say: the URI goes without a name
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name == null ? uri.toString() : uri.buildUpon().appendQueryParameter(NAME_PARAMETER, name).build().toString();
    }

    /** The MIME type of what the URI names, from its file extension; null when unknown. */
    public static String getMimeType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null || extension.isEmpty()) {
            String path = uri.getPath();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            extension = dot < 0 ? null : path.substring(dot + 1);
        }
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    /**
     * What the path names: a content URI, a file URI or a file path, tried as it is, then with
     * each extension; null when none of them exists.
     */
    public static InputStream getInputStreamFromPath(Context context, String path, String[] extensions) throws FileNotFoundException {
        Uri uri = parseAndCleanUri(path);
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().openInputStream(uri);
        }
        String filePath = uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : path;
        File file = new File(filePath);
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        for (String extension : extensions) {
            File withExtension = new File(filePath + (extension.startsWith(".") ? "" : ".") + extension);
            if (withExtension.isFile()) {
                return new FileInputStream(withExtension);
            }
        }
        return null;
    }
}
