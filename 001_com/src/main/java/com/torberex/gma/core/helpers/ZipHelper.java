/*
 * Extracts a zip archive into a folder and builds a zip archive from a folder's files, streaming
 * the data through fixed-size byte buffers. Extraction first deletes the destination folder's
 * direct children and creates the folder if it is missing. It then writes each entry whose
 * canonical path stays inside that folder. Compression first collects each file's path relative to
 * the source folder with the recursive generateFileList, filters those paths by include or exclude
 * prefixes, and writes the matching files as entries. Both operations close their streams in
 * finally blocks and request a garbage collection on Windows afterwards.
 */
package com.torberex.gma.core.helpers;

import com.torberex.gma.core.android.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.SystemUtils;

public class ZipHelper {
    /**
     * Size in bytes of the read buffer and output buffer used by extract; compress uses its own
     * 1024-byte buffer.
     */
    final static int BUFFER = 2048;

    public static void extract(File sourceFile, File destFolderFile) throws IOException {
        Log.v("public void extract(sourceFile='", sourceFile, "', destFolderFile='", destFolderFile, "')");

        if (destFolderFile.exists()) {
            File[] dirItems = destFolderFile.listFiles();
            if (dirItems != null) {
                for (File dirItem : dirItems) {
                    // Only direct children are removed, and the result is ignored; File.delete
                    // fails on a non-empty directory, so such subfolders and their contents
                    // remain.
                    dirItem.delete();
                }
            }
        }
        // The folder is created only when missing, and the log appears only if mkdirs actually
        // created it.
        if (!destFolderFile.exists() && destFolderFile.mkdirs()) {
            Log.d("[CORE] Created folder ", destFolderFile.getAbsolutePath());
        }

        FileInputStream fis = new FileInputStream(sourceFile);
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry entry;

        try {
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Check if it's a folder
                File destFile = new File(destFolderFile.getAbsolutePath(), entry.getName());

                // Skip entries that would land outside the destination folder
                String destFolderPath = destFolderFile.getCanonicalPath() + File.separator;
                // The separator appended to the folder path stops a sibling such as "/data/out2"
                // from matching "/data/out". An entry "../x" resolves to "/data/x", which is not
                // under "/data/out/", so it is skipped.
                if (!destFile.getCanonicalPath().startsWith(destFolderPath)) {
                    Log.w("[CORE] Skipped entry outside destination : " + entry.getName());
                    continue;
                }

                // Directory entries only create folders and are never written as files.
                if (entry.isDirectory()) {
                    if (destFile.mkdirs()) {
                        Log.d("[CORE] Extracted ", destFile.getAbsolutePath());
                    }
                    continue;
                }

                // Otherwise, it's a file
                int count;
                byte[] data = new byte[BUFFER];

                // An archive can list a file without a directory entry for its parent, so missing
                // parent folders are created on demand.
                if (!destFile.getParentFile().exists()) {
                    destFile.getParentFile().mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(destFile);
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                try {
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so each loop copies exactly one entry.
                    while ((count = zipInputStream.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    // Closing the buffered stream also closes fos; the close in the finally block
                    // covers an exception during the copy, and a second close of a
                    // FileOutputStream has no effect.
                    dest.close();

                    fos.flush();
                }
                finally {
                    fos.close();
                }

                Log.d("[CORE] Extracted ", destFile.getAbsolutePath());
            }
        }
        catch (EOFException e) {
            // A truncated archive: the caller learns that the extraction is incomplete.
            Log.w(e.getMessage());
            // The exception is rethrown after logging; the finally block still closes the streams,
            // and any files already extracted stay on disk.
            throw e;
        }
        finally {
            // Close the opened entries
            zipInputStream.close();
            fis.close();
        }

        if (SystemUtils.IS_OS_WINDOWS) {
            System.gc();
        }
    }
    
    public static void compress(File sourceFolderFile, File destFile) throws IOException {
        Log.v("public void compress(sourceFolderFile='", sourceFolderFile, "', destFile='", destFile, "')");
        
        compress(sourceFolderFile, destFile, null, null);
    }

    /**
     * Compress a folder.
     * @param sourceFolderFile Path of the folder to compress
     * @param destFile Path of the destination compressed file
     * @throws IOException
     */
    public static void compress(File sourceFolderFile, File destFile, String[] excludePaths, String[] includePaths) throws IOException {
        Log.v("public void compress(sourceFolderFile='", sourceFolderFile, "', destFile='", destFile, "', excludePaths='", excludePaths, "', includePaths='", includePaths, "')");

        // The check fails before any output file is created, so a bad source leaves no empty
        // archive behind.
        if (!sourceFolderFile.exists() || !sourceFolderFile.isDirectory()) {
            throw new FileNotFoundException("Source folder doesn't exist or isn't a folder");
        }

        List<String> fileList = new ArrayList<>();
        byte[] buffer = new byte[1024];
        // The source folder is passed as both base and current file so that every path is computed
        // relative to it.
        generateFileList(sourceFolderFile, sourceFolderFile, fileList);
        FileOutputStream fos = new FileOutputStream(destFile);
        ZipOutputStream zos = new ZipOutputStream(fos);

        Log.d("[CORE] Compressing folder '", sourceFolderFile.getName(), "' to " + destFile.getAbsolutePath());

        try {
            for (String file : fileList) {
                boolean include = true;

                // Check includes
                if (includePaths != null) {
                    // When includePaths is given it takes precedence and excludePaths is ignored;
                    // only paths starting with an include prefix are written. Matching is plain
                    // string prefix, so "lib" also matches "library/x".
                    include = false;
                    for (String includePath : includePaths) {
                        if (file.startsWith(includePath)) {
                            include = true;
                            break;
                        }
                    }
                }

                // Check excludes
                if (includePaths == null && excludePaths != null) {
                    include = true;
                    // Excludes apply only without includes; a file is dropped on the first
                    // matching prefix.
                    for (String excludePath : excludePaths) {
                        if (file.startsWith(excludePath)) {
                            include = false;
                            break;
                        }
                    }
                }

                if (include) {
                    Log.d("[CORE] File compressed : " + file);
                    // The entry name is the relative path with '/' separators, as generateFileList
                    // produces it.
                    zos.putNextEntry(new ZipEntry(file));
                    FileInputStream inputStream = new FileInputStream(sourceFolderFile.getAbsolutePath() + File.separator + file);

                    try {
                        int length;
                        while ((length = inputStream.read(buffer)) > 0) {
                            zos.write(buffer, 0, length);
                        }
                    }
                    finally {
                        inputStream.close();
                    }
                }
                else {
                    Log.d("[CORE] Omit : " + file);
                }
            }

            // putNextEntry closes the previous entry itself, so only the last entry still needs
            // closing here.
            zos.closeEntry();
            zos.flush();

            // remember close it
            zos.close();

            fos.flush();
            fos.close();
        }
        finally {
            try {
                // These closes run on both normal and exception paths; repeating close on an
                // already closed stream has no effect.
                zos.close();
            }
            finally {
                fos.close();
            }
        }

        if (destFile.exists()) {
            Log.d("[CORE] Created zip archive ", destFile.getAbsolutePath());
        }

        if (SystemUtils.IS_OS_WINDOWS) {
            System.gc();
        }
    }

    /**
     * Traverses a directory and returns relative paths of all files within it in a List
     *
     * @param sourceFile the source directory
     * @param rootFile the source or another relative directory where we want to calculate a relative path
     * @param fileList the List of file paths to return
     */
    private static void generateFileList(File sourceFile, File rootFile, List<String> fileList) {
        Log.v("private void generateFileList(sourceFile='", sourceFile, "', rootFile='", rootFile, "', fileList='", fileList, "')");

        if (rootFile.isFile()) {
            // Get the relative file path
            String relativePath = rootFile.getAbsolutePath().substring(sourceFile.getAbsolutePath().length() + 1, rootFile.getAbsolutePath().length());

            // Replaces all backslashes with the default SEPARATOR
            relativePath = relativePath.replaceAll("\\\\", "/");

            fileList.add(relativePath);
        }

        // Check the children if directory
        if (rootFile.isDirectory()) {
            // Only files are added to the list, never directories themselves, and entry order
            // follows the order File.list returns.
            for (String filename : rootFile.list()) {
                generateFileList(sourceFile, new File(rootFile, filename), fileList);
            }
        }
    }
}
