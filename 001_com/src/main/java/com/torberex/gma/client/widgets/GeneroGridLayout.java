/*
 * Places child views on a grid of rows and columns, each child covering the cell range set by its
 * LayoutParams (row, column, rowSpan, columnSpan). onMeasure measures every visible child
 * unconstrained and turns those sizes into desired widths through per-child size-policy flags. It
 * spreads the widths over the columns, marks flexible columns, hands them the spare width and
 * re-measures the children; then it runs the same sequence for heights with widths fixed.
 * Afterwards mColumns and mRows hold cumulative right and bottom edges, which onLayout reads to
 * place each child in its cell by gravity. A static list of attached grids lets
 * initialMeasuresDone flag all of them at once, and a static switch turns on logging and debug
 * drawing for every instance.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.torberex.gma.client.controllers.FormController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.SizeAttribute;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * setSize must be called before the first measure: onMeasure, onLayout and the count getters index
 * into the arrays it allocates, and every child's row + rowSpan and column + columnSpan must stay
 * within the sizes given there.
 */
public class GeneroGridLayout extends ViewGroup {

    /**
     * Holds every grid currently attached to a window; onAttachedToWindow adds and
     * onDetachedFromWindow removes, so initialMeasuresDone reaches only attached instances.
     */
    private static List<GeneroGridLayout> GRID_LAYOUTS = new ArrayList<GeneroGridLayout>();
    /**
     * Shared by all instances; init reads it only at construction to decide whether onDraw runs at
     * all, while measure and layout read it on every pass to decide whether to log.
     */
    private static boolean DEBUG = false;
    private static Paint DEBUG_GRID_PAINT = null;
    private static Paint DEBUG_ITEMS_PAINT = null;
    private static Paint DEBUG_ITEMS_BG_PAINT = null;
    /**
     * Counts onMeasure calls across all grids, incremented only while DEBUG is on.
     */
    private static int GLOBAL_MEASURES_COUNT = 0;

    /**
     * Per-row sizes while measuring; once measureRowsInternal has run, each entry is the bottom
     * edge of that row measured from the top of this grid.
     */
    private int[] mRows;
    /**
     * Per-column sizes while measuring; once measureColumnsInternal has run, each entry is the
     * right edge of that column measured from the left of this grid.
     */
    private int[] mColumns;
    /**
     * Base size kept by columns that no visible child covers; columns covered by a child restart
     * from 0 on each measure.
     */
    private int mEmptyColumnSize = 0;
    private int mEmptyRowSize = 0;
    /**
     * Minimum row sizes built by sumMinimalDesiredHeight; only their total is used, to decide
     * whether the parent offers spare height.
     */
    private int[] mMinimalRows;
    private int[] mMinimalColumns;
    /**
     * Flexibility masks rebuilt on each measure; flexible entries are the only ones
     * dispatchAmountProportionally grows or shrinks.
     */
    private boolean[] mFlexibleColumns;
    private boolean[] mFlexibleRows;
    /**
     * Non-GONE children collected at the start of each onMeasure; several helpers re-sort it in
     * place, so its order is not the child index order.
     */
    private List<View> mVisibleChildren = new ArrayList<>();
    /**
     * Scratch rectangles reused by onLayout and applyComputedMeasuresToChildren so measuring and
     * laying out allocate nothing per child.
     */
    private Rect mAvailableRect = new Rect();
    private Rect mResultRect = new Rect();
    private int mMeasuresCount = 0;
    /**
     * Once true, LayoutParams stop recording a child's measured size as its initial size.
     */
    private boolean mInitialMeasureDone = false;
    private View.OnTouchListener mOnTouchListener;

    /**
     * Only the node's id ref and type are kept, not the node itself; both appear in every log
     * line.
     */
    private int mNodeIdRef;
    private AbstractNode.NodeType mNodeType;


    /**
     * The row and column arrays stay null until setSize is called.
     */
    public GeneroGridLayout(Context context, AbstractNode node) {
        super(context);
        init();
        this.mNodeIdRef = node.getIdRef();
        this.mNodeType = node.getType();
    }

    private void init() {
        // With DEBUG off the view is marked as not drawing, so onDraw and its debug overlay are
        // skipped for this instance even if DEBUG is switched on later.
        setWillNotDraw(!DEBUG);
    }

    /**
     * width is the number of columns and height the number of rows; calling it again replaces the
     * arrays with zero-filled ones of the new sizes.
     */
    public void setSize(int width, int height) {
        mRows = new int[height];
        mColumns = new int[width];
        mMinimalRows = new int[height];
        mMinimalColumns = new int[width];
        mFlexibleRows = new boolean[height];
        mFlexibleColumns = new boolean[width];
    }

    /**
     * Takes effect on the next measure, when columns not covered by any visible child are reset to
     * this size.
     */
    public void setEmptyColumnSize(int size) {
        this.mEmptyColumnSize = size;
    }

    public void setEmptyRowSize(int size) {
        this.mEmptyRowSize = size;
    }

    /**
     * Returns the row count given to setSize, not the number of children.
     */
    public int getRowsCount() {
        return mRows.length;
    }

    public int getColumnsCount() {
        return mColumns.length;
    }

    public int getNodeIdRef() {
        return mNodeIdRef;
    }

    public AbstractNode.NodeType getNodeType() {
        return mNodeType;
    }

    /**
     * Flags every attached grid in one call; no shown code sets the flag back to false, so it is a
     * one-way switch per instance.
     */
    public static void initialMeasuresDone() {
        for (GeneroGridLayout v : GRID_LAYOUTS) {
            v.internalInitialMeasuresDone();
        }
    }

    public void internalInitialMeasuresDone() {
        mInitialMeasureDone = true;
    }

    public boolean isInitialMeasuresDone() {
        return mInitialMeasureDone;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here so that initialMeasuresDone can reach this grid while it is attached.
        GRID_LAYOUTS.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GRID_LAYOUTS.remove(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read from the specs; their modes matter only to resolveSizeAndState
        // at the end. A size of 0 turns off both the spare-width and the spare-height branches
        // below.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = getChildCount();
        int desiredWidth;
        int desiredHeight;
        int measuredWidth;
        int measuredHeight;

        if (DEBUG) {
            Log.d("[CLIENT][WIDGET] Global Measures = ", GLOBAL_MEASURES_COUNT++, " times");
            Log.d("[CLIENT][WIDGET] IDREF=", mNodeIdRef, ", TYPE=", mNodeType, " - Measured ", mMeasuresCount++, " times");
            log("====================================================");
            log("Measuring in (", widthSize, ", ", heightSize, ")");
        }

        // Rebuilt on each pass so that GONE children take no cells and no space.
        mVisibleChildren.clear();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                mVisibleChildren.add(child);
            }
        }

        // Reset flexible matrix
        Arrays.fill(mFlexibleColumns, false);
        Arrays.fill(mFlexibleRows, false);

        // Reset columns to their base sizes
        Arrays.fill(mColumns, mEmptyColumnSize);
        Arrays.fill(mMinimalColumns, mEmptyColumnSize);
        // Columns covered by a visible child are set back to 0 so only empty columns keep the base
        // size; with 3 columns, a base size of 10 and one child at column 1 span 1, mColumns
        // becomes [10, 0, 10].
        if (mEmptyColumnSize != 0) {
            for (View c : mVisibleChildren) {
                LayoutParams lp = (LayoutParams) c.getLayoutParams();
                Arrays.fill(mColumns, lp.column, lp.column + lp.columnSpan, 0);
                Arrays.fill(mMinimalColumns, lp.column, lp.column + lp.columnSpan, 0);
            }
        }
        // Reset rows to their base sizes
        Arrays.fill(mRows, mEmptyRowSize);
        Arrays.fill(mMinimalRows, mEmptyRowSize);
        // Same rule for rows: only rows that no visible child covers keep mEmptyRowSize.
        if (mEmptyRowSize != 0) {
            for (View c : mVisibleChildren) {
                LayoutParams lp = (LayoutParams) c.getLayoutParams();
                Arrays.fill(mRows, lp.row, lp.row + lp.rowSpan, 0);
                Arrays.fill(mMinimalRows, lp.row, lp.row + lp.rowSpan, 0);
            }
        }

        // We gather measure states
        int measuredState = 0;

        // We start the measure pass of children
        for (View c : mVisibleChildren) {
            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so this first pass is not
            // bounded by the grid's size; computeWidthSize then turns the result into
            // lp.desiredWidth.
            LayoutParams lp = (LayoutParams) c.getLayoutParams();

            //Ask the child the measure himself
            measureChild(c, 0, 0);
            // Call the child callbacks if present
            lp.computeWidthSize(this, c);

            //We collect the measured states
            measuredState = combineMeasuredStates(measuredState, c.getMeasuredState());
        }

        // Check if the space in the parent is enough
        // We have views to layout
        desiredWidth = sumMinimalDesiredWidth(widthSize, heightSize);
        // The order matters: sumMinimalDesiredWidth fills mMinimalColumns from minimum and desired
        // widths, then computeAndDispatchTheDesiredWidth fills mColumns from desired widths and
        // returns their total, floored by the suggested minimum width.
        measuredWidth = computeAndDispatchTheDesiredWidth(widthSize, heightSize);

        // True when the parent offers a nonzero width larger than the minimal total; a minimal
        // total of 300 in a parent of 480 gives true.
        boolean hasExtraWidth = (widthSize != 0 && desiredWidth < widthSize);

        // Compute which column is flexible (mFlexibleColumns is ready after this call)
        if (computeFlexibleColumns(hasExtraWidth)) {
            if (hasExtraWidth) {
                // With spare width and flexible columns the target becomes the parent width, so
                // the flexible columns share widthSize minus the current column total; in the
                // other branches the target is measuredWidth, which leaves 0 to share unless the
                // suggested minimum width exceeds the column total.
                measuredWidth = measureColumnsInternal(widthSize);
            } else {
                measuredWidth = measureColumnsInternal(measuredWidth);
            }
        } else {
            measuredWidth = measureColumnsInternal(measuredWidth);
        }

        // Compute height sizes
        for (View c : mVisibleChildren) {
            // Second child pass: now that column widths are set, heights are measured with each
            // child's width held exact, so heights match the final widths.
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            // c.getMeasuredWidth() is the width that applyComputedMeasuresToChildren measured the
            // child with inside measureColumnsInternal.
            measureChild(c, MeasureSpec.makeMeasureSpec(c.getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
            lp.computeHeightSize(this, c);

            measuredState = combineMeasuredStates(measuredState, c.getMeasuredState());
        }

        desiredHeight = sumMinimalDesiredHeight(widthSize, heightSize);
        // Its first argument is only written to the debug log.
        measuredHeight = computeAndDispatchDesiredHeight(measuredWidth, heightSize);

        // True when the parent offers a nonzero height larger than the minimal total height, that
        // is, when there is height to spare.
        boolean weNeedMoreSpace = (heightSize != 0 && desiredHeight < heightSize);
        // Mirrors weNeedMoreSpace as 1 or 0. In a scrollable parent the rows keep their desired
        // total; outside one, rows fill heightSize only when there is spare height and at least
        // one row is flexible; otherwise they keep the desired total.
        int heightAvailable = (weNeedMoreSpace ? 1 : 0);

        // Call the computeFlexibleRows to configure the flexible matrix (mFlexibleRows is ready after this call)
        boolean hasFlexibleRows = computeFlexibleRows();

        // Recompute rows to fit the available space
        if (weNeedMoreSpace && hasScrollableParent()) {
            // We are in a scrollview
            // Recompute rows anyway
            measuredHeight = measureRowsInternal(measuredHeight);
        } else if (!hasScrollableParent() && hasFlexibleRows && (heightAvailable != 0)) {
            // We have some space and there are some flexible rows
            // recompute rows to fill the available space
            measuredHeight = measureRowsInternal(heightSize);
        } else {
            // Recompute rows anyway
            measuredHeight = measureRowsInternal(measuredHeight);
        }

        // resolveSizeAndState clamps the measured size to an EXACTLY or AT_MOST spec and flags
        // MEASURED_STATE_TOO_SMALL when the content exceeds an AT_MOST size; the children's height
        // states are shifted into the height half of the state.
        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, measuredState),
                resolveSizeAndState(measuredHeight, heightMeasureSpec, (measuredState << MEASURED_HEIGHT_STATE_SHIFT)));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Relies on the cumulative edges left in mColumns and mRows by the last measure; the
        // coordinates are relative to this grid, so l and t are not added.
        int childCount = getChildCount();

        if (DEBUG) {
            log(String.format(Locale.US, "Layouting in (%d, %d, %d, %d) => (%d, %d)",
                    l, t, r, b, (r - l), (b - t)));
        }

        mAvailableRect.setEmpty();
        mResultRect.setEmpty();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // A cell runs from the edge before its first column to the edge of its last
                // spanned column; with mColumns [100, 250, 400], a child at column 1 span 2 gets
                // left 100 and right 400.
                mAvailableRect.left = lp.column > 0 ? mColumns[lp.column - 1] : 0;
                mAvailableRect.top = lp.row > 0 ? mRows[lp.row - 1] : 0;
                mAvailableRect.right = mColumns[lp.column + lp.columnSpan - 1];
                mAvailableRect.bottom = mRows[lp.row + lp.rowSpan - 1];

                // TODO : take into account child's margins
                Gravity.apply(lp.gravity, lp.measuredWidth, lp.measuredHeight, mAvailableRect, mResultRect);

                // Gravity.apply sizes the result rectangle to lp.measuredWidth and
                // lp.measuredHeight unless the gravity fills an axis, in which case that axis
                // takes the full cell.
                child.layout(mResultRect.left, mResultRect.top, mResultRect.right, mResultRect.bottom);
            }
        }
    }

    /**
     * Builds per-column minimum widths in mMinimalColumns and returns their total, floored by the
     * suggested minimum width; widthSize and heightSize are only logged.
     */
    private int sumMinimalDesiredWidth(int widthSize, int heightSize) {

        if (DEBUG) {
            log("====================================================");
            log("Sum minimal desired width in (", widthSize, ", ", heightSize, ")");
        }

        int numberOfViews = mVisibleChildren.size();
        if (numberOfViews == 0) {
            return 0;
        }

        // Sort on columnSpan
        Collections.sort(mVisibleChildren, COLUMN_SPAN_COMPARATOR);

        // Children run narrowest span first, so single-column children size their columns before
        // wider spans add only their shortfall; A at column 0 span 1 wanting 80 gives [80, 0],
        // then B at column 0 span 2 wanting 120 adds 40 split as [100, 20].
        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();

            boolean latestViewInRow = isRowLatestView(c);
            boolean stretchToEnd = lp.wantStretchToEndOnWidth();
            // The last view of a row that asks to stretch to the end counts only its minimumWidth,
            // since it can take whatever space is left.
            int availableWidth = (latestViewInRow && stretchToEnd) ? lp.minimumWidth : lp.desiredWidth;

            int delta = availableWidth - arraySum(mMinimalColumns, lp.column, lp.columnSpan);

            if (delta > 0) {
                // There is some space to fill
                dispatchAmountEqually(mMinimalColumns, lp.column, lp.columnSpan, delta);
            }
        }
        // Returns 0 only when there are no visible children; otherwise the total is floored by the
        // view's suggested minimum width.
        return Math.max(arraySum(mMinimalColumns, 0, mMinimalColumns.length), getSuggestedMinimumWidth());
    }

    /**
     * Height counterpart of sumMinimalDesiredWidth: it fills mMinimalRows and returns their total,
     * floored by the suggested minimum height.
     */
    private int sumMinimalDesiredHeight(int widthSize, int heightSize) {

        if (DEBUG) {
            log("====================================================");
            log("Sum minimal desired height in (", widthSize, ", ", heightSize, ")");
        }

        int numberOfViews = mVisibleChildren.size();
        if (numberOfViews == 0) {
            return 0;
        }

        // Sort on rowSpan
        Collections.sort(mVisibleChildren, ROW_SPAN_COMPARATOR);

        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();

            boolean latestViewInColumn = isColumnLatestView(c);
            boolean stretchToEnd = lp.wantStretchToEndOnHeight();

            // The bottom-most view of a column that asks to stretch to the end counts only its
            // minimumHeight.
            int availableHeight = (latestViewInColumn && stretchToEnd) ? lp.minimumHeight : lp.desiredHeight;

            int delta = availableHeight - arraySum(mMinimalRows, lp.row, lp.rowSpan);

            if (delta > 0) {
                // There is some space to fill
                dispatchAmountEqually(mMinimalRows, lp.row, lp.rowSpan, delta);
            }
        }
        return Math.max(arraySum(mMinimalRows, 0, mMinimalRows.length), getSuggestedMinimumHeight());
    }

    /**
     * Spreads each child's full desired width over its columns in mColumns, starting from the base
     * sizes set in onMeasure; with no visible children it returns 0 and leaves mColumns at those
     * base sizes.
     */
    private int computeAndDispatchTheDesiredWidth(int widthSize, int heightSize) {

        if (DEBUG) {
            log("====================================================");
            log("Dispatch desired width in (", widthSize, ", ", heightSize, ")");
        }

        int numberOfViews = mVisibleChildren.size();
        if (numberOfViews == 0) {
            return 0;
        }

        // Sort on columnSpan
        Collections.sort(mVisibleChildren, COLUMN_SPAN_COMPARATOR);

        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();

            // Collections.sort is stable, so children with equal spans keep their earlier relative
            // order; columns grow only when the spanned total is short of the desired width.
            int delta = lp.desiredWidth - arraySum(mColumns, lp.column, lp.columnSpan);

            if (delta > 0) {
                // There is some space to fill
                dispatchAmountEqually(mColumns, lp.column, lp.columnSpan, delta);
            }
        }

        if (DEBUG) logArray("Cols after measure: ", mColumns);

        int sum = arraySum(mColumns, 0, mColumns.length);
        int suggestedMinimumWidth = getSuggestedMinimumWidth();
        // measuredWidth is at least the suggested minimum width, even when the columns add up to
        // less.
        int measuredWidth = Math.max(sum, suggestedMinimumWidth);

        if (DEBUG) {
            log("Widths: ",
                    "measured(", measuredWidth, ") ",
                    "parent(", widthSize, ") ",
                    "sum(", sum, ") ",
                    "sug(", suggestedMinimumWidth, ")");
        }
        return measuredWidth;
    }

    /**
     * Height counterpart of computeAndDispatchTheDesiredWidth; its widthSize argument is only
     * logged.
     */
    private int computeAndDispatchDesiredHeight(int widthSize, int heightSize) {

        if (DEBUG) {
            log("====================================================");
            log("Dispatch desired height in (", widthSize, ", ", heightSize, ")");
        }

        int numberOfViews = mVisibleChildren.size();
        if (numberOfViews == 0) {
            return 0;
        }

        // Sort on rowSpan
        Collections.sort(mVisibleChildren, ROW_SPAN_COMPARATOR);

        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();

            // Rows grow only by the shortfall between a child's desiredHeight and the current
            // total of its spanned rows.
            int delta = lp.desiredHeight - arraySum(mRows, lp.row, lp.rowSpan);

            if (delta > 0) {
                // There is some space to fill
                dispatchAmountEqually(mRows, lp.row, lp.rowSpan, delta);
            }
        }

        if (DEBUG) logArray("Rows after measure: ", mRows);

        int sum = arraySum(mRows, 0, mRows.length);
        int suggestedMinimumHeight = getSuggestedMinimumHeight();
        int measuredHeight = Math.max(sum, suggestedMinimumHeight);

        if (DEBUG) {
            log("Heights: ",
                    "measured(", measuredHeight, ") ",
                    "parent(", heightSize, ") ",
                    "sum(", sum, ") ",
                    "sug(", suggestedMinimumHeight, ")");
        }

        return measuredHeight;
    }

    /**
     * Marks columns that may take spare width, in priority order: columns of stretchable children;
     * if there are none, columns of spacer children; if neither exists and weNeedSpace is true,
     * columns of the last view in each row. Returns whether any column was marked.
     */
    private boolean computeFlexibleColumns(boolean weNeedSpace) {
        boolean hasFlexibleColumns = false;

        if (DEBUG) {
            log("====================================================");
            log("Compute flexible columns");
        }

        int numberOfViews = mVisibleChildren.size();
        if (numberOfViews == 0) {
            return false;
        }

        // Sort on column
        Collections.sort(mVisibleChildren, COLUMN_COMPARATOR);

        // Determine if we have 'stretchable' or 'spacer' elements
        boolean hasStretchableColumns = false;
        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            if (lp.isWidthStretchable()) {
                hasStretchableColumns = true;
                break;
            }
        }
        boolean hasSpacerColumns = false;
        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            if (lp.isWidthSpacer()) {
                hasSpacerColumns = true;
                break;
            }
        }

        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            int endColumn = lp.column + lp.columnSpan;
            // isRowLatestView compares only starting rows and columns, so this fallback marks the
            // rightmost-starting child of each row and every column it spans.
            boolean autoStretchLatestView = isRowLatestView(c) && weNeedSpace;
            if (lp.isWidthStretchable()
                    || (!hasStretchableColumns && lp.isWidthSpacer())
                    || (!hasStretchableColumns && !hasSpacerColumns && autoStretchLatestView)) {
                // Every column in the child's span becomes flexible; with column 2 span 2, columns
                // 2 and 3 are marked.
                for (int i = lp.column; i < endColumn; i++) {
                    mFlexibleColumns[i] = true;
                    if (!hasFlexibleColumns) {
                        hasFlexibleColumns = true;
                    }
                }
            }
        }

        if (DEBUG) {
            logArray("Flexible cols: ", mFlexibleColumns);
        }
        return hasFlexibleColumns;
    }

    /**
     * Same priority as for columns, stretchable rows first and spacer rows only when none is
     * stretchable, but rows have no fallback to the last view of a column.
     */
    private boolean computeFlexibleRows() {
        boolean hasFlexibleRows = false;

        if (DEBUG) {
            log("====================================================");
            log("Compute flexible rows");
        }

        Collections.sort(mVisibleChildren, COLUMN_COMPARATOR);

        // Determine if we have 'stretchable' or 'spacer' elements
        boolean hasStretchableRows = false;
        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            if (lp.isHeightStretchable()) {
                hasStretchableRows = true;
                break;
            }
        }

        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            int endRow = lp.row + lp.rowSpan;
            if (lp.isHeightStretchable() || (!hasStretchableRows && lp.isHeightSpacer())) {
                for (int i = lp.row; i < endRow; i++) {
                    mFlexibleRows[i] = true;
                    if (!hasFlexibleRows) {
                        hasFlexibleRows = true;
                    }
                }
            }
        }

        if (DEBUG) {
            logArray("Flexible rows: ", mFlexibleRows);
        }
        return hasFlexibleRows;
    }

    /**
     * Computes per-column minimums, gives the flexible columns the difference between widthSize
     * and the current column total, turns the sizes into right edges and re-measures the children;
     * it returns widthSize unchanged.
     */
    private int measureColumnsInternal(int widthSize) {
        int numberOfViews = mVisibleChildren.size();
        int[] columnSizes;

        if (DEBUG) {
            log("====================================================");
            log("Measure columns in width = ", widthSize);
        }

        if (numberOfViews == 0) {
            return 0;
        }

        Collections.sort(mVisibleChildren, COLUMN_COMPARATOR);

	    /* Compute minimum col size */
        columnSizes = new int[mColumns.length];
        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            int endColumn = lp.column + lp.columnSpan;
            int splitWidth = lp.minimumWidth;
            // Each child's minimumWidth is split over its remaining columns, and a column keeps
            // any larger minimum already set; minimumWidth 100 over three empty columns gives
            // round(100/3)=33, then round(67/2)=34, then 33.
            for (int i = lp.column; i < endColumn && splitWidth > 0; i++) {
                int count = endColumn - i;
                columnSizes[i] = Math.max(Math.round((float) splitWidth / count), columnSizes[i]);
                splitWidth -= columnSizes[i];
            }
        }

        if (DEBUG) {
            log("Final width: ", widthSize);
            logArray("Minimum cols size", columnSizes);
        }

        int sum = arraySum(mColumns, 0, mColumns.length);
        // The difference may be 0 or negative; a negative amount shrinks the flexible columns by
        // the same proportional rule.
        int availableWidth = widthSize - sum;

        dispatchAmountProportionally(mColumns, mFlexibleColumns, columnSizes, availableWidth);
        if (DEBUG) {
            logArray("Cols after layout: ", mColumns);
        }

        // Turn column sizes into cumulative right edges
        for (int i = 1; i < mColumns.length; i++) {
            // Column sizes [100, 150, 150] become right edges [100, 250, 400].
            mColumns[i] = mColumns[i - 1] + mColumns[i];
        }

        if (DEBUG) {
            logArray("Cols after computed layout: ", mColumns);
        }

        // Each child is re-measured against the new edges; its exact width then feeds the height
        // pass in onMeasure.
        applyComputedMeasuresToChildren(mVisibleChildren);
        return widthSize;
    }

    /**
     * Height counterpart of measureColumnsInternal; it returns heightSize unchanged.
     */
    private int measureRowsInternal(int heightSize) {
        int[] rowSizes;

        if (DEBUG) {
            log("====================================================");
            log("Measure columns in height = ", heightSize);
        }

        /* Compute minimum row size */
        rowSizes = new int[mRows.length];
        Collections.sort(mVisibleChildren, COLUMN_COMPARATOR);
        for (View c : mVisibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            int endRow = lp.row + lp.rowSpan;
            int splitHeight = lp.minimumHeight;
            // Same split as for columns; minimumHeight 50 over two empty rows gives
            // round(50/2)=25, then 25.
            for (int i = lp.row; i < endRow && splitHeight > 0; i++) {
                int count = endRow - i;
                rowSizes[i] = Math.max(Math.round((float) splitHeight / count), rowSizes[i]);
                splitHeight -= rowSizes[i];
            }
        }

        if (DEBUG) {
            log("Final height: ", heightSize);
            logArray("Minimum rows size", rowSizes);
        }

        int sum = arraySum(mRows, 0, mRows.length);
        // The difference may be 0 or negative; only flexible rows absorb it.
        int availableHeight = heightSize - sum;

        dispatchAmountProportionally(mRows, mFlexibleRows, rowSizes, availableHeight);

        if (DEBUG) {
            logArray("Rows after layout: ", mRows);
        }

        // Turn row sizes into cumulative bottom edges
        if (mRows.length > 1) {
            for (int i = 1; i < mRows.length; i++) {
                mRows[i] = mRows[i - 1] + mRows[i];
            }
        } else {
            // With a single row, the row's edge is set straight to heightSize, whether or not the
            // row is flexible.
            mRows[0] = heightSize;
        }

        if (DEBUG) {
            logArray("Rows after computed layout: ", mRows);
        }

        // This is the last measure the children get in a pass, now with both row and column edges
        // final.
        applyComputedMeasuresToChildren(mVisibleChildren);
        return heightSize;
    }

    /**
     * Measures each child to the rectangle its gravity gives it inside its cell, using the current
     * row and column edges.
     */
    private void applyComputedMeasuresToChildren(List<View> visibleChildren) {
        mAvailableRect.setEmpty();
        mResultRect.setEmpty();

        for (View c : visibleChildren) {
            LayoutParams lp = (LayoutParams) c.getLayoutParams();

            // Cell edges come from the cumulative arrays exactly as in onLayout.
            mAvailableRect.left = lp.column > 0 ? mColumns[lp.column - 1] : 0;
            mAvailableRect.top = lp.row > 0 ? mRows[lp.row - 1] : 0;
            mAvailableRect.right = mColumns[lp.column + lp.columnSpan - 1];
            mAvailableRect.bottom = mRows[lp.row + lp.rowSpan - 1];

            // TODO : take into account child's margins
            Gravity.apply(lp.gravity, lp.measuredWidth, lp.measuredHeight, mAvailableRect, mResultRect);

            // Views that can both shrink and grow but are not stretchable get an AT_MOST height, others EXACTLY
            int shrinkAndGrow = LayoutParams.DESIRED_SIZE_CAN_SHRINK | LayoutParams.DESIRED_SIZE_CAN_GROW;
            // Height flags of CAN_SHRINK | CAN_GROW (3) without IS_STRETCHABLE give AT_MOST, so
            // the child may be shorter than its rectangle; flags 3 | 16 give EXACTLY.
            boolean wrapVertical = ((lp.heightFlags & shrinkAndGrow) == shrinkAndGrow) &&
                    (lp.heightFlags & LayoutParams.IS_STRETCHABLE) != LayoutParams.IS_STRETCHABLE;
            int heightMode = wrapVertical ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
            // The width is always EXACTLY; it is the full cell width only for gravities that fill
            // horizontally, otherwise lp.measuredWidth.
            int widthSize = MeasureSpec.makeMeasureSpec(mResultRect.width(), MeasureSpec.EXACTLY);
            int heightSize = MeasureSpec.makeMeasureSpec(mResultRect.height(), heightMode);
            if (DEBUG) {
                log(c.getClass().getSimpleName(), " w(", mResultRect.width(), ") h(", mResultRect.height(), ")");
            }
            c.measure(widthSize, heightSize);
        }
    }

    /**
     * Return true if the specified view is the latest visible view in a row (right side)
     */
    private boolean isRowLatestView(final View uut) {
        LayoutParams lp = (LayoutParams) uut.getLayoutParams();
        final int uutRow = lp.row;
        final int uutCol = lp.column;

        // Only children in mVisibleChildren are checked; a child that starts in an earlier row and
        // spans into this one is not counted.
        for (View c : mVisibleChildren) {
            lp = (LayoutParams) c.getLayoutParams();
            if (lp.row == uutRow && lp.column > uutCol) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return true if the specified view is the latest visible view in a column (bottom side)
     */
    private boolean isColumnLatestView(final View uut) {
        LayoutParams lp = (LayoutParams) uut.getLayoutParams();
        final int uutRow = lp.row;
        final int uutCol = lp.column;

        // Only children that start in the same column are checked; a child spanning into this
        // column from an earlier one is not counted.
        for (View c : mVisibleChildren) {
            lp = (LayoutParams) c.getLayoutParams();
            if (lp.column == uutCol && lp.row > uutRow) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums length entries from start; start + length must not exceed the array length.
     */
    private int arraySum(int[] array, int start, int length) {
        int x = 0;
        for (int i = start; i < start + length; i++) {
            x += array[i];
        }
        return x;
    }

    /**
     * Adds only the entries whose mask entry is true; the mask must be at least as long as the
     * array.
     */
    private int arraySum(int[] array, boolean[] mask) {
        int x = 0;
        for (int i = 0; i < array.length; i++) {
            if (mask[i]) {
                x += array[i];
            }
        }
        return x;
    }

    /**
     * Dispatch the specified amount of pixels equally in the specified span array.
     *
     * @param layoutSpan the span (row or column) to layout
     * @param spanIndex  the start index of this span
     * @param spanWidth  the count of spans, used to determine the equal dispatching size
     * @param amount     the initial amount of pixels
     */
    private void dispatchAmountEqually(int[] layoutSpan, int spanIndex, int spanWidth, int amount) {
        int amountToLayout = amount;
        int columnsToFill = spanWidth;
        for (int i = 0; i < spanWidth; i++) {
            // The divisor shrinks each step, so rounding remainders land on later cells and the
            // total stays exact; 10 over 3 cells adds 3, 3 and 4.
            int amountPerRow = amountToLayout / columnsToFill--;
            layoutSpan[spanIndex + i] += amountPerRow;
            amountToLayout -= amountPerRow;
        }
    }

    /**
     * Dispatch the specified amount of pixels proportional in the specified span array.
     *
     * @param layoutSpan the span (row or column) to layout
     * @param flexible   the mask of span flexibility (true means flexible, false means fixed)
     * @param amount     the initial amount of pixels
     */
    private void dispatchAmountProportionally(int[] layoutSpan, boolean[] flexible, int[] minimumSpan, int amount) {
        // Each flexible entry receives a share proportional to its current size; minimumSpan only
        // feeds wellDone, which decides whether another pass runs.
        int amountToLayout = amount;
        int totalSpansValueFlexible = 0;
        boolean wellDone = true;

        while (true) {
            // The loop stops once the whole amount is placed or when the last pass left no
            // flexible entry above its minimum.
            if (amountToLayout == 0 || !wellDone) {
                break;
            }

            totalSpansValueFlexible = 0;
            wellDone = false;

            for (int i = 0; i < layoutSpan.length; i++) {
                if (flexible[i]) {
                    totalSpansValueFlexible += layoutSpan[i];
                }
            }

            // When every flexible entry is 0, each is set to 1 and the amount is reduced by 1 per
            // entry, so the proportional split has something to scale.
            if (totalSpansValueFlexible == 0) {
                for (int i = 0; i < layoutSpan.length; i++) {
                    if (flexible[i]) {
                        layoutSpan[i] = 1;
                        amountToLayout--;
                        totalSpansValueFlexible++;
                    }
                }
            }

            int valueUnit;
            for (int i = 0; i < layoutSpan.length; i++) {
                if (flexible[i] && totalSpansValueFlexible > 0) {
                    // The running total drops by each entry as it is served, so the last flexible
                    // entry takes all that remains; flexible sizes [100, 50] with 90 to place get
                    // 60 and 30, giving [160, 80].
                    valueUnit = Math.round((layoutSpan[i] * ((float) amountToLayout / totalSpansValueFlexible)));
                    totalSpansValueFlexible -= layoutSpan[i];
                    amountToLayout -= valueUnit;
                    layoutSpan[i] += valueUnit;
                    wellDone |= layoutSpan[i] > minimumSpan[i];
                }
            }
        }
    }

    /**
     * Return true if one of the parent is a scrollview
     */
    private boolean hasScrollableParent() {
        // Walks up the parents and returns true on the first ScrollView; reaching a
        // FormController.VerticalScrollView or HorizontalScrollView, or running out of parents,
        // returns false.
        ViewParent parent = this.getParent();
        while (parent != null && (!(parent instanceof FormController.VerticalScrollView))
                && !(parent instanceof FormController.HorizontalScrollView)) {
            if (parent instanceof ScrollView) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    /**
     * Concatenates the arguments and prefixes the node type name and id ref so lines from
     * different grids can be told apart.
     */
    private void log(Object... args) {
        StringBuilder message = new StringBuilder();
        for (Object s : args) {
            message.append(s);
        }
        Log.d("[CLIENT][WIDGET] GENERO_GRID_LAYOUT - TYPE=", getNodeType().getDvmName(), " IDREF=", getNodeIdRef(), " - ", message.toString());
    }

    /**
     * Formats an int array as prefix followed by [a, b, c] and logs it.
     */
    private void logArray(String prefix, int[] array) {
        StringBuilder logString = new StringBuilder();
        logString.append(prefix);
        logString.append('[');
        for (int a = 0; a < array.length; a++) {
            if (a != 0) {
                logString.append(", ");
            }
            logString.append(array[a]);
        }
        logString.append(']');
        log(logString.toString());
    }

    /**
     * Same format as the int version, for flexibility masks.
     */
    private void logArray(String prefix, boolean[] array) {
        StringBuilder logString = new StringBuilder();
        logString.append(prefix);
        logString.append('[');
        for (int a = 0; a < array.length; a++) {
            if (a != 0) {
                logString.append(", ");
            }
            logString.append(array[a]);
        }
        logString.append(']');
        log(logString.toString());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives children inflated from XML this grid's LayoutParams; their row, column and spans
        // start at their field defaults.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copies only the base width and height, so converted children start at row 0, column 0
        // with spans of 1.
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Makes addView convert foreign params through generateLayoutParams, which keeps the
        // LayoutParams casts in measure and layout from failing.
        return p instanceof LayoutParams;
    }

    /**
     * Draws only when this instance was created with DEBUG on and toggleDebugGrid has created the
     * paints.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (DEBUG_ITEMS_BG_PAINT != null && DEBUG_ITEMS_PAINT != null) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int top = child.getTop();
                int bottom = child.getBottom();
                int right = child.getRight();

                canvas.drawRect(left, top, right, bottom, DEBUG_ITEMS_BG_PAINT);
                int debugMargin = 5;
                // Each child gets a translucent fill and an outline inset by 5 pixels, one pixel
                // more on an edge that touches 0.
                canvas.drawRect(left == 0 ? left + debugMargin + 1 : left + debugMargin, top == 0 ? top + debugMargin + 1 : top + debugMargin, right - debugMargin, bottom - debugMargin, DEBUG_ITEMS_PAINT);
            }
        }

        if (DEBUG_GRID_PAINT != null && mColumns != null && mRows != null) {
            int width = getWidth();
            int height = getHeight();

            canvas.drawLine(0, 0, 0, height, DEBUG_GRID_PAINT);
            for (int column : mColumns) {
                // Grid lines sit one pixel inside each cumulative edge so the last line stays
                // within the view.
                canvas.drawLine(column - 1, 0, column - 1, height, DEBUG_GRID_PAINT);
            }
            canvas.drawLine(0, 0, width, 0, DEBUG_GRID_PAINT);
            for (int row : mRows) {
                int nextY = row - 1;
                canvas.drawLine(0, nextY, width, nextY, DEBUG_GRID_PAINT);
            }
        }
    }

    public void setOnInterceptTouchEventListener(View.OnTouchListener listener) {
        this.mOnTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The listener sees each event that passes through interception, but its result is ignored
        // and false is returned so children still receive the event.
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(this, event);
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Turns logging off and drops the paints, which stops the overlay on the next draw.
     */
    public static void disableDebugGrid() {
        DEBUG = false;
        if (DEBUG_GRID_PAINT != null) {
            DEBUG_GRID_PAINT = null;
            DEBUG_ITEMS_PAINT = null;
            DEBUG_ITEMS_BG_PAINT = null;
        }
    }

    /**
     * Flips DEBUG and returns true only when it creates the paints; when they already exist it
     * turns everything off, so successive calls alternate on and off.
     */
    public static boolean toggleDebugGrid() {
        DEBUG = !DEBUG;
        if (DEBUG_GRID_PAINT == null) {
            DEBUG_GRID_PAINT = new Paint();
            DEBUG_GRID_PAINT.setColor(Color.BLUE);
            DEBUG_ITEMS_PAINT = new Paint();
            DEBUG_ITEMS_PAINT.setStyle(Paint.Style.STROKE);
            DEBUG_ITEMS_PAINT.setStrokeWidth(5);
            DEBUG_ITEMS_PAINT.setColor(Color.GREEN);
            DEBUG_ITEMS_BG_PAINT = new Paint();
            DEBUG_ITEMS_BG_PAINT.setStyle(Paint.Style.FILL);
            DEBUG_ITEMS_BG_PAINT.setColor(Color.argb(64, 0, 255, 0));
            return true;
        } else {
            disableDebugGrid();
            return false;
        }
    }

    /**
     * Holds a child's cell position and spans, its width and height policy flags, and the sizes
     * computed for it on each measure.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Marks a size that has not been computed yet.
         */
        private static final int INVALID_SIZE = -1;
        /**
         * Bit flags that combine: the four size bits are read by applySizePolicy, IS_STRETCHABLE
         * and IS_SPACER pick flexible columns and rows, and WANT_STRETCH_TO_END changes what
         * counts toward minimal sizes.
         */
        public static final int DESIRED_SIZE_CAN_SHRINK = 1;
        public static final int DESIRED_SIZE_CAN_GROW = 2;
        public static final int DESIRED_SIZE_KEEP_INITIAL = 4;
        public static final int DESIRED_SIZE_FIXED = 8;
        public static final int IS_STRETCHABLE = 16;
        public static final int IS_SPACER = 32;
        public static final int WANT_STRETCH_TO_END = 256;

        /**
         * Its result becomes the maximum in applySizePolicy; without a callback the maximum is 0.
         */
        public interface SizeCallback {
            int computeFixedBounds(View v);
        }

        public int widthFlags = 0;
        public int heightFlags = 0;
        public int row = 0;
        public int column = 0;
        public int rowSpan = 1;
        public int columnSpan = 1;
        /**
         * Floor for the desired size and for the per-column and per-row minimums built while
         * measuring.
         */
        public int minimumWidth = 0;
        public int minimumHeight = 0;
        public int gravity = 0;
        public AbstractNode.NodeType nodeType = null;
        public SizeAttribute widthSize = null;
        public SizeAttribute heightSize = null;
        public SizeCallback fixedWidthCallback;
        public SizeCallback fixedHeightCallback;

        /**
         * Set from each measured size until the grid's initial-measures flag is set, and kept
         * afterwards for the KEEP_INITIAL policy.
         */
        private int initialWidth = INVALID_SIZE;
        private int initialHeight = INVALID_SIZE;
        private int desiredWidth = INVALID_SIZE;
        private int desiredHeight = INVALID_SIZE;
        private int measuredWidth = INVALID_SIZE;
        private int measuredHeight = INVALID_SIZE;
        /**
         * Set the first time computeHeightSize runs and not overwritten after that.
         */
        private int firstDesiredHeight = INVALID_SIZE;

        public LayoutParams() {
            // Default params place the child at row 0, column 0 with spans of 1.
            super(MATCH_PARENT, WRAP_CONTENT);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
        }

        boolean isWidthStretchable() {
            return (widthFlags & IS_STRETCHABLE) != 0;
        }

        boolean isHeightStretchable() {
            return (heightFlags & IS_STRETCHABLE) != 0;
        }

        boolean isWidthSpacer() {
            return (widthFlags & IS_SPACER) != 0;
        }

        boolean isHeightSpacer() {
            return (heightFlags & IS_SPACER) != 0;
        }

        boolean wantStretchToEndOnWidth() {
            return (widthFlags & WANT_STRETCH_TO_END) != 0;
        }

        boolean wantStretchToEndOnHeight() {
            return (heightFlags & WANT_STRETCH_TO_END) != 0;
        }

        /**
         * Maps policy flags to a desired size: CAN_SHRINK and CAN_GROW together give the measured
         * size; otherwise the first bit present among CAN_SHRINK, CAN_GROW, FIXED and KEEP_INITIAL
         * decides.
         */
        private int applySizePolicy(int flags, int initial, int measured, int maximum) {
            //If flags don't have both CAN_SHRINK and CAN_GROW policies
            if ((flags & (DESIRED_SIZE_CAN_SHRINK | DESIRED_SIZE_CAN_GROW)) != (DESIRED_SIZE_CAN_SHRINK | DESIRED_SIZE_CAN_GROW)) {
                //If flags have CAN_SHRINK policy
                if ((flags & DESIRED_SIZE_CAN_SHRINK) != 0) {
                    // Shrink only: the measured size capped by the callback bound; measured 120
                    // with bound 90 gives 90, and with no callback the bound 0 gives 0.
                    return Math.min(maximum, measured);
                }
                //If flags have CAN_GROW policy
                if ((flags & DESIRED_SIZE_CAN_GROW) != 0) {
                    return measured;
                }
                //If flags have FIXED policy
                if ((flags & DESIRED_SIZE_FIXED) != 0) {
                    return maximum;
                }
                //If flags have KEEP_INITIAL policy
                if ((flags & DESIRED_SIZE_KEEP_INITIAL) != 0) {
                    return initial;
                }
                // With no policy bits the result is 0, which the caller raises to the minimum
                // size.
                return 0;
            } else {
                return measured;
            }
        }

        /**
         * Called right after the unconstrained first measure, so measuredWidth is the child's
         * natural width.
         */
        private void computeWidthSize(GeneroGridLayout layout, View c) {
            measuredWidth = c.getMeasuredWidth();
            if (!layout.isInitialMeasuresDone()) {
                initialWidth = measuredWidth;
            }
            int maximum = 0;
            if (fixedWidthCallback != null) {
                maximum = fixedWidthCallback.computeFixedBounds(c);
            }
            desiredWidth = applySizePolicy(widthFlags, initialWidth, measuredWidth, maximum);
            // The desired width never falls below minimumWidth.
            desiredWidth = Math.max(desiredWidth, minimumWidth);

            if (DEBUG) {
                layout.log(String.format(Locale.US, "%s, p(%d+%d) g(%d) m(%d) d(%d) i(%d) wf=%d",
                        c.getClass().getName(),
                        column, columnSpan, maximum, c.getMeasuredWidth(), desiredWidth, initialWidth, widthFlags));
            }
        }

        /**
         * Called after the measure with exact width, so measuredHeight reflects the final column
         * width.
         */
        private void computeHeightSize(GeneroGridLayout layout, View c) {
            measuredHeight = c.getMeasuredHeight();
            if (!layout.isInitialMeasuresDone()) {
                initialHeight = measuredHeight;
            }
            int maximum = 0;
            if (fixedHeightCallback != null) {
                maximum = fixedHeightCallback.computeFixedBounds(c);
            }
            desiredHeight = applySizePolicy(heightFlags, initialHeight, measuredHeight, maximum);
            // The desired height never falls below minimumHeight.
            desiredHeight = Math.max(desiredHeight, minimumHeight);

            //We collect the first desired height
            if (firstDesiredHeight == INVALID_SIZE) {
                firstDesiredHeight = desiredHeight;
            }

            if (DEBUG) {
                layout.log(String.format(Locale.US, "%s, p(%d+%d) g(%d) m(%d) d(%d) i(%d) hf=%d",
                        c.getClass().getName(),
                        row, rowSpan, maximum, c.getMeasuredHeight(), desiredHeight, initialHeight, heightFlags));
            }
        }
    }

    /**
     * Orders by ascending column span so narrow children size their columns before wider spans are
     * spread over them.
     */
    private final static Comparator<View> COLUMN_SPAN_COMPARATOR = new Comparator<View>() {
        @Override
        public int compare(View o1, View o2) {
            LayoutParams lp1 = (LayoutParams) o1.getLayoutParams();
            LayoutParams lp2 = (LayoutParams) o2.getLayoutParams();
            return lp1.columnSpan - lp2.columnSpan;
        }
    };

    /**
     * Orders by ascending row span, for the same narrow-first spreading of heights.
     */
    private final static Comparator<View> ROW_SPAN_COMPARATOR = new Comparator<View>() {
        @Override
        public int compare(View o1, View o2) {
            LayoutParams lp1 = (LayoutParams) o1.getLayoutParams();
            LayoutParams lp2 = (LayoutParams) o2.getLayoutParams();
            return lp1.rowSpan - lp2.rowSpan;
        }
    };

    /**
     * Orders by starting column, ascending.
     */
    private final static Comparator<View> COLUMN_COMPARATOR = new Comparator<View>() {
        @Override
        public int compare(View o1, View o2) {
            LayoutParams lp1 = (LayoutParams) o1.getLayoutParams();
            LayoutParams lp2 = (LayoutParams) o2.getLayoutParams();
            return lp1.column - lp2.column;
        }
    };
}
