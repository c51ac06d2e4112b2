/*
 * Loads images and icon-font glyphs as drawables on one worker thread and delivers them to
 * requesters on the UI thread. Callers get a DrawableBuild from build(), set its URI or resource
 * id, size and flags, then call fire(). fire() merges the build into an equal pending build,
 * answers it from the bitmap memory cache, or queues it. The worker in run() takes builds in order
 * and calls proceed(), which picks a source by URI scheme. Results pass through
 * onDrawableRetrieved, which caches a bitmap copy and posts the callbacks. Builds are held aside
 * while the UI is not interactive or font files are awaited, then fired again.
 */
package com.torberex.gma.client.cache;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.Application;
import com.torberex.gma.client.IRuntimeStatusListener;
import com.torberex.gma.client.controllers.IDrawableRequester;
import com.torberex.gma.client.controllers.IProgressDrawableRequester;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconic;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.BitmapHelper;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs as the single worker started by the constructor, and listens for runtime status so that
 * builds parked while the UI was not interactive can be submitted again.
 */
public final class DrawableFactory implements Runnable, IRuntimeStatusListener {

    /**
     * Split on ';' below; String.split drops the trailing empty string, so IMAGE_EXTENSIONS_LIST
     * has eight entries, tried in this order when a scheme-less path is looked up in the VM search
     * paths.
     */
    public static final String  IMAGE_EXTENSIONS     = ".png;.PNG;.jpg;.JPG;.jpeg;.JPEG;.gif;.GIF;";
    /**
     * Compared with the URI scheme after lower-casing it in the default locale, so 'HTTP' also
     * goes to the HTTP cache manager.
     */
    private static final String AVAILABLE_HTTP_SCHEMES[] = {"http", "https", "ftp"};
    private static final String IMAGE_EXTENSIONS_LIST[]  = IMAGE_EXTENSIONS.split(";");

    /**
     * Largest device dimension in pixels, set by the constructor (1080x1920 gives 1920) and passed
     * as the decode and scale limit; it is static, so the most recently constructed factory sets
     * it for all.
     */
    public static int  MAX_BOUNDS_SIZE = 0;
    /**
     * Number of waitForFontFile() calls not yet matched by releaseFontDrawableRequests(); while
     * above zero, proceed() parks font requests instead of drawing them. Read and written under
     * the mWaitingFontDrawableRequests lock.
     */
    private int mWaitFontFileCounter = 0;
    /**
     * Font-scheme requests parked by proceed(); emptied and fired again when the counter drops
     * back to zero, and cleared when the worker stops.
     */
    private final ArrayList<FontDrawableRequest> mWaitingFontDrawableRequests = new ArrayList<>();
    private              AbstractClientActivity                              mActivity;
    /**
     * Serves scheme-less files not found locally and unrecognised schemes;
     * mHTTPResourcesCacheManager below serves http, https and ftp.
     */
    private @NonNull     AbstractCacheManager                        mResourcesCacheManager;
    private final @NonNull AbstractCacheManager                        mHTTPResourcesCacheManager;
    /**
     * Work queue for the worker thread; its monitor also guards the duplicate search in fire() and
     * the use of mCurrentDrawableBuild.
     */
    private final        LinkedBlockingQueue<DrawableBuild>             mDrawableRequestQueue     = new LinkedBlockingQueue<>();
    /**
     * Builds that reached askToResourcesCache() while the UI was not interactive; drained and
     * fired again by onRuntimeStatusChanged().
     */
    private final        LinkedList<DrawableBuild>                      mPendingRequests          = new LinkedList<>();
    /**
     * Held for each whole VM or HTTP transfer and its fallback handling, so these run one at a
     * time.
     */
    private final        Object                                         mSyncVMRequests           = new Object();
    /**
     * Capacity is a tenth of the maximum heap in kilobytes, matching sizeOf(): with a 256 MiB
     * heap, 268435456 / 100 * 10 / 1024 = 26214 KB, about 25 MiB of bitmaps before the least
     * recently used entries are evicted.
     */
    private              LruCache<String, Bitmap>                       mImagesMemoryCache        = new LruCache<String, Bitmap>(
        (int) ( Runtime.getRuntime().maxMemory() / 100 * 10 / 1024 )) {
        // Max size in kilobytes
        @Override
        protected int sizeOf( String key, Bitmap bitmap ) {

            Log.v( "protected int sizeOf(key='", key, "', bitmap='", bitmap, "')" );

            // Entry weight in kilobytes, rounded down: a 100x100 bitmap at 4 bytes per pixel is
            // 40000 / 1024 = 39. A bitmap under 1024 bytes weighs 0 and does not count against the
            // capacity.
            return ( bitmap.getByteCount() / 1024 );
        }
    };
    /**
     * Sentinel queued by stop(); run() compares it by identity, so no other build, even an equal
     * one, ends the loop.
     */
    private final        DrawableBuild                                  POISON                    = new DrawableBuild();
    /**
     * Build the worker last took from the queue; it stays set after processing so fire() can
     * attach requesters to it until its first requester has been called.
     */
    private              DrawableBuild                                  mCurrentDrawableBuild     = null;
    /**
     * Typefaces keyed by the string passed to setFontTypeface(); the second part of a font URI
     * must match a key here.
     */
    HashMap<String, Typeface>                                                mFontTypeFaces            = new HashMap<>();

    /**
     * Source tag passed with each requester callback; INIT comes with a null drawable just before
     * each non-null delivery, and NOT_FOUND is always paired with a null drawable.
     */
    public enum LoadedBy {
        MEMORY_CACHE,   // Loaded by memory cache
        RESOURCE,       // The object is a resource
        DISK,           // The object has been loaded from the disk cache
        FILE_TRANSFER,  // The object has been downloaded from the VM
        FILE,           // The object is a file on the local filesystem
        HTTP,           // The object is from a weblink
        FONT,           // The object is drawn from a font
        CONTENT,        // The object is a content Uri, e.g. content://com.android.providers.media.documents/document/image%3A14
        NOT_FOUND,      // The object has not been loaded and couldn't load
        INIT            // Initialisation of the onDrawableRetrieved.
    }

    /**
     * Takes the activity and both cache managers from the application, sets the static size limit,
     * then starts the worker thread, so builds can be fired as soon as the constructor returns;
     * stop() ends the thread.
     */
    public DrawableFactory(@NonNull Application application) {

        Log.v( "public DrawableFactory(application='", application, "')" );

        mActivity = application.getActivity();
        mResourcesCacheManager = application.getResourcesCacheManager();
        mHTTPResourcesCacheManager = application.getHTTPResourcesCacheManager();
        MAX_BOUNDS_SIZE = Math.max( ActivityHelper.getDeviceWidth(mActivity), ActivityHelper.getDeviceHeight(mActivity));

        Thread t = new Thread( this, "DrawableFactory" );
        t.start();
    }


    /**
     * Snapshot of a font-scheme build parked while font files are awaited;
     * releaseFontDrawableRequests() turns each one back into a new DrawableBuild with the same
     * requesters, node, URI, size and color.
     */
    private class FontDrawableRequest {
        private final List<IDrawableRequester> mDrawableRequesters;
        private       Uri                      mUri;
        private       INode                    mNode;
        private       int                      mReqWidth;
        private       int                      mReqHeight;
        private       int                      mColor;

        private FontDrawableRequest( List<IDrawableRequester> requesters, @NonNull Uri uri, @NonNull INode node, int reqWidth, int reqHeight, int color ) {

            Log.v( "private FontDrawableRequest(requesters='", requesters, "', uri='", uri, "', node='", node, "', reqWidth='", reqWidth, "', reqHeight='", reqHeight,
                   "', color='", color, "')" );

            // Keeps the build's own list object, so requesters that fire() later adds to that
            // build are also delivered when this request is released.
            mDrawableRequesters = requesters;
            mUri = uri;
            mNode = node;
            mReqWidth = reqWidth;
            mReqHeight = reqHeight;
            mColor = color;
        }

        @Override
        public String toString() {
            return "(REQUESTER: " +
                   mDrawableRequesters.getClass().getSimpleName() +
                   ", URI: " +
                   ( mUri == null ? "null" : mUri ) +
                   ", REQ_WIDTH: " +
                   mReqWidth +
                   ", REQ_HEIGHT: " +
                   mReqHeight +
                   ", COLOR: " +
                   mColor +
                   ")";
        }
    }

    /**
     * Worker loop: blocks in take(), stops on POISON, and otherwise processes one build at a time.
     * After the loop it empties the memory cache, the queue and the parked font requests, and
     * drops the activity reference.
     */
    @Override
    public void run() {

        Log.d( "[CLIENT][DRAWABLE-FACTORY]  Drawable factory thread started" );

        try {
            while ( true ) {

                DrawableBuild currentDrawable = mDrawableRequestQueue.take();

                if ( currentDrawable == POISON ) {
                    break;
                }

                // The monitor is held through the cache check and proceed(), including network
                // transfers, so any fire() call waits until the current build is processed; it is
                // released only while the worker blocks in take().
                synchronized ( mDrawableRequestQueue ) {

                    // Set before processing so that fire(), once it gets the monitor, can merge
                    // equal requests into this build.
                    mCurrentDrawableBuild = currentDrawable;

                    // The cache is checked again because a build with the same URI, size and color
                    // may have stored its bitmap after this one was queued; the cache key leaves
                    // out the flags and resource id that equals() compares, so such builds are not
                    // merged in fire().
                    if ( !currentDrawable.mIgnoreCache ) {

                        Bitmap bitmap = findBitmapInCache( currentDrawable );
                        if ( bitmap != null ) {
                            Log.d( "[CLIENT][DRAWABLE-FACTORY]  Loaded image '", currentDrawable.toString(), "' from memory cache" );
                            onBitmapRetrieved( currentDrawable, bitmap, LoadedBy.MEMORY_CACHE );
                            // continue leaves the synchronized block, releasing the monitor before
                            // the next take().
                            continue;
                        }
                    }
                    currentDrawable.proceed();
                }
            }
        } catch ( InterruptedException e ) {
            Log.e( "[CLIENT][DRAWABLE-FACTORY] Interrupting BlockingQueue.take should never happen", e );
        }

        // Builds queued after POISON and still present are dropped here without a callback.
        mImagesMemoryCache.evictAll();
        mDrawableRequestQueue.clear();

        synchronized ( mWaitingFontDrawableRequests ) {
            mWaitingFontDrawableRequests.clear();
        }
        mActivity = null;

        Log.d( "[CLIENT][DRAWABLE-FACTORY]  Drawable factory thread stopped" );
    }

    /**
     * Fetches a build's URI through the given cache manager while the UI is interactive, decodes
     * the file or stream it returns and delivers it as FILE_TRANSFER. A failed transfer falls back
     * to an iconic glyph named by the URI text, else NOT_FOUND. When the UI is not interactive,
     * the build is parked in mPendingRequests, and requesters get nothing beyond onLoading until
     * it is fired again.
     */
    private void askToResourcesCache( @NonNull AbstractCacheManager cacheManager, @NonNull final DrawableBuild drawableBuild ) {

        Log.v( "private void askToResourcesCache(cacheManager='", cacheManager, "', drawableBuild='", drawableBuild, "')" );

        synchronized ( mSyncVMRequests ) {
            Log.d( "[CLIENT][DRAWABLE-FACTORY]  Drawable not found => asking DVM for '", drawableBuild.mUri, "'" );
            // Progress requesters see onLoading() before the transfer starts, including for builds
            // that are then parked as pending.
            showLoadingIcon(drawableBuild);
            try {

                UserInterfaceNode uiNode = mActivity.getCurrentApplication().getUserInterfaceNode();

                // A missing user interface node counts as not interactive, so the build is parked
                // in that case too.
                if ( uiNode != null && uiNode.getAuiRuntimeStatus() == AbstractNode.RuntimeStatus.INTERACTIVE ) {

                    AbstractCacheManager.Response response = cacheManager.askForResource(
                        mActivity.getDvmConnection(),
                        drawableBuild.mUri.toString()
                    );

                    if ( response.isOK() ) {
                        Bitmap bitmap;

                        // The response carries either a file or an input stream; either is decoded
                        // with the build's width and height as the requested size, capped at
                        // MAX_BOUNDS_SIZE.
                        if ( response.getFile() != null ) {
                            bitmap = BitmapHelper               //
                                .create()                       //
                                .setFile( response.getFile() )  //
                                .setRequestedHeight( drawableBuild.mHeight ) //
                                .setRequestedWidth( drawableBuild.mWidth )  //
                                .setMaxSize(MAX_BOUNDS_SIZE)    //
                                .decode();                      //
                        } else {
                            bitmap = BitmapHelper                          //
                                .create()                                  //
                                .setInputStream( response.getInputStream() ) //
                                .setRequestedHeight( drawableBuild.mHeight ) //
                                .setRequestedWidth( drawableBuild.mWidth ) //
                                .setMaxSize(MAX_BOUNDS_SIZE)               //
                                .decode();                                 //
                        }

                        // Scaling applies only when scaleDrawable is on and hasBounds() is true;
                        // otherwise the decoded bitmap is delivered unchanged.
                        Bitmap scaledBitmap = drawableBuild.mScaleDrawable && drawableBuild.hasBounds() ? BitmapHelper.scale( drawableBuild.mUri.toString(), bitmap, drawableBuild.mWidth, drawableBuild.mHeight, MAX_BOUNDS_SIZE )
                                                                                                        : bitmap;
                        onBitmapRetrieved( drawableBuild, scaledBitmap, LoadedBy.FILE_TRANSFER );

                    } else {
                        Log.d( "[CLIENT][DRAWABLE-FACTORY]  VM file transfer failed when trying to get '" + drawableBuild.mUri.toString() + "'" );

                        // Some attributes like styles can specify something like 'fa-calendar' which could
                        // be entered as an icon. So we try to find matching icons for our image resource.

                        if ( mActivity != null ) {
                            IIcon icon = GeneroIconic.Icon.findIcon( drawableBuild.mUri.toString() );
                            if ( icon != null ) {
                                GeneroIconicsDrawable generoIconicsDrawable = new GeneroIconicsDrawable( mActivity );
                                generoIconicsDrawable.icon( icon );
                                generoIconicsDrawable.color( drawableBuild.mColor );

                                if ( drawableBuild.hasBounds() ) {
                                    // The glyph is square and sized by the larger requested side:
                                    // a 48x32 request gives 48 pixels.
                                    generoIconicsDrawable.sizePx(Math.max(drawableBuild.mHeight, drawableBuild.mWidth));
                                }

                                onDrawableRetrieved( drawableBuild, generoIconicsDrawable, LoadedBy.FONT );

                            } else {
                                onBitmapRetrieved( drawableBuild, null, LoadedBy.NOT_FOUND );
                            }

                        }
                    }
                } else {
                    // No result callback is made now; onRuntimeStatusChanged() fires the build
                    // again when the status becomes INTERACTIVE.
                    synchronized ( mPendingRequests ) {
                        mPendingRequests.add( drawableBuild );
                    }
                }
            } catch ( Exception e ) {
                // Any exception is logged, and the requesters get a NOT_FOUND callback for this build.
                Log.e( e );
                onBitmapRetrieved( drawableBuild, null, LoadedBy.NOT_FOUND );
            }
        }
    }

    /**
     * Posts onLoading() to the UI thread for requesters that implement IProgressDrawableRequester;
     * other requesters hear nothing until the result.
     */
    private void showLoadingIcon(@NonNull final DrawableBuild drawableBuild) {

        Log.v( "private void showLoadingIcon(drawableBuild='", drawableBuild, "')" );

        AbstractClientActivity activity = mActivity;

        if ( activity != null ) {

            // Add the loading icon on ONLY IProgressDrawableRequester
            activity.runOnUiThread( new Runnable() {

                @Override
                public void run() {

                    for ( IDrawableRequester drawableRequester : drawableBuild.mRequesters ) {

                        if ( drawableRequester instanceof IProgressDrawableRequester ) {

                            ( (IProgressDrawableRequester) drawableRequester ).onLoading();
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks up the raw URI string first, then the key from generateIdentifierForCache(); a build
     * without a URI, such as a resource-id build, always misses.
     */
    private Bitmap findBitmapInCache( @NonNull DrawableBuild drawableBuild ) {

        Log.v( "private Bitmap findBitmapInCache(drawableBuild='", drawableBuild, "')" );

        Bitmap bitmap;

        if ( drawableBuild.mUri != null ) {
            bitmap = getBitmapFromMemCache( drawableBuild.mUri.toString() );
            if ( bitmap == null ) {
                // This composite key is the one onDrawableRetrieved() stores under, so a hit needs
                // the same URI, width, height and derived color.
                bitmap = getBitmapFromMemCache( generateIdentifierForCache( drawableBuild.mUri.toString(),
                                                                            drawableBuild.mWidth,
                                                                            drawableBuild.mHeight,
                                                                            drawableBuild.mColor ) );

            }
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Resolves a content URI to a file path. It reads the MediaStore DATA column for the URI
     * itself; if that is null, it treats the URI as a document, takes the part of its document id
     * after ':' and looks that _ID up in external images. With no row to read it falls back to the
     * URI's own path, and a failure caught below leaves the result null.
     */
    private static String getPathFromContentUri(@NonNull Activity context, @Nullable Uri contentUri) {

        String filePath = null;

        if ( contentUri == null ) {
            return null;
        }

        Cursor cursor = context.getContentResolver().query( contentUri, new String[]{ MediaStore.Images.Media.DATA }, null, null, null );

        if ( cursor != null && cursor.getCount() > 0 ) {
            try {
                int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );

                if ( column_index >= 0 ) {
                    if ( cursor.moveToFirst() ) {
                        filePath = cursor.getString( column_index );

                        if ( filePath == null ) {
                            String[] filePathColumn;
                            // For the document URI shown on LoadedBy.CONTENT the document id is
                            // 'image:14', so id is '14'; an id without ':' throws an
                            // IndexOutOfBoundsException, which is caught below.
                            String contentId = DocumentsContract.getDocumentId( contentUri );
                            String id        = contentId.split( ":" )[1];

                            filePathColumn = new String[]{ MediaStore.Images.Media.DATA };

                            // where id is equal to
                            String sel = MediaStore.Images.Media._ID + "=?";

                            // The first cursor is closed before the variable is reused; the
                            // finally block then closes the second one.
                            cursor.close();
                            cursor = context.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, sel, new String[]{ id }, null );
                            String filePathMedia = "";
                            if ( cursor != null ) {
                                column_index = cursor.getColumnIndex( filePathColumn[ 0 ] );
                                if ( cursor.moveToFirst() ) {
                                    filePathMedia = cursor.getString( column_index );
                                    filePath = filePathMedia;
                                }
                            }
                        }
                    }
                }
            } catch ( IllegalArgumentException | IndexOutOfBoundsException e ) {
                Log.e( e );
            } finally {
                if ( cursor != null ) {
                    cursor.close();
                }
            }
        } else {
            if ( cursor != null ) {
                cursor.close();
            }
            filePath = contentUri.getPath();
        }

        return filePath;
    }

    /**
     * Starts a build for one requester, with a fresh requester list; nothing is loaded until
     * fire().
     */
    public DrawableBuild build( @NonNull IDrawableRequester drawableRequester, @NonNull INode iNode ) {

        Log.v( "public DrawableBuild build(requester='", drawableRequester, "', node='", iNode, "')" );

        return new DrawableBuild( drawableRequester, iNode );
    }

    /**
     * Uses the given list object itself as the build's requester list, so when later equal builds
     * merge into this one, their requesters are appended to the caller's list.
     */
    public DrawableBuild build( @NonNull List<IDrawableRequester> requesters, @NonNull INode iNode ) {

        Log.v( "public DrawableBuild build(requesters='", requesters, "', node='", iNode, "')" );

        return new DrawableBuild( requesters, iNode );
    }

    /**
    * Informs whether the font string holds a specific color.
    *
    * @return
    * 		{@code true} if a color is given inside the font string.
    */
    private boolean hasFontColor( @NonNull Uri uriBaseRender ) {

        // A font URI splits on ':' into scheme, font name, hex code and an optional color, so more
        // than three parts means a color is present: 'font:Icons:41' has three parts, and
        // appending a color makes four.
        String[] splitColor = uriBaseRender.toString().split( ":" );

        return splitColor.length > 3;
    }

    /**
     * Finds the specific color inside the font string
     *
     * @return
     *         <code>return color</code> The appropriate font color assigned.
     */
    private int findFontColor( @NonNull Uri uriBaseRender ) {

        Log.v( "private int findFontColor(uri='", uriBaseRender, "')" );

        // Black is returned when there is no fourth part; setIconColorDrawableFactory() calls
        // hasFontColor() first, so it never receives this default.
        int         color      = Color.BLACK;

        // If the icon font uri id contains a color it will result in four strings using ':' as a separator.
        // The fourth element of the array will indicate the font color.
        String[]    stringArray = uriBaseRender.toString().split( ":" );

        if ( stringArray.length > 3 ) {
            color = StyleHelper.stringColorToColorId( stringArray[ 3 ] );
        }

        return  color;
    }

    /**
     * Find the font icon text string from the mapped font file and applies style.
     *
     * @return
     *         <code>return generoIconicsDrawable</code> The IconicsDrawable appropriate to the font file.
     */
    private GeneroIconicsDrawable findFontAndTransformToDrawable( @NonNull Uri uriBaseRender, int color ) {

        Log.v( "private generoIconicsDrawable findFontAndTransformToDrawable(uri='", uriBaseRender, "', color='", color, "')" );

        GeneroIconicsDrawable generoIconicsDrawable = null;
        // Expects 'font:<name>:<hex>[:<color>]'. Fewer than three parts logs and returns null, and
        // null is also returned for an unregistered name, a missing activity or a code that is not
        // hexadecimal.
        String[]              stringArray           = uriBaseRender.toString().split( ":" );

        if ( stringArray.length >= 3 ) {

            String fontName = stringArray[ 1 ];
            String fontWord = stringArray[ 2 ];

            if ( !mFontTypeFaces.containsKey( fontName ) ) {
                Log.e( "[CLIENT][DRAWABLE-FACTORY] Font name not found: ", fontName );
                return null;
            }

            // Only exactly four parts override the color argument; with five or more parts the
            // passed-in color is kept.
            if ( stringArray.length == 4 ) {
                color = StyleHelper.stringColorToColorId( stringArray[ 3 ] );
            }

            if ( mActivity != null ) {

                try {
                    // The code is read as hexadecimal and narrowed to a char: '41' gives 65, the
                    // character 'A', drawn with the registered typeface; values above FFFF keep
                    // only their low 16 bits.
                    int icon = Integer.parseInt( fontWord, 16 );

                    generoIconicsDrawable = new GeneroIconicsDrawable( mActivity );
                    generoIconicsDrawable.icon( (char) icon, mFontTypeFaces.get( fontName ), fontName );
                    generoIconicsDrawable.color( color );
                } catch ( NumberFormatException e ) {
                    Log.e( "[CLIENT][DRAWABLE-FACTORY] Invalid font char: ", fontWord);
                }

            } else {
                Log.e( "[CLIENT][DRAWABLE-FACTORY] Cannot find font: no activity found" );
            }

        } else {
            Log.e( "[CLIENT][DRAWABLE-FACTORY] Font value doesn't contains three values" );
        }

        return generoIconicsDrawable;
    }

    /**
     * Stores only when the key is absent, so the first bitmap for a key stays until evicted; the
     * lookup also marks an existing entry as recently used.
     */
    private void addBitmapToMemoryCache( String key, Bitmap bitmap ) {

        Log.v( "private void addBitmapToMemoryCache(key='", key, "', bitmap='", bitmap, "')" );

        if ( getBitmapFromMemCache( key ) == null ) {

            Log.d( "[CLIENT][DRAWABLE-FACTORY]  Added bitmap '", key, "' into the memory cache" );

            mImagesMemoryCache.put( key, bitmap );
        }
    }

    private Bitmap getBitmapFromMemCache( String key ) {
        return mImagesMemoryCache.get( key );
    }

    /**
     * Joins URI, width, height and color with '-': 'font:Icons:41' at 48x48 in Color.BLACK gives
     * 'font:Icons:41-48-48--16777216', the double dash coming from the negative color value.
     */
    private String generateIdentifierForCache( String uriBaseRender, int reqWidth, int reqHeight, int color ) {

        Log.v( "private String generateIdentifierForCache(uriPath='", uriBaseRender, "', reqWidth='", reqWidth, "', reqHeight='", reqHeight, "', color='", color, "')" );

        return uriBaseRender + "-" + reqWidth + "-" + reqHeight + "-" + color;
    }

    /**
     * Ends the worker by queueing POISON; builds queued earlier are still processed first, since
     * the queue is first-in first-out.
     */
    public void stop() {

        Log.v( "public void stop()" );
        Log.d( "[CLIENT][DRAWABLE-FACTORY]  Drawable factory stopped" );

        mDrawableRequestQueue.add( POISON );
    }

    /**
     * Callers hold the mWaitingFontDrawableRequests lock when reading the counter.
     */
    private boolean isWaitingForFont() {
        return mWaitFontFileCounter > 0;
    }

    /**
     * Each call must be paired with one releaseFontDrawableRequests(); until every call is
     * matched, font URIs reaching proceed() are parked rather than drawn.
     */
    public synchronized void waitForFontFile(){

        Log.v( "public void waitForFontFile()" );

        synchronized ( mWaitingFontDrawableRequests ) {
            mWaitFontFileCounter++;
        }
    }

    /**
     * Matches one waitForFontFile() call; the call that brings the counter to zero releases every
     * parked font request.
     */
    public synchronized void releaseFontDrawableRequests(){

        Log.v( "public void releaseFontDrawableRequests()" );

        List<FontDrawableRequest> releasedRequests = null;

        synchronized ( mWaitingFontDrawableRequests ) {

            mWaitFontFileCounter--;

            if ( mWaitFontFileCounter == 0 ) {
                // The list is copied and cleared under the lock, and the builds are fired after
                // leaving it. fire() needs the queue monitor, and the worker can hold that monitor
                // while it waits for this lock in proceed(), so firing under the lock could
                // deadlock.
                releasedRequests = new ArrayList<>( mWaitingFontDrawableRequests );
                mWaitingFontDrawableRequests.clear();
            }
        }

        if ( releasedRequests != null ) {
            // Each request becomes a new build; fire() derives the color again, and askToVm,
            // ignoreCache, scaleDrawable and the resource id return to their defaults.
            for ( FontDrawableRequest fontDrawableRequest : releasedRequests ) {
                build( fontDrawableRequest.mDrawableRequesters, fontDrawableRequest.mNode )
                    .setUri( fontDrawableRequest.mUri )
                    .setWidth( fontDrawableRequest.mReqWidth )
                    .setHeight( fontDrawableRequest.mReqHeight )
                    .setColor( fontDrawableRequest.mColor )
                    .fire();
            }
        }
    }

    // ------------ CALLBACKS -----------------//

    private void onBitmapRetrieved( final @NonNull DrawableBuild drawableBuild, @Nullable Bitmap bitmap, final LoadedBy loadedBy ) {

        Log.v( "private void onBitmapRetrieved(drawableBuild='", drawableBuild, "', bitmap='", bitmap, "', loadedBy='", loadedBy, "')" );

        // Wraps a non-null bitmap in a BitmapDrawable using the activity's resources; a null
        // bitmap is passed on as a null drawable with the same source tag.
        if ( bitmap != null ) {
            final Drawable drawable = new BitmapDrawable( mActivity.getResources(), bitmap );
            onDrawableRetrieved( drawableBuild, drawable, loadedBy );
        } else {
            onDrawableRetrieved( drawableBuild, null, loadedBy );
        }
    }

    /**
     * Final delivery step for every result. It stores a bitmap copy of the drawable under the
     * build's cache key, then posts one UI-thread task that calls every requester in the build's
     * list. Requesters added to that list before the task runs are included.
     */
    private void onDrawableRetrieved( final @NonNull DrawableBuild drawableBuild, @Nullable final Drawable drawable, final LoadedBy loadedBy ) {

        Log.v( "private void onDrawableRetrieved(drawableBuild='", drawableBuild, "', drawable='", drawable, "', loadedBy='", loadedBy, "')" );

        // Keep a bitmap copy of the drawable in the memory cache
        if ( drawable != null ) {

            Bitmap bitmap = null;

            // Glyph drawables are rendered to a bitmap for the cache; other drawable types are
            // delivered but not cached.
            if ( drawable instanceof GeneroIconicsDrawable ) {
                bitmap = ( (GeneroIconicsDrawable) drawable ).toBitmap();
            } else if ( drawable instanceof BitmapDrawable ) {
                bitmap = ( (BitmapDrawable) drawable ).getBitmap();
            }

            if ( bitmap != null ) {
                // Results are cached even for ignoreCache builds, so a later ordinary build with
                // the same key is served from memory.
                addBitmapToMemoryCache( generateIdentifierForCache( String.valueOf( drawableBuild.mUri ),
                                                                    drawableBuild.mWidth,
                                                                    drawableBuild.mHeight,
                                                                    drawableBuild.mColor ), bitmap );
            }
        }

        // Read once into a local: run() sets mActivity to null on the worker thread, while this
        // method can also run on a caller's thread through fire().
        AbstractClientActivity activity = mActivity;

        if ( activity != null ) {

            activity.runOnUiThread( new Runnable() {

                @Override
                public void run() {

                    for ( IDrawableRequester drawableRequester : drawableBuild.mRequesters ) {

                        // Signal the initialisation before handing over the drawable
                        if ( drawable != null ) {
                            // Each requester receives a null INIT call immediately before a
                            // non-null drawable; null results go straight to the final call.
                            drawableRequester.onDrawableRetrieved( null, LoadedBy.INIT );
                        }

                        Log.d( "[CLIENT][DRAWABLE-FACTORY]  On drawable retrieved ", drawableBuild, " - loaded by ", loadedBy );

                        drawableRequester.onDrawableRetrieved( drawable, loadedBy );
                        // Set after the first requester is called; from then on fire() stops
                        // attaching new requesters to this build, even while it is still current.
                        drawableBuild.onDrawableRetrievedCalled();
                    }
                }
            });
        } else {
            Log.e( "[CLIENT][DRAWABLE-FACTORY] Cannot retrieve drawable: no activity" );
        }
    }

        /**
         * One drawable request and its options, set fluently and submitted with fire(). Its fields
         * decide equality for merging in fire(), and its URI, size and color form the memory-cache
         * key. The worker runs proceed() on it, and the factory's callbacks read its requester
         * list.
         */
        public class DrawableBuild {

        /**
         * Style attribute consulted by setIconColorDrawableFactory() when the URI gives no color.
         */
        private static final String STYLE_DEFAULT_TTF_COLOR = "defaultTTFColor";

        /**
         * Everyone who receives this build's result; fire() can append the requesters of equal
         * builds to it.
         */
        private List<IDrawableRequester> mRequesters         = new ArrayList<>();
            private Uri                      mUri;
            /**
             * -1 means no resource id; proceed() uses the id only when the URI is null or empty.
             */
            private int                      mResId;
            private int                      mWidth                 = 0;
        private int            mHeight                = 0;
        /**
         * Gray only until fire(), which always replaces it with the color from
         * setIconColorDrawableFactory().
         */
        private int            mColor                 = Color.GRAY;
        private INode          mNode;
        /**
         * When false, a scheme-less file that is not found is matched against iconic glyph names
         * instead of being fetched, and unrecognised schemes are not fetched.
         */
        private boolean        mAskToVm               = true;
        /**
         * Skips merging and memory-cache lookups in fire() and run(); the result is still stored
         * in the cache.
         */
        private boolean        mIgnoreCache           = false;
        /**
         * Allows BitmapHelper.scale() to resize the decoded bitmap to the requested bounds.
         */
        private boolean        mScaleDrawable         = true;
        private boolean        mOnDrawableRetrievedCalled = false;
            /**
             * Raised by the setters even for 0; hasBounds() reads them together with the values.
             */
            private boolean        mHasWidth;
            private boolean        mHasHeight;

            /**
             * Used only for POISON: the requester list and node are null, and run() stops before
             * processing it.
             */
            DrawableBuild() {
                mRequesters = null;
                mNode = null;
                mUri = null;
                mResId = -1;
            }

        DrawableBuild( @NonNull IDrawableRequester drawableRequester, @NonNull INode node ) {

            Log.v( "public DrawableBuild(requester='", drawableRequester, "', node='", node, "')" );

            mRequesters.add( drawableRequester );
            mNode = node;
            mUri = null;
            mResId = -1;
        }

        DrawableBuild( @NonNull List<IDrawableRequester> requesters, @NonNull INode node ) {
            mRequesters = requesters;
            mNode = node;
            mUri = null;
            mResId = -1;
        }

            public DrawableBuild setUri( Uri uri ) {
                Log.v( "public DrawableBuild setRenderingBaseUri(uri='", uri, "')" );

                mUri = uri;
                return this;
            }

            public DrawableBuild setResId( int resId ) {
                Log.v( "public DrawableBuild setResId(resId='", resId, "')" );

                mResId = resId;
                return this;
            }

        /**
         * Rounds to the nearest pixel before storing, so 47.5f becomes 48 and 47.4f becomes 47.
         */
        public DrawableBuild setWidth( float width ){

            Log.v( "public DrawableBuild setWidth(with='", width, "')" );

            setWidth( Math.round( width ) );

            return this;
        }

        public DrawableBuild setHeight( float height ){

            Log.v( "public DrawableBuild setHeight(height='", height, "')" );

            setHeight( Math.round( height ) );

            return this;
        }

            public DrawableBuild setWidth( int width ) {
                Log.v( "public DrawableBuild setWidth(with='", width, "')" );

                mWidth = width;
                mHasWidth = true;
            return this;
        }

            public DrawableBuild setHeight( int height ) {

                Log.v( "public DrawableBuild setHeight(height='", height, "')" );

                mHeight = height;
                mHasHeight = true;
            return this;
        }

        /**
         * A color set here before fire() is replaced by the color fire() derives; only the derived
         * value takes part in equality and the cache key.
         */
        public DrawableBuild setColor( int color ) {

            Log.v( "public DrawableBuild setColor(color='", color, "')" );

            mColor = color;
            return this;
        }

        public DrawableBuild setAskToVm( boolean value ){

            Log.v( "public DrawableBuild setAskToVm(askToResourcesCache='", value, "')" );

            mAskToVm = value;
            return this;
        }

        public DrawableBuild ignoreCache(boolean ignoreCache ) {

            Log.v( "public DrawableBuild ignoreCache(ignoreCache='", ignoreCache, "')" );

            mIgnoreCache = ignoreCache;
            return this;
        }

            public DrawableBuild scaleDrawable( boolean scaleDrawable ) {

                Log.v( "public boolean scaleDrawable(scaleDrawable='", scaleDrawable, "')" );

                mScaleDrawable = scaleDrawable;

                return this;
            }

            void onDrawableRetrievedCalled() {

                Log.v( "public void onDrawableRetrievedCalled()" );

                mOnDrawableRetrievedCalled = true;
            }

            boolean hasWidth() {
                return mHasWidth;
            }

            boolean hasHeight() {
                return mHasHeight;
            }

            /**
         * This method tests the requested bounds, which tells whether the drawable can be scaled
         * @return
         *      {@code true} if a width was set and is not 0, or if the height is not 0
         *      {@code false} otherwise
         */
        public boolean hasBounds(){
            // Since the setters always raise a flag, this is true when either value is non-zero:
            // 48x0 and 0x48 give true, 0x0 gives false. A false result means decoding without a
            // requested size and no scaling.
            return ( ( hasHeight() || hasWidth() ) && mWidth != 0 ) || ( mHeight != 0 );
        }

            @Override
        public String toString() {
            return "{ NODE: " + mNode.getIdRef() + ", URI: " + ( mUri == null ? "null" : mUri ) + ", RES_ID: " + mResId + ", REQUESTER: " +
                   ( mRequesters == null ? "null" : mRequesters.getClass().getSimpleName() ) + ", WIDTH: " + mWidth + ", HEIGHT: " + mHeight + ", COLOR: " + mColor +
                   ", ASK_VM: " + mAskToVm + ", IGNORE_CACHE: " + mIgnoreCache + " }";
        }

        /**
         * Compares resource id, URI, size, color and the three flags, but not requesters or node,
         * so builds for different requesters can merge. Two null URIs count as equal; a null and a
         * non-null URI do not. The argument is cast without a type check, so it must be a
         * DrawableBuild.
         */
        @Override
        public boolean equals( Object object ) {

            Log.v( "public boolean equals(object='", object, "')" );

            boolean result = false;
            DrawableBuild drawableBuild = (DrawableBuild) object;

                if ( mResId == drawableBuild.mResId ) {

                    if ( mUri != null && drawableBuild.mUri != null ) {

                        if ( mUri.equals( drawableBuild.mUri ) ) {

                        result = mWidth == drawableBuild.mWidth &&
                                mHeight == drawableBuild.mHeight &&
                                mColor == drawableBuild.mColor &&
                                mAskToVm == drawableBuild.mAskToVm &&
                                mIgnoreCache == drawableBuild.mIgnoreCache &&
                                mScaleDrawable == drawableBuild.mScaleDrawable;
                        }

                    } else {

                        result = mUri == drawableBuild.mUri &&
                                mWidth == drawableBuild.mWidth &&
                                mHeight == drawableBuild.mHeight &&
                                mColor == drawableBuild.mColor &&
                                mAskToVm == drawableBuild.mAskToVm &&
                                mIgnoreCache == drawableBuild.mIgnoreCache &&
                                mScaleDrawable == drawableBuild.mScaleDrawable;
                    }
                }

            return result;
        }

        /**
         * Submits the build. The color is derived first; then, under the queue monitor and unless
         * ignoreCache is set, the build is merged into an equal queued build, or merged into the
         * worker's current build if no requester of it has been called yet, or answered from the
         * memory cache. Otherwise it is queued.
         */
        public void fire() {

            Log.v( "public void fire()" );
            Log.d( "[CLIENT][DRAWABLE-FACTORY]  Ask for ", this );

            // The color must be derived before the duplicate search and cache lookup, since both
            // depend on it; the node must be an AbstractNode for this cast.
            setIconColorDrawableFactory( (AbstractNode) mNode );

            synchronized ( mDrawableRequestQueue ) {

                if ( !mIgnoreCache ) {

                    // ------------- Search for an already queued request  -------------- //
                    Iterator<DrawableBuild> iterator = mDrawableRequestQueue.iterator();
                    while ( iterator.hasNext() ) {
                        DrawableBuild currentRequest = iterator.next();

                        // Only the requesters move across; this build object is then dropped.
                        if ( currentRequest.equals( this ) ) {
                            // Same object is already in the queue : just add the new
                            // request to the built object.

                            Log.d( "[CLIENT][DRAWABLE-FACTORY]  Add requester for ", this.mUri, " to a pending drawable request object" );
                            currentRequest.mRequesters.addAll( mRequesters );

                            return;
                        }
                    }

                    // The list reference check matters when a parked build is fired again while it
                    // is still current. Without it, the build would append its list to itself,
                    // doubling every requester, and return without ever being queued.
                    if ( mCurrentDrawableBuild != null && mCurrentDrawableBuild.mRequesters != mRequesters && mCurrentDrawableBuild.equals( this ) && !mCurrentDrawableBuild.mOnDrawableRetrievedCalled ) {
                        mCurrentDrawableBuild.mRequesters.addAll( mRequesters );
                        return;
                    }

                    // ------------- Search for cached bitmap  ---------------------- //
                    if ( mUri != null ) {

                        // A hit is delivered as MEMORY_CACHE from the calling thread, without
                        // involving the worker.
                        Bitmap bitmap = findBitmapInCache( this );
                        if ( bitmap != null ) {
                            Log.d( "[CLIENT][DRAWABLE-FACTORY]  Loaded image '", this.mUri.toString(), "' from memory cache" );
                            onBitmapRetrieved( this, bitmap, LoadedBy.MEMORY_CACHE );
                            return;
                        }
                    }
                }

                // Add in the queue
                mDrawableRequestQueue.add( this );
            }
        }

        /**
         * private function, will be called automatically by the DrawableFactory by running thread
         */
        private void proceed() {

            Log.v( "private void proceed()" );
            Log.d( "[CLIENT][DRAWABLE-FACTORY]  Proceed ", this );

            // A non-empty URI is resolved by scheme, otherwise a resource id is decoded, otherwise
            // NOT_FOUND is delivered.
            if ( mUri != null && !mUri.toString().isEmpty() ) {

                Bitmap bitmap;
                File file = null;

                // A scheme-less URI is a file path: it is used directly when it exists and is
                // absolute, and otherwise searched for in the VM connection's search paths.
                if ( mUri.getScheme() == null ) {

                    String uriPath = mUri.toString();
                    file = new File( uriPath );

                    // If the requested file doesn't exist or is not an absolute path
                    if ( !( file.exists() && file.isAbsolute() ) && mActivity.getDvmConnection() != null ) {

                        // For each search path the bare name is tried, then the name with each
                        // image extension, and the first hit ends both loops: 'logo' with paths a
                        // and b checks a/logo, a/logo.png, a/logo.PNG and so on before any b
                        // entry. Without a VM connection the path is kept as given, even if it
                        // does not exist.
                        file = null;

                        // Look file using dvm paths, also trying the known image extensions
                        for ( String filesSearchPath : mActivity.getDvmConnection().getFileSearchPath() ) {
                            File candidate = new File( filesSearchPath, uriPath );

                            if ( candidate.exists() ) {
                                file = candidate;
                            } else {
                                for ( String extension : IMAGE_EXTENSIONS_LIST ) {
                                    File extendedCandidate = new File( filesSearchPath, uriPath + extension );

                                    if ( extendedCandidate.exists() ) {
                                        file = extendedCandidate;
                                        break;
                                    }
                                }
                            }

                            if ( file != null ) {
                                break;
                            }
                        }
                    }

                    if ( file != null ) {

                        // The requested size is passed to the decoder only when hasBounds() is
                        // true; otherwise only the MAX_BOUNDS_SIZE cap applies.
                        BitmapHelper bitmapHelper = BitmapHelper.create().setFile( file ).setMaxSize(MAX_BOUNDS_SIZE);

                        if ( hasBounds() ) {
                            bitmapHelper.setRequestedWidth( mWidth );
                            bitmapHelper.setRequestedHeight( mHeight );
                        }
                        bitmap = bitmapHelper.decode();
                        // A null bitmap after decoding and optional scaling is reported as
                        // NOT_FOUND.
                        Bitmap scaledBitmap = mScaleDrawable && hasBounds() ? BitmapHelper.scale( mUri.toString(), bitmap, mWidth, mHeight, MAX_BOUNDS_SIZE ) : bitmap;

                        if ( scaledBitmap != null ) {
                            onBitmapRetrieved( this, scaledBitmap, LoadedBy.FILE );
                        } else {
                            onBitmapRetrieved( this, null, LoadedBy.NOT_FOUND );
                        }
                    } else {
                        // The requested file was not found locally => look on the VM
                        if  ( mAskToVm ) {
                            askToResourcesCache( mResourcesCacheManager, this );
                        } else { // Some attributes like styles can specify something like 'fa-calendar' which could
                                // be entered as an icon. So we try to find matching icons for our image resource.

                            IIcon icon = GeneroIconic.Icon.findIcon(mUri.toString());
                            // With VM lookup off, an iconic glyph whose name matches the URI text
                            // is drawn in the build's color, square at the larger requested side.
                            if(icon != null )
                            {
                                AbstractClientActivity activity     = mActivity;
                                GeneroIconicsDrawable generoIconicsDrawable = new GeneroIconicsDrawable( activity );
                                generoIconicsDrawable.icon( icon );
                                generoIconicsDrawable.color( mColor );

                                if ( hasBounds() ) {
                                    generoIconicsDrawable.sizePx(Math.max(mHeight, mWidth));
                                }
                                onDrawableRetrieved( this, generoIconicsDrawable, LoadedBy.FONT );
                            } else {
                                onBitmapRetrieved( this, null, LoadedBy.NOT_FOUND );
                            }

                        }
                    }

                } else {
                    // getScheme() is non-null in this branch; 'font' and 'content' are matched
                    // case-sensitively, the web schemes after lower-casing.
                    String scheme = mUri.getScheme();

                    // Drawable into the font
                    if ( scheme.equals( "font" ) ) {

                        // The font file might not be stored yet: keep the request until it is released.
                        synchronized ( mWaitingFontDrawableRequests ) {
                        // Checked under the same lock that releaseFontDrawableRequests() uses, so
                        // a request is either parked before the release copies the list or drawn
                        // after the counter has reached zero.
                        if ( isWaitingForFont() ) {

                                // Parked without any callback; the build's requester list goes
                                // along for the later re-fire.
                                mWaitingFontDrawableRequests.add( new FontDrawableRequest( mRequesters, mUri, mNode, mWidth, mHeight, mColor ) );

                        } else {

                            // A null glyph, from an unknown font or a bad code, is still
                            // delivered, tagged FONT rather than NOT_FOUND.
                            GeneroIconicsDrawable generoIconicsDrawable =
                                findFontAndTransformToDrawable(  mUri, mColor );

                            // Check if the font is NOT an empty font.
                            if(hasBounds() && generoIconicsDrawable != null){
                                generoIconicsDrawable.sizePx(Math.max(mHeight, mWidth));
                            }
                            onDrawableRetrieved( this, generoIconicsDrawable, LoadedBy.FONT );
                        }
                        }

                    } else if ( Arrays.asList( AVAILABLE_HTTP_SCHEMES ).contains( scheme.toLowerCase( Locale.getDefault() ) ) ) {
                        // Web URIs always go to the HTTP cache manager, whatever askToVm says.
                        askToResourcesCache( mHTTPResourcesCacheManager, this );
                    } else if ( scheme.equals( "content" ) ) {

                        // The content URI is turned into a file path first; decoding then follows
                        // the same size rules as local files.
                        BitmapHelper bitmapHelper = BitmapHelper.create().setPath(getPathFromContentUri( mActivity, mUri)).setMaxSize(MAX_BOUNDS_SIZE);
                        if ( hasBounds() ) {
                            bitmapHelper.setRequestedWidth( mWidth );
                            bitmapHelper.setRequestedHeight( mHeight );
                        }
                        bitmap = bitmapHelper.decode();
                        Bitmap scaledBitmap = mScaleDrawable && hasBounds() ? BitmapHelper.scale( mUri.toString(), bitmap, mWidth, mHeight, MAX_BOUNDS_SIZE ) : bitmap;

                        if ( scaledBitmap != null ) {
                            onBitmapRetrieved( this, scaledBitmap, LoadedBy.CONTENT );
                        } else {
                            onBitmapRetrieved( this, null, LoadedBy.NOT_FOUND );
                        }
                    } else if ( mAskToVm ) {
                        // Other schemes are fetched from the VM only when askToVm is set.
                        askToResourcesCache( mResourcesCacheManager, this );
                    }
                }
            } else if ( mResId != -1 ) {
                // An app resource is decoded at full size, then scaled under the usual flag and
                // bounds rules, with the id as text for the scale call.
                Bitmap bitmap =  BitmapFactory.decodeResource( mActivity.getResources(), mResId );
                Bitmap scaledBitmap = mScaleDrawable && hasBounds() ? BitmapHelper.scale( String.valueOf( mResId ), bitmap, mWidth, mHeight, MAX_BOUNDS_SIZE ) : bitmap;

                if ( scaledBitmap != null ) {
                    onBitmapRetrieved( this, scaledBitmap, LoadedBy.RESOURCE );
                } else {
                    Log.e( "[CLIENT][DRAWABLE-FACTORY] Resource ID '", String.valueOf(mResId), "' not found");
                    onBitmapRetrieved( this, null, LoadedBy.NOT_FOUND );
                }
            } else {
                // Neither a URI nor a resource id is set, so requesters get NOT_FOUND.
                Bitmap bitmap = null;
                onBitmapRetrieved( this, bitmap, LoadedBy.NOT_FOUND );
            }
        }

            /**
             * Retrieves the default ttf color from the style attribute string.
             *
             * @param node
             *            The attached node where the style attributes are associated.
             *
             * @return {@link String}
             *         The string description extracted from the {@code node} style attribute related to the
             *         default color.
             */
            @Nullable
            private String getDefaultTTFColorFromStyleAttribute( @Nullable AbstractNode node ) {

                String defaultColor = null;

                //Retrieve the value from the local style attribute.
                if(node != null){
                    String defaultColor_styleAttribute = node.getStyleAttributeString( STYLE_DEFAULT_TTF_COLOR );

                    // An empty attribute value counts as absent, so the caller moves on to the
                    // controller's fallback color.
                    if( defaultColor_styleAttribute != null && !defaultColor_styleAttribute.isEmpty() ) {
                        defaultColor = defaultColor_styleAttribute;
                    }
                }

                return defaultColor;
            }

            /**
         * Initialize the Color for Icon.
         * @param node
         *              The {@link INode} parent from which we will check for color property, fallback to Accent color as last default value.
         */
        private void setIconColorDrawableFactory( AbstractNode node ) {

            Log.v( "private void setIconColorDrawableFactory(node='", node, "')" );

            // Color order: the fourth part of a font URI, then the node's defaultTTFColor style
            // attribute, then the controller's fallback color, then the theme accent (gray if the
            // attribute is unset) when that fallback is 0. Black remains when none of these
            // applies because the node has no controller.
            int     color     = Color.BLACK;
            boolean isUriHasColor = false;

            // First query the font for a specific Color
            if ( mUri != null ) {

                String scheme = mUri.getScheme();

                if ( scheme != null && scheme.equals( "font" ) ) {
                    isUriHasColor = hasFontColor( mUri );
                    if(isUriHasColor) {
                        color = findFontColor( mUri );
                    }
                }
            }

            if(!isUriHasColor){
                // Second, we acquire the default attribute set in the Style.

                String defaultColor = getDefaultTTFColorFromStyleAttribute( node );

                if( defaultColor != null ){
                    color = StyleHelper.stringColorToColorId( defaultColor );
                } else {

                    // At last, we use the fallback color of the controller.

                    if ( node.getController() != null ) {
                        color = node.getController().getFallBackColor();

                        // Use the accent color of the theme when there is no fallback color
                        if ( color == 0 ) {
                            color = ActivityHelper
                                .getAttribute(
                                    node.getApplication().getActivity(),
                                    R.attr.colorAccent
                                )
                                .getColor( 0, Color.GRAY );
                        }
                    }
                }
            }

            setColor( color );
        }
    }

    /**
     * Fires the builds parked by askToResourcesCache() again once the runtime status becomes
     * INTERACTIVE; other statuses change nothing.
     */
    @Override
    public void onRuntimeStatusChanged(@NonNull AbstractNode.RuntimeStatus runtimeStatus) {

        Log. v( "public void onRuntimeStatusChanged(runtimeStatus='", runtimeStatus, "')" );

        // Once the UI is interactive again, fire the pending requests.

        if ( runtimeStatus == AbstractNode.RuntimeStatus.INTERACTIVE ) {

            DrawableBuild pendingRequest;
            while ( true ) {
                synchronized ( mPendingRequests ) {
                    // Each build is taken out under the lock and fired after leaving it. fire()
                    // waits for the queue monitor, which the worker may hold while it waits for
                    // this lock in askToResourcesCache(), so holding both here could deadlock.
                    pendingRequest = mPendingRequests.poll();
                }
                if ( pendingRequest == null ) {
                    break;
                }
                pendingRequest.fire();
            }
        }
    }

    /**
     * Registers a typeface under the given string; font URIs name it in their second ':'-separated
     * part, and those lookups fail with a logged error until it is registered.
     */
    public void setFontTypeface(Typeface tf, String path)
    {
        Log.v( "public void setFontTypeface(typeface='", tf, "', name='", path, "')" );

        mFontTypeFaces.put(path, tf);
    }

}
