package com.torberex.gma.core.helpers;

import android.content.Context;

import com.torberex.gma.core.android.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File and folder helpers.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createFolder(File folder) {
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean createFolder(String folder) {
        return createFolder(new File(folder));
    }

    /** Deletes the file, or the folder with everything in it; true when it is gone. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean delete(String file) {
        return delete(new File(file));
    }

    /** Copies what is left of the input to the output, and flushes it; neither is closed. */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[32768];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        output.flush();
    }

    public static void copy(File source, File destination) throws IOException {
        try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(destination)) {
            copy(input, output);
        }
    }

    /** The digest of what is left of the input, in lower-case hexadecimal, e.g. with "MD5". */
    public static String getDigest(InputStream input, String algorithm) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        byte[] buffer = new byte[32768];
        int count;
        while ((count = input.read(buffer)) != -1) {
            digest.update(buffer, 0, count);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The extension of the file's name without its dot, or "" when it has none. */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean isUnixAbsolute(String path) {
        return path.startsWith("/");
    }

    /** Whether the path is absolute on Unix ("/...") or on Windows ("C:\...", "\\server\..."). */
    public static boolean isUnixOrWindowsAbsolute(File file) {
        String path = file.getPath();
        return isUnixAbsolute(path) || path.startsWith("\\\\") || path.matches("^[A-Za-z]:[\\\\/].*");
    }

    /** The whole text of an asset, or "" when it cannot be read. */
    public static String readAsset(Context context, String assetPath) {
        try (InputStream input = context.getAssets().open(assetPath)) {
            return readText(input);
        } catch (IOException e) {
            Log.e("[CORE] Unable to read the asset ", assetPath, e);
            return "";
        }
    }

    /** The whole text of the file, or "" when it does not exist or cannot be read. */
    public static String readFile(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (InputStream input = new FileInputStream(file)) {
            return readText(input);
        } catch (IOException e) {
            Log.e("[CORE] Unable to read the file ", file, e);
            return "";
        }
    }

    private static String readText(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(input, bytes);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
