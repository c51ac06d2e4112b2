package com.torberex.gma.core.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * <h2>Use to decode an image from file</h2>
 * <p>
 * This helper provides multiple methods to create a bitmap from a file or an input stream.
 * You may define width and height in which the image must fit.
 * By default they correspond to maxSize.
 * Note that we always keep the aspect ratio for the final image.
 */
public class BitmapHelper {
    /**
     * Defines different types to set the source of the bitmap.
     * <p>
     * {@link #FILE} to set the source as a File.
     * {@link #INPUT_STREAM} to set the source as an InputStream.
     */
    public enum Type {
        /**
         * Will use a file to decode into a bitmap.
         */
        FILE,

        /**
         * Will use an InputStream to decode into a bitmap.
         */
        INPUT_STREAM
    }

    /**
     * The last source setter called sets mType, and decode chooses its source from it.
     */
    private Type mType;
    private File mFile;
    private InputStream mInputStream;

    /**
     * Zero or negative means no request; decode then uses mMaxSize.
     */
    private int mRequestedWidth = 0;
    private int mRequestedHeight = 0;

    /**
     * -1 means unset; decode throws while it still holds this value.
     */
    private int mMaxSize = -1;

    /**
     * Starts a BitmapHelper instance to build a Bitmap.
     *
     * @return a BitmapHelper instance.
     */
    public static BitmapHelper create() {
        Log.v("public BitmapHelper create()");

        return new BitmapHelper();
    }

    /**
     * Sets the Bitmap from a file.
     *
     * @param path the Bitmap path.
     * @return the current {@link BitmapHelper} instance.
     */
    public BitmapHelper setPath(String path) {
        Log.v("public BitmapHelper setPath(path='", path, "')");

        mFile = new File(path);
        mType = Type.FILE;

        return this;
    }

    /**
     * Sets the Bitmap from a file.
     *
     * @param file the Bitmap file.
     * @return the current {@link BitmapHelper} instance.
     */
    public BitmapHelper setFile(File file) {
        Log.v("public BitmapHelper setFile(file='", file, "')");

        mFile = file;
        mType = Type.FILE;

        return this;
    }

    /**
     * Sets the Bitmap from an InputStream.
     *
     * @param inputStream the input stream of the Bitmap.
     * @return the current {@link BitmapHelper} instance.
     */
    public BitmapHelper setInputStream(InputStream inputStream) {
        Log.v("public BitmapHelper setFileDescriptor(inputStream='", inputStream, "')");

        mInputStream = inputStream;
        mType = Type.INPUT_STREAM;

        return this;
    }

    /**
     * Sets the Bitmap max width.
     *
     * @param requestedWidth the width to scale the Bitmap to.
     * @return the current {@link BitmapHelper} instance.
     */
    public BitmapHelper setRequestedWidth(int requestedWidth) {
        Log.v("public BitmapHelper setRequestedWidth(width='", requestedWidth, "')");

        mRequestedWidth = requestedWidth;

        return this;
    }

    /**
     * Sets the Bitmap max height.
     *
     * @param requestedHeight the height to scale the Bitmap to.
     * @return the current {@link BitmapHelper} instance.
     */
    public BitmapHelper setRequestedHeight(int requestedHeight) {
        Log.v("public BitmapHelper setRequestedHeight(height='", requestedHeight, "')");

        mRequestedHeight = requestedHeight;

        return this;
    }

    /**
     * Sets the max size of the Bitmap to avoid OOM.
     * <p>
     * If the max size isn't set the decode method will throw a {@link RuntimeException}.
     *
     * @param maxSize the max size allocated to the Bitmap.
     * @return the current {@link BitmapHelper} instance.
     */
    public BitmapHelper setMaxSize(int maxSize) {
        Log.v("public BitmapHelper setMaxSize(maxSize='", maxSize, "')");

        mMaxSize = maxSize;

        return this;
    }

    /**
     * Calculates the best image size for the given parameters.
     *
     * @param outWidth      width of the original image.
     * @param outHeight     height of the original image.
     * @param reqWidthInPx  requested image width.
     * @param reqHeightInPx requested image height.
     * @param maxSize       the max size of the image.
     * @return the scale-down sample size for decoding the original image.
     */
    static public int calculateImageSize(int outWidth, int outHeight, int reqWidthInPx, int reqHeightInPx, int maxSize) {

        Log.v("public int calculateImageSize(outWidth='",
                outWidth,
                "', outHeight='",
                outHeight,
                "', reqWidth='",
                reqWidthInPx,
                "', reqHeight='",
                reqHeightInPx,
                "', maxSize='",
                maxSize,
                "')");

        // Keeps doubling while the half size still exceeds the requested box on both sides, or
        // either full side exceeds maxSize, so the result is always a power of two. Example:
        // 4000x3000, request 1000x1000, maxSize 2048 gives 2, so the decode is 2000x1500. Returns
        // 1 when a requested side is not positive or the image already fits, and maxSize is not
        // checked then.
        int scale = 1;
        if (reqHeightInPx > 0 && reqWidthInPx > 0 && (outHeight > reqHeightInPx || outWidth > reqWidthInPx)) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;

            while (((halfHeight / scale) > reqHeightInPx && (halfWidth / scale) > reqWidthInPx) || (outHeight / scale) > maxSize || (outWidth / scale) > maxSize) {
                scale *= 2;
            }
        }

        return scale;
    }

    /**
     * Decodes the source into a Bitmap, scaled down to fit the max size and rotated
     * according to its EXIF orientation.
     *
     * @return the decoded Bitmap. Null if decoding fails.
     */
    public Bitmap decode() {
        Log.v("public Bitmap decode()");

        // -1 is the unset marker; the check runs before any file access.
        if (mMaxSize == -1) {
            throw new RuntimeException("Cannot decode image as max size isn't defined: " + this);
        }

        // A missing or unreadable file gives null rather than an exception.
        if (mFile != null) {
            if (!mFile.exists() || !mFile.isFile()) {
                Log.e("[CORE] Cannot decode bitmap from file ", mFile.getAbsolutePath(), ": doesn't exist");
                return null;
            }
            if (!mFile.canRead()) {
                Log.e("[CORE] Cannot decode bitmap from file ", mFile.getAbsolutePath(), ": can't be read");
                return null;
            }
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Writes back into the fields, so toString and any later decode see maxSize in place of
        // non-positive values.
        if (mRequestedWidth <= 0) {
            mRequestedWidth = mMaxSize;
        }

        if (mRequestedHeight <= 0) {
            mRequestedHeight = mMaxSize;
        }

        Bitmap bitmap = null;
        // Single read of mType, shared by every switch below.
        final Type positiveType = mType;
        if (positiveType == Type.INPUT_STREAM) {
            // No bounds pass here: the stream is decoded with no sample size. The options get the
            // decoded size for the max size check below, and the mark lets the EXIF orientation
            // be read from the start of the stream again.
            mInputStream = new BufferedInputStream(mInputStream);
            mInputStream.mark(Integer.MAX_VALUE);
            bitmap = BitmapFactory.decodeStream(mInputStream, null, options);
        } else {
            // With inJustDecodeBounds, decodeFile returns null and only fills outWidth and
            // outHeight, so no pixels are allocated.
            options.inJustDecodeBounds = true;
            switch (positiveType) {
                case FILE:
                    BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
                    break;
            }
            options.inSampleSize = calculateImageSize(options.outWidth, options.outHeight, mRequestedWidth, mRequestedHeight, mMaxSize);
            // Must be cleared before the real decode, or that decode would also return only
            // bounds.
            options.inJustDecodeBounds = false;

            // Decode it
            switch (positiveType) {
                case FILE:
                    bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
                    break;
            }
        }

        if (bitmap == null) {
            Log.e("[CORE] Cannot decode bitmap of ", this);
            return null;
        }

        if (options.outWidth > mMaxSize || options.outHeight > mMaxSize) {// still larger than the max size after sampling
            final Bitmap scaledBitmap = scale(bitmap, mMaxSize, mMaxSize, mMaxSize);
            // The input is recycled only when a new bitmap came back; recycling a returned
            // instance would leave nothing usable.
            if (scaledBitmap != bitmap)
                bitmap.recycle();

            bitmap = scaledBitmap;
            if (bitmap == null) {
                Log.e("[CORE] Cannot decode bitmap of ", mMaxSize);
                return null;
            }
        }

        // Rotation runs after scaling, on the smaller bitmap. An IOException is only logged, and
        // the unrotated bitmap is still returned.
        try {
            ExifInterface exifInterface = null;
            switch (positiveType) {
                case FILE:
                    exifInterface = new ExifInterface(mFile.getAbsolutePath());
                    break;
                case INPUT_STREAM:
                    mInputStream.reset();
                    exifInterface = new ExifInterface(mInputStream);
                    break;
            }

            // A missing tag counts as normal, which maps to no rotation.
            final int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            final int rotation = exifOrientationToDegrees(exifOrientation);
            if (rotation != 0) {
                final Matrix finalBitmapMatrix = new Matrix();
                finalBitmapMatrix.postRotate(rotation);

                // createBitmap with a 90 or 270 degree matrix swaps width and height. Passing true
                // filters while rotating.
                final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), finalBitmapMatrix, true);
                if (rotatedBitmap != bitmap)
                    bitmap.recycle();

                bitmap = rotatedBitmap;
            }
        } catch (IOException e) {
            Log.e("[CORE] Cannot get exif interface of ", this);
        }

        return bitmap;
    }

    /**
     * Used in decode error logs. The input stream is not listed.
     */
    @Override public String toString() {
        final StringBuilder builder = new StringBuilder();

        builder.append("{");

        builder.append("TYPE: ");
        builder.append(mType);
        builder.append(", ");

        if (mFile != null) {
            builder.append("FILE: ");
            builder.append(mFile.getAbsolutePath());
            builder.append(", ");
        }

        builder.append("REQUESTED_WIDTH: ");
        builder.append(mRequestedWidth);
        builder.append(", ");

        builder.append("REQUESTED_HEIGHT: ");
        builder.append(mRequestedHeight);
        builder.append(", ");

        builder.append("MAX_SIZE: ");
        builder.append(mMaxSize);
        builder.append(", ");

        builder.append("}");

        return builder.toString();
    }

    /**
     * A zero width or height means maxSize. An oversized box is first shrunk to maxSize with its
     * ratio kept, e.g. 4000x1000 with max 2048 becomes 2048x512.
     */
    private static Bitmap scale(Bitmap bitmap, int width, int height, int maxSize) {
        Log.v("public Bitmap scale(bitmap='", bitmap, "', reqWidth='", width, "', reqHeight='", height, "')");

        if (bitmap == null) {
            return null;
        }

        int dstWidth = width == 0 ? maxSize : width;
        int dstHeight = height == 0 ? maxSize : height;
        if (width > maxSize || height > maxSize) {
            if (width > maxSize) {
                dstHeight = maxSize * dstHeight / dstWidth;
                dstWidth = maxSize;
            } else if (height > maxSize) {
                dstWidth = maxSize * dstWidth / dstHeight;
                dstHeight = maxSize;
            }
        }

        // keep aspect, fitting the box
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        if (dstWidth * height <= dstHeight * width) {
            dstHeight = dstWidth * height / width;
        } else {
            dstWidth = dstHeight * width / height;
        }
        // Returns the same instance when nothing changes; callers compare references before
        // recycling.
        if (dstHeight == height && dstWidth == width) {
            return bitmap;
        }

        // scale image to the requested size
        return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
    }

    /**
     * Scales a {@link Bitmap} loaded from an URI.
     *
     * @param uriPath the URI {@link String} representation
     * @param bitmap  the {@link Bitmap}
     * @param width   the requested width
     * @param height  the requested height
     * @param maxSize the max size of the Bitmap
     * @return the scaled {@link Bitmap}, or null if there is no bitmap or no connectivity service.
     */
    public static Bitmap scale(String uriPath, Bitmap bitmap, int width, int height, int maxSize) {
        // Returns null whenever no ConnectivityService instance exists, even if a bitmap is given.
        // uriPath is only logged.
        Log.v("private Bitmap scale(uriPath='", uriPath, "', bitmap='", bitmap, "', reqWidth='", width, "', reqHeight='", height, "')");

        Log.d("[DRAWABLE-FACTORY] scale bitmap ", uriPath, " with width=", width, " and height=", height);

        final ConnectivityService service = ConnectivityService.getInstance();
        if (service != null) {
            service.getApplicationContext();
            if (bitmap != null) {
                return scale(bitmap, width, height, maxSize);
            }
        }

        return null;
    }

    /**
     * Get the EXIF orientation of the {@link InputStream}.
     *
     * @param inputStream the InputStream for which we want to retrieve the image orientation
     * @return the EXIF orientation of the image encoded by the given InputStream, -1 if it can't be found,
     * -2 if the stream doesn't start with a JPEG EXIF marker
     */
    public static int getRotationFromInputStream(InputStream inputStream) throws IOException {
        int[] b = new int[100];

        // Try to read four first bytes to get the signature
        for (int i = 0; i < 4; i++) {
            // read() gives -1 at end of stream, which never matches the signature, so short input
            // falls through to -2.
            b[i] = inputStream.read();
        }

        //Is equal to FF D8 FF E1
        if (b[0] == 0xFF && b[1] == 0xD8 && b[2] == 0xFF && b[3] == 0xE1) {
            //Segment length
            int b4 = inputStream.read();
            int b5 = inputStream.read();
            // Big-endian length that counts its own two bytes. Subtracting 8 (those 2 plus the 6
            // "Exif\0\0" bytes) leaves the TIFF data length. Example: 0x00 0x64 gives 100, so 92
            // bytes follow.
            int segmentLength = (b4 << 8) | b5;

            // Segment length has to be at least 8 bytes long
            if (segmentLength < 8) {
                return -1;
            }
            segmentLength -= 8;

            //Now, check for EXIF header
            for (int i = 0; i < 6; i++) {
                b[i] = inputStream.read();
            }

            //EXIF header is equal to "Exif\0\0"
            if (b[0] == 0x45 && b[1] == 0x78 && b[2] == 0x69 && b[3] == 0x66 && b[4] == 0x00 && b[5] == 0x00) {
                //Yes, this is EXIF, read the remaining data first
                if (segmentLength > b.length) {
                    // Only the first 100 TIFF bytes are kept. The offset and entry checks below
                    // use this clamped length, so a tag beyond it reads as not found.
                    segmentLength = b.length;
                }
                for (int i = 0; i < segmentLength; i++) {
                    b[i] = inputStream.read();
                }

                //Segment has to be at least 12 bytes long (TIFF header + TIFF 0th IFD pointer) to have Orientation
                if (segmentLength < 12) {
                    return -1;
                }

                //TIFF header should be either "II" for little endian or "MM" for big endian
                boolean bigEndian;

                //First, check for "II"
                if (b[0] == 0x49 && b[1] == 0x49) {
                    //Yes, little endian
                    bigEndian = false;
                } else {
                    if (b[0] == 0x4D && b[1] == 0x4D) {//Is that "MM"?

                        //Yes, big endian
                        bigEndian = true;
                    } else {
                        return -1;
                    }
                }

                //Another check of TIFF header
                if (bigEndian) {
                    if (b[2] != 0x00) {
                        return -1;
                    }
                    if (b[3] != 0x2A) {
                        return -1;
                    }
                } else {
                    if (b[3] != 0x00) {
                        return -1;
                    }
                    if (b[2] != 0x2A) {
                        return -1;
                    }
                }

                int offset;
                //get pointer to TIFF 0-th IFD
                if (bigEndian) {
                    if (b[4] != 0x00) {
                        return -1;
                    }
                    if (b[5] != 0x00) {
                        return -1;
                    }
                    // The offset counts from the TIFF header, which sits at b[0], so it indexes b
                    // directly. Only offsets whose upper two bytes are zero are accepted.
                    offset = (b[6] << 8) + b[7];
                } else {
                    if (b[7] != 0x00) {
                        return -1;
                    }
                    if (b[6] != 0x00) {
                        return -1;
                    }
                    offset = b[4] + (b[5] << 8);
                }
                //Offset points outside the EXIF signature area
                if (offset > segmentLength - 2) {
                    return -1;
                }

                //Now, how many entries the IFD0 has?
                int numberOfEntries;
                if (bigEndian) {
                    numberOfEntries = (b[offset] << 8) + b[offset + 1];
                } else {
                    numberOfEntries = (b[offset + 1] << 8) + b[offset];
                }
                if (numberOfEntries == 0) {
                    return -1;
                }
                offset += 2;

                //Check tags, we are looking for TAG_ORIENTATION (274)
                for (; offset <= segmentLength - 12; offset += 12) {
                    int tag;
                    if (bigEndian) {
                        tag = (b[offset] << 8) + b[offset + 1];
                    } else {
                        tag = (b[offset + 1] << 8) + b[offset];
                    }
                    //TAG_ORIENTATION found?
                    if (tag == 274) {
                        int orientation;
                        if (bigEndian) {
                            if (b[offset + 8] != 0x00) {
                                return -1;
                            }
                            orientation = b[offset + 9];
                        } else {
                            if (b[offset + 9] != 0x00) {
                                return -1;
                            }
                            orientation = b[offset + 8];
                        }
                        // Zero passes this check. The value is the raw EXIF orientation, not
                        // degrees; exifOrientationToDegrees converts it.
                        if (orientation > 8) {
                            return -1;
                        }
                        return orientation;
                    }
                    // Stops after the number of entries the IFD declares, even if more buffered
                    // bytes remain.
                    numberOfEntries--;
                    if (numberOfEntries == 0) {
                        return -1;
                    }
                }

                //TAG_ORIENTATION not found
                return -1;
            } else {

                //Invalid EXIF
                return -1;
            }
        } else {

            //Not a JPEG starting with an EXIF marker
            return -2;
        }
    }

    /**
     * Converts an EXIF orientation into a rotation in degrees.
     *
     * @param exifOrientation the Exif orientation.
     * @return the rotation in degrees.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        // Only the three pure rotations map to degrees. Mirrored and unknown orientations give 0,
        // so flips are not applied.
        Log.v("private int exifOrientationToDegrees(exifOrientation='", exifOrientation, "')");

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }
}
