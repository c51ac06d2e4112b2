/*
 * Lays out child views on a GeneroGridLayout whose column and row counts come from the
 * constructor, placing each child at its node's grid position shifted by the dx/dy offsets passed
 * to addView. For each child it builds LayoutParams from the node's AUI attributes and attaches
 * two callbacks that give the child's fixed pixel size. The callbacks get that size by measuring
 * sample text in the child controller's reference text view, or by converting a pixel size. A view
 * whose span would pass the grid's edge is logged and never added. onRemoved detaches the grid and
 * sets the field to null.
 */
package com.torberex.gma.client.controllers;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractGridLayoutableNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.SizeAttribute;
import com.torberex.gma.client.widgets.GeneroGridLayout;
import com.torberex.gma.core.android.Log;

public abstract class AbstractGeneroGridController extends AbstractLayoutableController {

  private GeneroGridLayout mGeneroGridLayout;

  AbstractGeneroGridController(final AbstractNode node, int numCols, int numRows) {
    super(node);

    Log.v("public AbstractGeneroGridController(node='", node, "', width='", numCols, "', height='", numRows, "')");

    // The grid is built for this node and given its full size before any child can be added,
    // because addView checks each placement against these counts.
    mGeneroGridLayout = new GeneroGridLayout(getActivity(), node);
    mGeneroGridLayout.setSize(numCols, numRows);

    // Both style attributes are optional: the empty-column width and empty-row height are set only
    // when the style string is present, and SizeAttribute turns that string into the numeric value
    // the grid receives.
    String emptyColumnWidthStyle = node.getStyleAttributeString("emptyColWidth");
    if (emptyColumnWidthStyle !=  null) {
      mGeneroGridLayout.setEmptyColumnSize(new SizeAttribute(emptyColumnWidthStyle).getValue());
    }

    String emptyRowHeightStyle = node.getStyleAttributeString("emptyRowHeight");
    if (emptyRowHeightStyle !=  null) {
      mGeneroGridLayout.setEmptyRowSize(new SizeAttribute(emptyRowHeightStyle).getValue());
    }
  }

  @Override
  abstract public AbstractNode getNode();

  GeneroGridLayout getGridLayout() {
    return mGeneroGridLayout;
  }

  @Override
  public void removeView(AbstractNode node, View widget) {
    Log.v("public void removeView(node='", node, "', widget='", widget, "')");

    mGeneroGridLayout.removeView(widget);
  }

  @Override
  public void addView(final AbstractNode child, final AbstractController childController, final View view, int dx, int dy) {
    Log.v("public void addView(child='", child, "', childController='", childController, "', view='", view, "', xOffset='", dx, "', yOffset='", dy, "')");

    // The node and the controller must both be grid-capable; if either is not, a RuntimeException
    // aborts the add before anything is placed.
    if (!(child instanceof AbstractGridLayoutableNode && childController instanceof AbstractLayoutableController)) {
      throw new RuntimeException("Grid layout cannot handle node that doesn't extends " + AbstractLayoutableController.class.getName() + ". (" + child.getClass().getName() + ")");
    }

    final AbstractGridLayoutableNode gridLayoutableNode = (AbstractGridLayoutableNode) child;
    final AbstractLayoutableController layoutableController = (AbstractLayoutableController) childController;

    // A minimum of zero or less from the node falls back to Application.BASE_WIDTH or BASE_HEIGHT.
    int minimumWidth = gridLayoutableNode.getGridMinimumWidth() > 0 ? gridLayoutableNode.getGridMinimumWidth() : Application.BASE_WIDTH;
    int minimumHeight = gridLayoutableNode.getGridMinimumHeight() > 0 ? gridLayoutableNode.getGridMinimumHeight() : Application.BASE_HEIGHT;

    final GeneroGridLayout.LayoutParams layoutParams = new GeneroGridLayout.LayoutParams();
    // An explicit AUI width or height wins; otherwise the grid span is used as a count of
    // characters, so a grid width of 10 becomes a 10-character size.
    layoutParams.widthSize = gridLayoutableNode.hasAuiWidth() ? gridLayoutableNode.getAuiWidth() : new SizeAttribute(gridLayoutableNode.getAuiGridWidth(), SizeAttribute.Unit.CHARACTER);
    layoutParams.heightSize = gridLayoutableNode.hasAuiHeight() ? gridLayoutableNode.getAuiHeight() : new SizeAttribute(gridLayoutableNode.getAuiGridHeight(), SizeAttribute.Unit.CHARACTER);
    // The callbacks capture layoutParams and read it only when they are invoked, so they see the
    // span values set further down. The child's grid margin is added on top of the fixed size.
    layoutParams.fixedWidthCallback = new GeneroGridLayout.LayoutParams.SizeCallback() {
      @Override
      public int computeFixedBounds(View view) {
        Log.v("public int computeFixedBounds(view='", view, "')");
        return computeFixedWidth(layoutableController, layoutParams) + layoutableController.getGridMarginWidth();
      }
    };
    layoutParams.fixedHeightCallback = new GeneroGridLayout.LayoutParams.SizeCallback() {
      @Override
      public int computeFixedBounds(View view) {
        Log.v("public int computeFixedBounds(view='", view, "')");
        return computeFixedHeight(layoutableController, layoutParams) + layoutableController.getGridMarginHeight();
      }
    };

    // rowSpan is forced to at least 1, so a node with a grid height of 0 still takes one row;
    // columnSpan is taken as given.
    layoutParams.column = gridLayoutableNode.getAuiPosX() + dx;
    layoutParams.columnSpan = gridLayoutableNode.getAuiGridWidth();
    layoutParams.row = gridLayoutableNode.getAuiPosY() + dy;
    layoutParams.rowSpan = Math.max(1, gridLayoutableNode.getAuiGridHeight());
    layoutParams.widthFlags = gridLayoutableNode.getGridWidthLayoutFlags();
    layoutParams.heightFlags = gridLayoutableNode.getGridHeightLayoutFlags();
    layoutParams.minimumWidth = minimumWidth;
    layoutParams.minimumHeight = minimumHeight;
    layoutParams.nodeType = gridLayoutableNode.getType();
    layoutParams.gravity = AbstractNode.getGravityFromDvmValue(gridLayoutableNode.getStyleAttributeString("gravity"));

    // The whole span must fit. In a 20-column grid, column 15 with span 6 ends at 21 > 20, so the
    // view is only logged and never added.
    if (layoutParams.row + layoutParams.rowSpan <= mGeneroGridLayout.getRowsCount() && layoutParams.column + layoutParams.columnSpan <= mGeneroGridLayout.getColumnsCount()) {
      mGeneroGridLayout.addView(view, layoutParams);
    } else {
      Log.e("[CLIENT][CONTROLLER] Cannot place an element outside (", layoutParams.column + layoutParams.columnSpan, ", ", layoutParams.row + layoutParams.rowSpan, ") the grid (", mGeneroGridLayout.getColumnsCount(), ", ", mGeneroGridLayout.getRowsCount(), ")");
    }
  }

  @Override
  public void onRemoved() {
    Log.v("public void onRemoved()");

    removeViewFromParent(getNode(), mGeneroGridLayout);
    mGeneroGridLayout = null;
  }


  /**
   * Calculate fixedWidth according to the Grid layout algorithm.
   */
  static int computeFixedWidth(AbstractLayoutableController layoutableController, GeneroGridLayout.LayoutParams params) {
    // COLUMN and CHARACTER sizes measure that many characters and add the controller's extra
    // width. A PIXEL size is read as dip and converted with the display metrics, with no extra
    // width: 100 at density 2 gives 200. Any other unit, or no size at all, measures columnSpan
    // characters.
    final Context activity = layoutableController.getActivity();

    if (params.widthSize != null) {
      switch (params.widthSize.getUnit()) {
        case COLUMN:
        case CHARACTER:
          return measureFixedWidth(layoutableController, params.widthSize.getValue())
                  + layoutableController.getGridExtraWidth();

        case PIXEL:
          return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, params.widthSize.getValue(), activity.getResources().getDisplayMetrics());

        default:
          return measureFixedWidth(layoutableController, params.columnSpan)
                  + layoutableController.getGridExtraWidth();
      }
    } else {
      return measureFixedWidth(layoutableController, params.columnSpan)
              + layoutableController.getGridExtraWidth();
    }
  }

  /**
   * Calculate fixedHeight according to the Grid layout algorithm.
   */
  static int computeFixedHeight(AbstractLayoutableController layoutableController, GeneroGridLayout.LayoutParams params) {
    // Mirrors the width rules, except that CHARACTER and LINE count lines here. A COLUMN unit
    // falls to the default and measures rowSpan lines.
    final Context activity = layoutableController.getActivity();
    if (params.heightSize != null) {
      switch (params.heightSize.getUnit()) {
        case CHARACTER:
        case LINE:
          return measureFixedHeight(layoutableController, params.heightSize.getValue())
                  + layoutableController.getGridExtraHeight();

        case PIXEL:
          return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, params.heightSize.getValue(), activity.getResources().getDisplayMetrics());

        default:
          return measureFixedHeight(layoutableController, params.rowSpan)
                  + layoutableController.getGridExtraHeight();
      }
    } else {
      return measureFixedHeight(layoutableController, params.rowSpan)
              + layoutableController.getGridExtraHeight();
    }
  }

  /**
   * This function measure the expected width in the grid.
   */
  private static int measureFixedWidth(AbstractLayoutableController layoutableController, int widthSize) {
    Log.v("private int measureFixedWidth(layoutableController='", layoutableController, "', widthSize='", widthSize, "')");

    // The reference text view belongs to the controller and is reused, so each call overwrites its
    // text. measure(0, 0) passes MeasureSpec UNSPECIFIED, so the result is the text's natural
    // width.
    final TextView widthTestTextView = layoutableController.getReferenceTextView();
    widthTestTextView.setText(computeWidthCharacters(widthSize));
    widthTestTextView.measure(0, 0);

    return widthTestTextView.getMeasuredWidth();
  }

  /**
   * This function measure the expected height in the grid.
   */
  private static int measureFixedHeight(AbstractLayoutableController layoutableController, int heightSize) {
    Log.v("private int measureFixedHeight(layoutableController='", layoutableController, "', heightSize='", heightSize, "')");

    // Multi-line text measured this way gives the height of that many lines in the view's current
    // font.
    final TextView heightTestTextView = layoutableController.getReferenceTextView();
    heightTestTextView.setText(computeHeightCharacters(heightSize));
    heightTestTextView.measure(0, 0);

    return heightTestTextView.getMeasuredHeight();
  }

  /**
   * Joins size "M" lines with newlines, so size 3 gives "M\nM\nM"; a size of 0 or less gives an
   * empty string.
   */
  private static String computeHeightCharacters(int size) {
    Log.v("private String computeHeightCharacters(size='", size, "')");

    StringBuilder builder = new StringBuilder();
    for (int i = 1; i <= size; i++) {
      if (i == size) {
        builder.append("M");
      } else {
        builder.append("M\n");
      }
    }

    return builder.toString();
  }

  /**
   * Uses a wide "M" for the first six characters and "O" for the rest, so size 8 gives "MMMMMMOO".
   * A size of 6 or less gives all "M", and 0 gives an empty string.
   */
  private static String computeWidthCharacters(int size) {
    Log.v("private String computeWidthCharacters(size='", size, "')");

    StringBuilder builder = new StringBuilder();
    if (size > 6) {
      for (int i = 1; i <= 6; ++i) {
        builder.append("M");
      }

      for (int j = 1; j <= size - 6; ++j) {
        builder.append("O");
      }
    } else {
      for (int i = 1; i <= size; i++) {
        builder.append("M");
      }
    }

    return builder.toString();
  }

}
