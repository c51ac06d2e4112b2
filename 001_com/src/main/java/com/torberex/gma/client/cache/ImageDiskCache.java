package com.torberex.gma.client.cache;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.torberex.gma.client.cache.DiskLruCache.Editor;
import com.torberex.gma.client.cache.DiskLruCache.Snapshot;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.BitmapHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stores bitmaps in a DiskLruCache under MD5 keys. Writes are queued and run one at a time on the
 * "ImageDiskCache" thread, and every cache access holds mDiskCacheLock.
 */
public class ImageDiskCache implements Runnable {

	// Default disk cache size (10MB)
	private static final int	DEFAULT_DISK_CACHE_SIZE			= 1024 * 1024 * 10;
	private static final Bitmap.CompressFormat	DEFAULT_COMPRESS_FORMAT			= Bitmap.CompressFormat.PNG;
	private static final int					DEFAULT_COMPRESS_QUALITY		= 100;
	private static final boolean				DEFAULT_DISK_CACHE_ENABLED		= true;
	private static final boolean				DEFAULT_INIT_DISK_CACHE_ON_CREATE	= true;

	// Index of the single value stored in each disk cache entry
	private static final int					DISK_CACHE_INDEX	= 0;

	public interface Callback {
		void onDiskCacheWriting(final InStoreData a_InStoreData);
	}

	/**
	 * The fields are public and mutable. diskCacheSize is overwritten in initDiskCache, and
	 * diskCacheDir is set to null when opening fails.
	 */
	public static class ImageCacheParams {

		public File						diskCacheDir;
		public long						diskCacheSize			= DEFAULT_DISK_CACHE_SIZE;
		public Bitmap.CompressFormat	compressFormat			= DEFAULT_COMPRESS_FORMAT;
		public int						compressQuality			= DEFAULT_COMPRESS_QUALITY;
		public boolean					diskCacheEnabled		= DEFAULT_DISK_CACHE_ENABLED;
		public boolean					initDiskCacheOnCreate	= DEFAULT_INIT_DISK_CACHE_ON_CREATE;

		/**
		 * Create a set of image cache parameters.
		 * @param cacheFolderFile
		 *            A File object pointing to the folder to use for the disk
		 *            cache
		 */
		public ImageCacheParams(File cacheFolderFile) {
			Log.v("public ImageCacheParams(cacheFolderFile='", cacheFolderFile, "')");
			diskCacheDir = cacheFolderFile;
		}
	}

	/**
	 * This class will act as a container for all information that has to be
	 * provided into {@link DiskLruCache.Editor actual image cache editor} in order to commit
	 * changes to disk.
	 */
	public class InStoreData {

		public InStoreData(final Editor editor, final OutputStream outputStream) {
			Log.v("public InStoreData(editor='", editor, "', outputStream='", outputStream, "')");
			mEditor = editor;
			mOutputStream = outputStream;
		}

		public Editor		mEditor;
		/**
		 * The {@link OutputStream} used to write image content to disk cache.
		 * This must be closed once the image is inserted by client.
		 */
		public OutputStream	mOutputStream;
	}

	public class PendingData {

		public String	mName;
		public INode	mNode;
		public Bitmap	mBitmap;
		public Callback	mCallback;

		/**
		 * Used only to build POISON.
		 */
		public PendingData() {
			Log.v("public PendingData()");
		}

		public PendingData(final String name, final INode node, final Bitmap bitmap, final Callback callback) {
			Log.v("public PendingData(name='", name, "', node='", node, "', bitmap='", bitmap, "', callback='", callback, "')");
			mName = name;
			mNode = node;
			mBitmap = bitmap;
			mCallback = callback;
		}
	}

	private DiskLruCache		mDiskLruCache;
	private final Object		mDiskCacheLock				= new Object();
	/**
	 * Stays true until initDiskCache() runs. If initDiskCacheOnCreate is false, readers block
	 * until someone calls initDiskCache().
	 */
	private boolean				mDiskCacheStarting			= true;
	private ImageCacheParams	mCacheParams;
	/**
	 * Sentinel compared by identity. When close() queues it, the worker thread exits. Requests
	 * queued before it are still handled, but close() has set mDiskLruCache to null, so they write
	 * nothing.
	 */
	private final PendingData				POISON = new PendingData();
	private final BlockingQueue<PendingData>	mPendingData = new LinkedBlockingQueue<PendingData>();

	public ImageDiskCache(final ImageCacheParams cacheParams) {
		Log.v("public ImageDiskCache(cacheParams='", cacheParams, "')");
		init(cacheParams);
		// The thread starts only after init(), so with initDiskCacheOnCreate the cache is open
		// before the first queued write runs.
		new Thread(this, "ImageDiskCache").start();
	}

	private void init(final ImageCacheParams cacheParams) {
		Log.v("private void init(cacheParams='", cacheParams, "')");
		mCacheParams = cacheParams;

		if (cacheParams.initDiskCacheOnCreate) {
			initDiskCache();
		}

		Log.d("Initializing disk cache");
		Log.d("- Disk cache folder path: ", mCacheParams.diskCacheDir);
		Log.d("- Disk cache enabled: ", mCacheParams.diskCacheEnabled);
		Log.d("- Disk cache size: ", mCacheParams.diskCacheSize);
		Log.d("- Disk cache init on create: ", mCacheParams.initDiskCacheOnCreate);
		Log.d("- Disk cache compress format: ", mCacheParams.compressFormat.name());
		Log.d("- Disk cache compress quality: ", mCacheParams.compressQuality);
	}

	@Override
	public void run() {
		Log.d("Image disk cache thread started");
		try {
			while (true) {
				final PendingData pendingData = mPendingData.take();
				// Identity check, so a PendingData built with the no-arg constructor is not
				// treated as a stop request.
				if (pendingData == POISON) break;
				recordBitmapToCache(pendingData.mName, pendingData.mNode, pendingData.mBitmap, pendingData.mCallback);
			}
		} catch (InterruptedException e) {
			// An interrupt ends the loop, and queued requests are no longer processed.
			Log.e("Interrupting BlockingQueue.take should never happen", e);
		}
		Log.d("Image disk cache thread stopped");
	}

	/**
	 * Initializes the disk cache. Note that this includes disk access so this
	 * should not be executed on the main/UI thread.
	 */
	public void initDiskCache() {
		Log.v("public void initDiskCache()");
		// Set up disk cache
		synchronized (mDiskCacheLock) {
			if ((mDiskLruCache == null) || mDiskLruCache.isClosed()) {
				final File diskCacheDir = mCacheParams.diskCacheDir;
				if (mCacheParams.diskCacheEnabled && (diskCacheDir != null)) {
					if (!diskCacheDir.exists()) {
						diskCacheDir.mkdirs();
					}
					// The configured diskCacheSize is replaced by the free space on the cache
					// volume, so the cache may grow to fill it.
					mCacheParams.diskCacheSize = getUsableSpace(diskCacheDir);
					if (mCacheParams.diskCacheSize < DEFAULT_DISK_CACHE_SIZE) {
						Log.e("Available disk size is low: ", mCacheParams.diskCacheSize, ". Image disk cache may not well work");
					}
					try {
						mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, mCacheParams.diskCacheSize);
					} catch (final IOException e) {
						// After a failed open the folder is forgotten and mDiskLruCache stays
						// null. Later initDiskCache() calls skip opening, and lookups return null.
						mCacheParams.diskCacheDir = null;
						Log.e("initDiskCache - " + e);
					}
				}
			}
			// Cleared even when the cache is disabled or failed to open, so threads waiting on the
			// lock wake and see mDiskLruCache == null instead of waiting forever.
			mDiskCacheStarting = false;
			mDiskCacheLock.notifyAll();
		}
	}

	public void addBitmap(final String data, final INode node, final Bitmap bitmap) {
		Log.v("public void addBitmap(data='", data, "', node='", node, "', bitmap='", bitmap, "')");
		Log.d("Adding bitmap for name '", data, "'");
		try {
			// The queue is unbounded, so put() does not block here.
			mPendingData.put(new PendingData(data, node, bitmap, null));
		} catch (InterruptedException e) {
			Log.e(e);
		}
	}

	public void addBitmapWithCallback(final String name, final INode node, final Callback callback) {
		Log.v("public void addBitmapWithCallback(data='", name, "', node='", node, "', callback='", callback, "')");
		Log.d("Adding bitmap callback for name '", name, "'");
		try {
			mPendingData.put(new PendingData(name, node, null, callback));
		} catch (InterruptedException e) {
			Log.e(e);
		}
	}

	private void recordBitmapToCache(final String name, final INode node, final Bitmap bitmap, final Callback callback) {
		Log.v("private void recordBitmapToCache(name='", name, "', node='", node, "', bitmap='", bitmap, "', callback='", callback, "')");
		if (name == null) {
			Log.d("Cannot add bitmap: name is null");
			return;
		}
		Log.d("Adding bitmap '", name, "' to disk cache");
		// Add to disk cache
		synchronized (mDiskCacheLock) {
			if (mDiskLruCache != null) {
				final String key = hashKeyForDisk(name);
				OutputStream out = null;
				DiskLruCache.Editor editor = null;
				try {
					final Snapshot snapshot = mDiskLruCache.get(key);
					// Check if object is already in cache
					if (snapshot != null) {
						Log.d("Bitmap '", name, "' already present in disk cache. Rewrite it");
					}

					// When no editor is returned, the request is dropped without writing.
					editor = mDiskLruCache.edit(key, node);
					if (editor == null) {
						return;
					}

					Log.d("Created disk cache output stream for name '", name, "' added to disk cache");

					out = editor.newOutputStream(DISK_CACHE_INDEX);
					// The callback runs on the worker thread while mDiskCacheLock is held. It must
					// pass the InStoreData to stopRecordingBitmap, or the entry is never
					// committed.
					if (callback != null) {
						// The stream stays open: it is committed and closed by stopRecordingBitmap
						callback.onDiskCacheWriting(new InStoreData(editor, out));
					} else
						if (bitmap != null) {
							bitmap.compress(mCacheParams.compressFormat, mCacheParams.compressQuality, out);
							// Commit comes before close, the same order stopRecordingBitmap uses.
							editor.commit();
							out.close();
							Log.d("Bitmap '", name, "' added to disk cache");
						} else {
							Log.d("No bitmap provided for name '", name, "'");
							editor.abort();
							out.close();
						}

				} catch (final Exception e) {
					Log.e("addBitmapToCache - " + e);
					if (editor != null) {
						try {
							editor.abort();
						} catch (final Exception e2) {
							// nothing to do, just ignore
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (final IOException e1) {
							// nothing to do, just ignore
						}
					}
				}
			}
		}
	}

	public void stopRecordingBitmap(final String name, final InStoreData inStoreData) {
		Log.v("public void stopRecordingBitmap(data='", name, "', inStoreData='", inStoreData, "')");
		try {
			if (inStoreData != null) {
				// Runs without mDiskCacheLock, on the caller's thread.
				inStoreData.mEditor.commit();
				inStoreData.mOutputStream.close();
			} else {
				Log.d("inStoreData is null for ", name, ", just ignore it as it hasn't been defined");
			}
			Log.d("Bitmap '", name, "' added to disk cache");
		} catch (final IOException e) {
			Log.e(e);
		}
	}

	/**
	 * Removes a {@link Bitmap} from the disk cache.
	 * @param name
	 *            A unique identifier for the bitmap to read from the disk
	 *            cache.
	 */
	public void removeBitmapFromDiskCache(final String name) {
		Log.v("public void removeBitmapFromDiskCache(name='", name, "')");
		final String key = hashKeyForDisk(name);
		// Wait for disk cache to initialize
		synchronized (mDiskCacheLock) {
			// An interrupt is swallowed and the wait continues until initialization has run.
			while (mDiskCacheStarting) {
				try {
					mDiskCacheLock.wait();
				} catch (final InterruptedException e) {
				}
			}
			if (mDiskLruCache != null) {
				try {
					final Snapshot snapshot = mDiskLruCache.get(key);
					if (snapshot != null) {
						mDiskLruCache.remove(key);
					} else {
						Log.e("Cannot remove '", key, "' from disk cache: file doesn't exist");
					}
				} catch (final IOException e) {
					Log.e("Cannot remove '", key, "' from disk cache: ", e.toString());
				}
			} else {
				Log.e("Cannot remove '", key, "' from disk cache: disk cache doesn't exist");
			}
		}
	}

	/**
	 * Takes the unhashed name and hashes it itself. Returns null when the entry is missing,
	 * reading fails, or there is no cache.
	 */
	public Snapshot getSnapshotFromKey(final String key) {
		final String finalKey = hashKeyForDisk(key);

		synchronized (mDiskCacheLock) {
			while (mDiskCacheStarting) {
				try {
					mDiskCacheLock.wait();
				} catch (final InterruptedException e) {
				}
			}
			if (mDiskLruCache != null) {
				try {
					final Snapshot snapshot = mDiskLruCache.get(finalKey);
					if (snapshot != null) {
						return snapshot;
					}
				} catch (final IOException e) {
					return null;
				}
			}

			return null;
		}
	}

	/**
	 * Unlike the other waiting methods, an interrupt here propagates. IOException and
	 * OutOfMemoryError from decoding are rethrown to the caller.
	 */
	public Bitmap getBitmapFromDiskCache(final String name, final int requestedWidth, final int requestedHeight, final int expandMax) throws Throwable {
		Log.d("Search bitmap '", name, "' in disk cache");
		final String key = hashKeyForDisk(name);
		Bitmap bitmap = null;

		// Wait for disk cache to initialize
		synchronized (mDiskCacheLock) {
			while (mDiskCacheStarting) {
				mDiskCacheLock.wait();
			}
			InputStream inputStream = null;
			if (mDiskLruCache != null) {
				Throwable except = null;
				try {
					final Snapshot snapshot = mDiskLruCache.get(key);
					if (snapshot != null) {
						inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
						if (inputStream != null) {
							Log.d("Found bitmap '", name, "' in disk cache");
							// The snapshot stream is a FileInputStream of the cached file.
							final FileInputStream fileInputStream = (FileInputStream) inputStream;
							bitmap = BitmapHelper.create().setInputStream(fileInputStream).setRequestedWidth(requestedWidth).setRequestedHeight(
							    requestedHeight).setMaxSize(expandMax).decode();
						}
					}
				} catch (final IOException e) {
					except = e;
				} catch (final OutOfMemoryError e) {
					except = e;
				}
				if (except != null) {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (final IOException e1) {
							// nothing to do, just ignore
						}
					}
					throw except;
				}
			}

			// An orientation of 0 or less leaves the bitmap unrotated.
			int exifOrientation = 0;
			if (inputStream != null) {
				exifOrientation = BitmapHelper.getRotationFromInputStream(inputStream);
				inputStream.close();
			}

			// Check if there is an EXIF orientation flag and rotate image if needed
			if ((exifOrientation > 0) && (bitmap != null)) {
				final Matrix matrix = new Matrix();
				matrix.postRotate(BitmapHelper.exifOrientationToDegrees(exifOrientation));
				final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap may return the same instance, and recycling it then would destroy
				// the result.
				if (rotatedBitmap != bitmap) {
					// If the returned bitmap isn't the same as the original, then we can recycle the
					// original
					bitmap.recycle();
					bitmap = rotatedBitmap;
				}
			}
			return bitmap;
		}
	}

	/**
	 * Clear the cache
	 */
	public void clearCache() {
		Log.v("public void clearCache()");
		synchronized (mDiskCacheLock) {
			// A missing folder closes the cache, which also queues POISON and stops the worker
			// thread.
			if ((mCacheParams.diskCacheDir == null) || !mCacheParams.diskCacheDir.exists() || !mCacheParams.diskCacheDir.isDirectory()) {
				Log.d("Disk cache directory doesn't exists. Closing disk cache");

				close();
				return;
			}
			if ((mDiskLruCache != null) && !mDiskLruCache.isClosed()) {
				// Makes readers wait until initDiskCache() below clears the flag again.
				mDiskCacheStarting = true;
				try {
					mDiskLruCache.delete();
				} catch (final IOException e) {
					Log.e("clearCache - " + e);
				}
				mDiskLruCache = null;
				initDiskCache();
				// Drops queued writes made for the deleted cache.
				mPendingData.clear();
			}
		}
	}

	/**
	 * Flush the disk cache
	 */
	public void flush() {
		Log.v("public void flush()");
		synchronized (mDiskCacheLock) {
			if (mDiskLruCache != null) {
				try {
					mDiskLruCache.flush();
				} catch (final IOException e) {
					Log.e("flush - " + e);
				}
			}
		}
	}

	/**
	 * Closes the disk cache associated with this ImageCache object. Note that
	 * this includes disk access so this should not be executed on the
	 * main/UI thread.
	 */
	public void close() {
		Log.v("public void close()");
		synchronized (mDiskCacheLock) {
			if (mDiskLruCache != null) {
				try {
					if (!mDiskLruCache.isClosed()) {
						mDiskLruCache.close();
						mDiskLruCache = null;
					}
				} catch (final IOException e) {
					Log.e("close - " + e);
				}
			}
			// add() on the unbounded queue never blocks while the lock is held.
			mPendingData.add(POISON);
		}
	}

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable for using as a
	 * disk filename.
	 * @param key
	 *            The key used to store the file
	 */
	public static String hashKeyForDisk(final String key) {
		String cacheKey;
		try {
			// MD5 yields 16 bytes, which become 32 lowercase hex characters. getBytes() uses the
			// platform default charset.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (final NoSuchAlgorithmException e) {
			// The fallback is a decimal hashCode, which may be negative, e.g. "-42".
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String bytesToHexString(final byte[] bytes) {
		Log.v("private String bytesToHexString(bytes='", bytes, "')");
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// The mask stops sign extension: byte -1 gives "ff", not "ffffffff". Byte 0x0a gives
			// "a", which is padded to "0a" below.
			final String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	public static long getUsableSpace(final File path) {
		return path.getUsableSpace();
	}

}
