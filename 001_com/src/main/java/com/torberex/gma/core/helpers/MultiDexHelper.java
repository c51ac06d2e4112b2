package com.torberex.gma.core.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.torberex.gma.core.android.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the app's classes, so that front calls and Cordova plugins are found by their type. On a
 * device they are the classes of the APK's dex files; where the app runs without dex files (on a
 * JVM host) they are the classes of the class-path entry that holds the app's own code.
 */
public final class MultiDexHelper {

    private MultiDexHelper() {
    }

    public static List<String> getAllClasses(Context context, ApplicationInfo appInfo) throws IOException {
        List<String> classNames = new ArrayList<>();
        List<String> apks = new ArrayList<>();
        apks.add(appInfo.sourceDir);
        if (appInfo.splitSourceDirs != null) {
            for (String split : appInfo.splitSourceDirs) {
                apks.add(split);
            }
        }
        for (String apk : apks) {
            try {
                @SuppressWarnings("deprecation")
                dalvik.system.DexFile dexFile = new dalvik.system.DexFile(apk);
                for (Enumeration<String> entries = dexFile.entries(); entries.hasMoreElements();) {
                    classNames.add(entries.nextElement());
                }
                dexFile.close();
            } catch (Throwable noDex) {
                Log.d("[CORE] No dex classes in ", apk, ": ", noDex);
            }
        }
        if (classNames.isEmpty()) {
            addClassPathClasses(classNames);
        }
        return classNames;
    }

    /** The classes of the class-path entry (folder or jar) that holds this class. */
    private static void addClassPathClasses(List<String> classNames) throws IOException {
        String resource = MultiDexHelper.class.getName().replace('.', '/') + ".class";
        URL url = MultiDexHelper.class.getClassLoader().getResource(resource);
        if (url == null) {
            throw new IOException("Cannot find where the app's classes are");
        }
        File location;
        try {
            if ("jar".equals(url.getProtocol())) {
                String path = url.getPath();
                location = new File(new URI(path.substring(0, path.indexOf("!/"))));
            } else {
                File classFile = new File(url.toURI());
                String[] packages = MultiDexHelper.class.getName().split("\\.");
                location = classFile;
                for (int i = 0; i < packages.length; i++) {
                    location = location.getParentFile();
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        if (location.isDirectory()) {
            addFolderClasses(location, "", classNames);
        } else {
            try (JarFile jar = new JarFile(location)) {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                    String name = entries.nextElement().getName();
                    if (name.endsWith(".class")) {
                        classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                    }
                }
            }
        }
    }

    private static void addFolderClasses(File folder, String packagePrefix, List<String> classNames) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                addFolderClasses(file, packagePrefix + name + ".", classNames);
            } else if (name.endsWith(".class")) {
                classNames.add(packagePrefix + name.substring(0, name.length() - ".class".length()));
            }
        }
    }
}
