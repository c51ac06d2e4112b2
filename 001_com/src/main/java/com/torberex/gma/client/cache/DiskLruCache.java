package com.torberex.gma.client.cache;

import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A cache of files in one folder, each entry a key with valueCount files, bounded in bytes: when
 * the files grow past the bound, the least recently used entries go. Each entry also keeps the
 * size and modification time of its source, as the runtime reported them (so that the client can
 * ask the runtime whether its copy is still current).
 *
 * The folder holds the files "key.index" and a journal, "journal", that lists the entries from the
 * least to the most recently used, one line each:
 * CLEAN key sourceSize sourceModTimestamp length...
 * An entry is written through an Editor into "key.index.tmp" files, which commit makes the entry's
 * files.
 */
public final class DiskLruCache {

    private static final String JOURNAL = "journal";
    private static final String MAGIC = "gma.DiskLruCache";

    private final File mDirectory;
    private final int mAppVersion;
    private final int mValueCount;
    private final long mMaxSize;
    private final LinkedHashMap<String, Entry> mEntries = new LinkedHashMap<>(16, 0.75f, true);
    private long mSize;
    private boolean mClosed;

    private final class Entry {
        final String key;
        final long[] lengths = new long[mValueCount];
        long sourceSize = -1;
        long sourceModTimestamp = -1;
        boolean readable;
        Editor currentEditor;

        Entry(String key) {
            this.key = key;
        }

        File getCleanFile(int index) {
            return new File(mDirectory, key + "." + index);
        }

        File getDirtyFile(int index) {
            return new File(mDirectory, key + "." + index + ".tmp");
        }
    }

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        mDirectory = directory;
        mAppVersion = appVersion;
        mValueCount = valueCount;
        mMaxSize = maxSize;
    }

    /** Opens the cache in that folder, with the entries its journal lists; creates it if needed. */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (valueCount <= 0 || maxSize <= 0) {
            throw new IllegalArgumentException("valueCount and maxSize must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create the cache folder " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.readJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        File journal = new File(mDirectory, JOURNAL);
        if (journal.isFile()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journal), StandardCharsets.UTF_8))) {
                String header = reader.readLine();
                if ((MAGIC + " " + mAppVersion + " " + mValueCount).equals(header)) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        readEntry(line);
                    }
                } else {
                    Log.d("[CLIENT][CACHE] Other cache version in ", mDirectory, ", starting empty");
                }
            }
        }
        // files no entry owns (the cache of another version, unfinished edits) are removed
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                int dot = name.indexOf('.');
                if (!name.equals(JOURNAL) && (dot < 0 || name.endsWith(".tmp") || !mEntries.containsKey(name.substring(0, dot)))) {
                    file.delete();
                }
            }
        }
        writeJournal();
    }

    private void readEntry(String line) {
        String[] parts = line.split(" ");
        if (parts.length != 4 + mValueCount || !parts[0].equals("CLEAN")) {
            return;
        }
        Entry entry = new Entry(parts[1]);
        entry.sourceSize = Long.parseLong(parts[2]);
        entry.sourceModTimestamp = Long.parseLong(parts[3]);
        for (int i = 0; i < mValueCount; i++) {
            entry.lengths[i] = Long.parseLong(parts[4 + i]);
            if (!entry.getCleanFile(i).isFile()) {
                return;
            }
        }
        entry.readable = true;
        mEntries.put(entry.key, entry);
        for (long length : entry.lengths) {
            mSize += length;
        }
    }

    private void writeJournal() throws IOException {
        File tmp = new File(mDirectory, JOURNAL + ".tmp");
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8))) {
            writer.write(MAGIC + " " + mAppVersion + " " + mValueCount + "\n");
            for (Entry entry : mEntries.values()) {
                if (entry.readable) {
                    StringBuilder line = new StringBuilder("CLEAN ").append(entry.key).append(' ').append(entry.sourceSize)
                            .append(' ').append(entry.sourceModTimestamp);
                    for (long length : entry.lengths) {
                        line.append(' ').append(length);
                    }
                    writer.write(line.append('\n').toString());
                }
            }
        }
        if (!tmp.renameTo(new File(mDirectory, JOURNAL))) {
            throw new IOException("Cannot write the cache journal in " + mDirectory);
        }
    }

    private void checkNotClosed() {
        if (mClosed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /** The entry's snapshot, which makes it the most recently used; null when there is none. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = mEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        File[] files = new File[mValueCount];
        for (int i = 0; i < mValueCount; i++) {
            files[i] = entry.getCleanFile(i);
            if (!files[i].isFile()) {
                return null;
            }
        }
        return new Snapshot(files, entry.sourceSize, entry.sourceModTimestamp);
    }

    /**
     * An editor of the entry, new or not; null while another edit of it is under way. The node is
     * the one the entry is written for, for the log.
     */
    public synchronized Editor edit(String key, INode node) throws IOException {
        checkNotClosed();
        Entry entry = mEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            mEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Log.d("[CLIENT][CACHE] Editing cache entry ", key, node == null ? "" : " for node " + node.getIdRef());
        entry.currentEditor = new Editor(entry);
        return entry.currentEditor;
    }

    private synchronized void complete(Editor editor) throws IOException {
        Entry entry = editor.mEntry;
        for (int i = 0; i < mValueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (dirty.isFile()) {
                File clean = entry.getCleanFile(i);
                clean.delete();
                if (!dirty.renameTo(clean)) {
                    throw new IOException("Cannot commit " + clean);
                }
                mSize += clean.length() - entry.lengths[i];
                entry.lengths[i] = clean.length();
            } else if (!entry.getCleanFile(i).isFile()) {
                // a value never written: the entry cannot be read
                entry.currentEditor = null;
                removeEntry(entry);
                writeJournal();
                throw new IOException("Value " + i + " of entry " + entry.key + " was not written");
            }
        }
        entry.sourceSize = editor.mSourceSize;
        entry.sourceModTimestamp = editor.mSourceModTimestamp;
        entry.readable = true;
        entry.currentEditor = null;
        trimToSize();
        writeJournal();
    }

    private void removeEntry(Entry entry) {
        for (int i = 0; i < mValueCount; i++) {
            entry.getCleanFile(i).delete();
            entry.getDirtyFile(i).delete();
            mSize -= entry.lengths[i];
        }
        mEntries.remove(entry.key);
    }

    private void trimToSize() {
        Iterator<Entry> leastRecent = new ArrayList<>(mEntries.values()).iterator();
        while (mSize > mMaxSize && leastRecent.hasNext()) {
            Entry entry = leastRecent.next();
            if (entry.currentEditor == null) {
                Log.d("[CLIENT][CACHE] Evicting cache entry ", entry.key);
                removeEntry(entry);
            }
        }
    }

    /** Removes the entry; false when there is none, or while it is being edited. */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = mEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        removeEntry(entry);
        writeJournal();
        return true;
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        writeJournal();
    }

    public synchronized void close() throws IOException {
        if (!mClosed) {
            mClosed = true;
            writeJournal();
        }
    }

    /** Closes the cache and deletes its folder with everything in it. */
    public void delete() throws IOException {
        close();
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        mDirectory.delete();
    }

    /** The files of an entry as they were when it was read. */
    public static final class Snapshot {
        private final File[] mFiles;
        private final long mFileSize;
        private final long mFileModTimestamp;

        private Snapshot(File[] files, long fileSize, long fileModTimestamp) {
            mFiles = files;
            mFileSize = fileSize;
            mFileModTimestamp = fileModTimestamp;
        }

        /** A new stream of the value's file; null when the file went. */
        public InputStream getInputStream(int index) {
            try {
                return new FileInputStream(mFiles[index]);
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        public File getFile(int index) {
            return mFiles[index];
        }

        /** The size of the entry's source, -1 when unknown. */
        public long getFileSize() {
            return mFileSize;
        }

        /** The modification time of the entry's source, -1 when unknown. */
        public long getFileModTimestamp() {
            return mFileModTimestamp;
        }

        @Override
        public String toString() {
            return "Snapshot{" + mFiles[0].getName() + ", size=" + mFileSize + ", time=" + mFileModTimestamp + "}";
        }
    }

    /** Writes an entry: its values, and the size and time of its source. */
    public final class Editor {
        private final Entry mEntry;
        private final List<OutputStream> mStreams = new ArrayList<>();
        private long mSourceSize = -1;
        private long mSourceModTimestamp = -1;
        private boolean mCommited;

        private Editor(Entry entry) {
            mEntry = entry;
        }

        /** A stream that writes the value; it becomes the entry's on commit. */
        public OutputStream newOutputStream(int index) throws IOException {
            OutputStream stream = new FileOutputStream(mEntry.getDirtyFile(index));
            mStreams.add(stream);
            return stream;
        }

        public void setEntryFileSize(long size) {
            mSourceSize = size;
        }

        public void setEntryFileModTimestamp(long timestamp) {
            mSourceModTimestamp = timestamp;
        }

        /** Makes the written values the entry's; done once, later calls do nothing. */
        public void commit() throws IOException {
            if (mCommited) {
                return;
            }
            mCommited = true;
            for (OutputStream stream : mStreams) {
                stream.flush();
            }
            complete(this);
        }

        public boolean isCommited() {
            return mCommited;
        }

        /** Drops the written values; the entry stays as it was before the edit. */
        public void abort() throws IOException {
            synchronized (DiskLruCache.this) {
                for (OutputStream stream : mStreams) {
                    stream.close();
                }
                for (int i = 0; i < mValueCount; i++) {
                    mEntry.getDirtyFile(i).delete();
                }
                mEntry.currentEditor = null;
                if (!mEntry.readable) {
                    mEntries.remove(mEntry.key);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DiskLruCache{" + mDirectory + ", " + mEntries.size() + " entries, " + mSize + "/" + mMaxSize + " bytes}";
    }
}
