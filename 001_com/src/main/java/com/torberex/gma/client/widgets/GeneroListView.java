/*
 * Shows a long list of equal-height rows in a ScrollView while holding only a small set of row
 * views. A top spacer, a container of rows and a bottom spacer sit inside one vertical
 * LinearLayout, and their heights make the scroll range match mSize rows of mLineHeight pixels.
 * The first row added reports its laid-out height, which sets mLineHeight and starts
 * computePageSize and layout; setSize must also have been called before layout does anything.
 * Scrolling turns scrollY into a row offset reported through Callback, and scrollToOffset moves
 * the spacers and the scroll position to a given offset, keeping the current-row highlight in
 * step.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.core.android.Log;

public class GeneroListView extends ScrollView implements View.OnLayoutChangeListener {

    /**
     * In layout this is added to mPageSize and then subtracted again, so the container term there
     * is exactly mPageSize rows.
     */
    public static final int BUFFER_SIZE = 5;
    /**
     * Without an exact height spec, onMeasure caps the view at this percent of the application's
     * root height.
     */
    public static final int MAX_HEIGHT_PERCENTAGE = 70;

    /**
     * Pixel height of one row; -1 until the first row lays out, and it only grows after that.
     */
    private int mLineHeight = -1;

    /**
     * Total number of data rows the scroll range stands for; -1 until setSize.
     */
    private int mSize = -1;

    private boolean mHasSize;
    private boolean mHasWantFixedPageSize = false;
    /**
     * Row count used for the height when a fixed page size is wanted; read only by onMeasure.
     */
    private int mLines = -1;

    /**
     * Rows left after the page that starts at the offset (mSize - mPageSize - offset); set in
     * layout and read by updateItemsVisibility.
     */
    private int mDynamicBufferSize = 0;

    /**
     * Index of the first data row shown; computed from scrollY in onScroll or set by
     * scrollToOffset.
     */
    private int mOffset = 0;

    /**
     * Number of whole rows that fit in the view's height.
     */
    private int mPageSize;

    /**
     * True while scrollToOffset is moving the view, so the scroll events it causes do not change
     * mOffset.
     */
    private boolean mScrollEventsDisabled = false;

    private LinearLayout mContainer;
    private View mBottomSpacer;

    /**
     * True from any scroll event until 200 ms pass with no further one.
     */
    private boolean mIsScrolling;

    private Runnable mScrollingCallback = new Runnable() {
        @Override
        public void run() {
            mIsScrolling = false;
        }
    };

    /**
     * Reports the latest mOffset rather than the value that scheduled it, so several offset
     * changes within 100 ms become one call.
     */
    private Runnable mOffsetChangeCallback = new Runnable() {
        @Override
        public void run() {
            if (mCallback != null) {
                mCallback.onOffsetChanged(mOffset);
            }
            mHasPendingOffsetCallback = false;
        }
    };

    private boolean mHasPendingOffsetCallback = false;

    private View mTopSpacer;

    private Callback mCallback;

    /**
     * Absolute data index of the current row, -1 for none; mLastOffsetCurrentRow is its position
     * relative to mOffset when it was last highlighted, or -1 when nothing is highlighted.
     */
    private int mCurrentRowPosition = -1;
    private int mLastOffsetCurrentRow = -1;

    /**
     * One shared params instance, used for both the wrapper and the row container: full width,
     * height from content.
     */
    private static final FrameLayout.LayoutParams ITEM_PARAM = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private View.OnLayoutChangeListener mOnItemLayoutChangeListener;

    private AbstractClientActivity mActivity;

    private boolean mNestedScrollingEnabled = true;

    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    public GeneroListView(Context context) {
        super(context);
        Log.v("public GeneroListView(context='", context, "')");
        init(context);
    }

    public GeneroListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.v("public GeneroListView(context='", context, "', attrs='", attrs, "')");
        init(context);
    }

    public GeneroListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.v("public GeneroListView(context='", context, "', attrs='", attrs, "', defStyleAttr='", defStyleAttr, "')");
        init(context);
    }

    public GeneroListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Log.v("public GeneroListView(context='", context, "', attrs='", attrs, "', defStyleAttr='", defStyleAttr, "', defStyleRes='", defStyleRes, "')");
        init(context);
    }

    private void init(Context context) {
        Log.v("private void init(context='", context, "')");
        // The context must be an AbstractClientActivity or this cast throws ClassCastException;
        // onMeasure reads the root height through it.
        mActivity = ((AbstractClientActivity) context);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            setNestedScrollingEnabled(true);
        }
        mOnItemLayoutChangeListener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.v("public void onLayoutChange(v='", v, "', left='", left, "', top='", top, "', right='", right, "', bottom='", bottom, "', oldLeft='", oldLeft, "', oldTop='", oldTop, "', oldRight='", oldRight, "', oldBottom='", oldBottom, "')");
                int hzLineHeight = bottom - top;
                // The height only rises: a first layout of 48 px replaces -1, and a later 40 px is
                // ignored. Setting it as the minimum height of each row keeps all rows equal,
                // which the spacer arithmetic in layout relies on.
                if (hzLineHeight > 0 && hzLineHeight > mLineHeight) {
                    mLineHeight = hzLineHeight;
                    if (mCallback != null) {
                        mCallback.onLineHeightChanged(mLineHeight);
                    }
                    for (int i = 0; i < mContainer.getChildCount(); i++) {
                        View itemAt = mContainer.getChildAt(i);
                        itemAt.setMinimumHeight(mLineHeight);
                    }
                    invalidateLayout();
                }
            }
        };

        mTopSpacer = new View(context);
        mBottomSpacer = new View(context);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);

        // Both spacers start at 0 px; layout resizes them to stand for the rows above and below
        // the container.
        linearLayout.addView(mTopSpacer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        linearLayout.addView(mContainer, ITEM_PARAM);
        linearLayout.addView(mBottomSpacer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        // Listens to this view's own bounds so that a height change recomputes the page size.
        addOnLayoutChangeListener(this);

        defineScrollChangeListener();

        setFocusable(true);
        setFocusableInTouchMode(true);

        // This two-argument addView is not the single-argument override below, so the wrapper goes
        // into the ScrollView itself rather than into mContainer.
        addView(linearLayout, ITEM_PARAM);
    }

    private void defineScrollChangeListener() {
        Log.v("private void defineScrollChangeListener()");
        // From API 23 the view's own scroll listener is used; earlier, a tree observer listener is
        // built here and registered only while attached, reading this view's scroll position
        // whenever it fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Log.v("public void onScrollChange(v='", v, "', scrollX='", scrollX, "', scrollY='", scrollY, "', oldScrollX='", oldScrollX, "', oldScrollY='", oldScrollY, "')");
                    onScroll(scrollX, scrollY);
                }
            });
        } else {
            mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    Log.v("public void onScrollChanged()");
                    onScroll(getScrollX(), getScrollY());
                }
            };
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attach and detach so that the tree observer does not keep the
        // listener after the view leaves the window.
        if (mOnScrollChangedListener != null) {
            getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mOnScrollChangedListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void addView(View child) {
        Log.v("public void addView(view='", child, "')");
        // Only the first row gets the height listener, and its height stands for every row's
        // height.
        if (mContainer.getChildCount() == 0) {
            child.addOnLayoutChangeListener(mOnItemLayoutChangeListener);
        }
        mContainer.addView(child);
        invalidateLayout();
    }

    @Override
    public void removeView(View view) {
        Log.v("public void removeView(view='", view, "')");
        // Removing a listener that was never added has no effect, so this works for any row.
        view.removeOnLayoutChangeListener(mOnItemLayoutChangeListener);
        mContainer.removeView(view);
        invalidateLayout();
    }

    public void setSize(int size) {
        Log.v("public void setSize(size='", size, "')");
        // mHasSize lets computePageSize run, and mSize also satisfies hasSizes for layout.
        mHasSize = true;
        mSize = size;
        layout();
    }

    public void setCallback(Callback callback) {
        Log.v("public void setCallback(callback='", callback, "')");
        mCallback = callback;
    }

    public int firstVisiblePosition() {
        Log.v("public int firstVisiblePosition()");
        return mOffset;
    }

    public void layout() {
        Log.v("public void layout()");
        layout(mOffset);
    }

    public void layout(int newOffset) {
        Log.v("public void layout()");
        // Does nothing until both the row height and the row count are known.
        if (!hasSizes()) {
            return;
        }
        int itemsToRender = mSize;
        int childCount = mPageSize + BUFFER_SIZE;
        // Example: mSize 100, mPageSize 10, newOffset 20 and mLineHeight 40 give a buffer of 70, a
        // top spacer of 800 px and a bottom spacer of 4000 - (400 + 800) - 40 = 2760 px.
        mDynamicBufferSize = itemsToRender - mPageSize - newOffset;

        {
            int topHeight = mLineHeight * newOffset;
            mTopSpacer.getLayoutParams().height = topHeight;
        }

        {
            int height = mLineHeight * ((childCount) - BUFFER_SIZE);
            // The bottom spacer takes the rest of the mSize rows after the top spacer and one page
            // of rows, less one further row.
            int bottomHeight = (mLineHeight * itemsToRender) - (height + mTopSpacer.getLayoutParams().height) - mLineHeight;
            mBottomSpacer.getLayoutParams().height = bottomHeight;
        }


        // The spacer heights were written into their existing params, which does not relayout by
        // itself, so requestLayout is needed.
        requestLayout();
        updateItemsVisibility();
        invalidateCurrentRow();
    }

    public void invalidateLayout() {
        Log.v("public void invalidateLayout()");
        // Recomputes the page size from the current height first, so layout sizes the spacers with
        // it.
        computePageSize();
        layout();
    }

    private boolean hasSizes() {
        // mSize is checked against -1 here rather than through mHasSize.
        return mLineHeight != -1 && mSize != -1;
    }

    public void setPageSize(int pageSize) {
        Log.v("public void setPageSize(pageSize='", pageSize, "')");
        // Stored without relayout; computePageSize overwrites it when the height gives a different
        // whole-row count.
        mPageSize = pageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }

    private void computePageSize() {
        Log.v("private void computePageSize()");
        if(mLineHeight <= 0 || !mHasSize) {
            return;
        }

        // Only whole rows count: a height of 430 px with 40 px rows gives 10.
        int computedPageSize = (int) Math.floor((float) getHeight() / mLineHeight);

        if(computedPageSize != mPageSize) {
            mPageSize = computedPageSize;

            // Without a callback the new size is kept but no relayout happens here. With one,
            // invalidateLayout calls back into this method, which now finds the size unchanged and
            // stops, and then runs layout.
            if (mCallback != null) {
                mCallback.onPageSizeChanged(mPageSize);
                invalidateLayout();
            }
        }
    }

    private void onScroll(int scrollX, int scrollY) {
        Log.v("private void onScroll(scrollX='", scrollX, "', scrollY='", scrollY, "')");
        mIsScrolling = true;

        // Restarting the 200 ms timer keeps mIsScrolling true for the whole gesture or fling.
        removeCallbacks(mScrollingCallback);
        postDelayed(mScrollingCallback, 200);

        // Negative positions, such as during an overscroll, do not change the offset.
        if (scrollY < 0) {
            return;
        }
        if (mScrollEventsDisabled) {
            return;
        }

        if (mLineHeight != -1){
            double wantedOffset = Math.floor((float) scrollY / mLineHeight);
            // The offset is the row at the top, clamped so a full page still fits: scrollY 870
            // with 40 px rows gives 21, and with mSize 100 and mPageSize 10 the limit is 90, so 21
            // stands. When the page holds all rows, the offset stays 0.
            int newOffset = (mPageSize < mSize) ? (int) Math.min(wantedOffset, mSize - mPageSize) : 0;

            if (newOffset != mOffset) {
                mOffset = newOffset;
                // mOffset changes at once, but only one report is queued at a time; the runnable
                // clears the flag when it runs.
                if (!mHasPendingOffsetCallback) {
                    mHasPendingOffsetCallback = true;
                    postDelayed(mOffsetChangeCallback, 100);
                }
            }
        }
    }

    private void updateItemsVisibility() {
        Log.v("private void updateItemsVisibility()");
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View itemAt = mContainer.getChildAt(i);
            // Shown rows are capped at the rows left after the offset (mPageSize +
            // mDynamicBufferSize equals mSize - offset), at the child count and at mSize, with at
            // least one row when mSize is positive. Example: mSize 100, offset 90 and 15 children
            // give 10 visible rows and 5 GONE; mSize 0 hides every row.
            boolean shouldBeVisible = i < Math.min(
                    Math.max(
                            1,
                            Math.min(mPageSize + mDynamicBufferSize, mContainer.getChildCount())
                    ),
                    mSize
            );

            itemAt.setVisibility(shouldBeVisible ? VISIBLE : GONE);
        }
    }

    private void invalidateCurrentRow() {
        Log.v("private void invalidateCurrentRow()");
        if (mCurrentRowPosition != -1) {
            final int currentRowOffset = mCurrentRowPosition - mOffset;
            // The range reaches one line past the visible children. A move within it first
            // un-highlights the previous line and then highlights the new one.
            if (currentRowOffset >= 0 && currentRowOffset < getContainerVisibleChildCount() + 1) {
                if (mLastOffsetCurrentRow != -1 && mLastOffsetCurrentRow != currentRowOffset) {
                    mCallback.onCurrentRowPositionChanged(mLastOffsetCurrentRow, false);
                }
                mCallback.onCurrentRowPositionChanged(currentRowOffset, true);
                mLastOffsetCurrentRow = currentRowOffset;
            } else if (mLastOffsetCurrentRow != -1 && mLastOffsetCurrentRow < getContainerVisibleChildCount()) {
                mCallback.onCurrentRowPositionChanged(mLastOffsetCurrentRow, false);
                mLastOffsetCurrentRow = -1;
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.v("public void onLayoutChange(v='", v, "', left='", left, "', top='", top, "', right='", right, "', bottom='", bottom, "', oldLeft='", oldLeft, "', oldTop='", oldTop, "', oldRight='", oldRight, "', oldBottom='", oldBottom, "')");
        // Only height or vertical position changes matter, since the page size depends on height
        // alone.
        if (oldBottom != bottom || oldTop != top) {
            computePageSize();
        }
    }

    public void scrollToOffset(final int offset) {
        // A known row height is needed to turn the offset into pixels.
        if(mLineHeight == -1) {
            return;
        }

        // Scroll events stay ignored until the move ends, so scrollTo does not feed back into
        // onScroll and alter mOffset.
        mScrollEventsDisabled = true;
        // When idle, the work is posted to run after pending layout: it sets mOffset, lays out the
        // spacers and scrolls to offset * mLineHeight, so offset 21 with 40 px rows scrolls to
        // 840. During a scroll only the spacers and the highlight are updated, leaving the scroll
        // position and mOffset to the ongoing scroll.
        if(!mIsScrolling) {
            post(new Runnable() {
                @Override
                public void run() {
                    mOffset = offset;
                    layout(offset);
                    invalidateCurrentRow();
                    final int finalScroll = offset * mLineHeight;
                    if (getScrollY() != finalScroll) {
                        scrollTo(0, finalScroll);
                    }
                    mScrollEventsDisabled = false;
                }
            });
        } else {
            layout(offset);
            invalidateCurrentRow();
            mScrollEventsDisabled = false;
        }
    }

    public boolean isContentFullyDisplayed() {
        // True when the row container is exactly as tall as this view.
        return (mContainer.getHeight() == getHeight());
    }

    public View getLineAtPosition(int index) {
        // Turns an absolute row index into a child index relative to mOffset; getChildAt returns
        // null when the result falls outside the children.
        return mContainer.getChildAt(index - mOffset);
    }

    public int getContainerVisibleChildCount() {
        int count = 0;
        for(int i = 0 ; i < mContainer.getChildCount() ; i++) {
            // Counts rows that are not GONE, as set by updateItemsVisibility.
            if(mContainer.getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }

        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Log.v("protected void onMeasure(widthMeasureSpec='", widthMeasureSpec, "', heightMeasureSpec='", heightMeasureSpec, "')");

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int childHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredHeight = getMeasuredHeight();

        // Without an exact height spec, the view is capped at MAX_HEIGHT_PERCENTAGE of the root
        // height, rounded down to whole rows: a 1000 px root gives 700, and 48 px rows give 700 /
        // 48 = 14 rows, so 672 px. Integer division already drops the fraction before Math.round.
        // With an exact spec, that size is kept.
        if (mLineHeight > 0) {
            if (mode != MeasureSpec.EXACTLY) {
                int rootHeight = mActivity.getCurrentApplication().getRootHeight();
                int realRootHeight = (rootHeight * MAX_HEIGHT_PERCENTAGE) / 100;
                if (measuredHeight > realRootHeight) {
                    int lines = Math.round(realRootHeight / mLineHeight);
                    childHeightSize = lines * mLineHeight;
                } else {
                    childHeightSize = measuredHeight;
                }
            }
        } else {
            childHeightSize = measuredHeight;
        }

        // A wanted fixed page size overrides this with exactly mLines rows once the row height is
        // known.
        if (mHasWantFixedPageSize && mLineHeight > 0) {
            int newWidth = getMeasuredWidth();
            setMeasuredDimension(newWidth, mLineHeight * mLines);
        } else {
            setMeasuredDimension(getMeasuredWidth(), childHeightSize);
        }
    }

    public int getOffset() {
        return mOffset;
    }

    public View getTopSpacer() {
        return mTopSpacer;
    }

    public int getLineHeight() {
        return mLineHeight;
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    public void setCurrentRow(int rowPosition) {
        Log.v("public void setCurrentRow(position='", rowPosition, "')");
        // Stores an absolute row index; layout then updates the highlight through
        // invalidateCurrentRow.
        mCurrentRowPosition = rowPosition;
        layout();
    }

    public void enableNestedScrolling(boolean isNestedScrollingEnabled) {
        Log.v("public void enableNestedScrolling(isNestedScrollingEnabled='", isNestedScrollingEnabled, "')");
        // When false, onNestedScroll drops nested scroll events instead of passing them on to
        // ScrollView's handling.
        mNestedScrollingEnabled = isNestedScrollingEnabled;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.v("public void onNestedScroll(target='", target, "', dxConsumed='", dxConsumed, "', dyConsumed='", dyConsumed, "', dxUnconsumed='", dxUnconsumed, "', dyUnconsumed='", dyUnconsumed, "')");
        if(mNestedScrollingEnabled){
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    public void setLinesCount(int linesCount) {
        Log.v("public void setLinesCount(linesCount='", linesCount, "')");
        mLines = linesCount;
    }

    public void setHasAuiWantFixedPageSize(boolean hasAuiWantFixedPageSize) {
        Log.v("public void setHasAuiWantFixedPageSize(hasAuiWantFixedPageSize='", hasAuiWantFixedPageSize, "')");

        mHasWantFixedPageSize = hasAuiWantFixedPageSize;
    }

    /**
     * Events for the list's owner; onCurrentRowPositionChanged gets a line index relative to the
     * offset and whether to highlight that line.
     */
    public interface Callback {
        void onOffsetChanged(int offset);

        void onPageSizeChanged(int pageSize);

        void onLineHeightChanged(int height);

        void onCurrentRowPositionChanged(int lineIndex, boolean highlight);
    }
}
