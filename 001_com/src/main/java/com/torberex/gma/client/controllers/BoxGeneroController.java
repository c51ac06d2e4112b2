/*
 * Lays out a box node's children in a single-row or single-column GeneroGridLayout, chosen by the
 * box orientation, and keeps them in the order of their index within the box even when they are
 * added out of order. addView places a child at once only if its index is not ahead of
 * mCurrentIndex, and then places any buffered successors from mPendingChildren; children that
 * arrive early wait there. _addView turns each child into grid layout params for the cell given by
 * mNextElementPosition. Style and hidden changes recolour the background of the same grid layout,
 * which is also the view handed to the parent in the constructor.
 */
package com.torberex.gma.client.controllers;

import android.util.SparseArray;
import android.view.View;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractGridLayoutableNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.BoxNode;
import com.torberex.gma.client.model.SpacerItemNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.widgets.GeneroGridLayout;
import com.torberex.gma.core.android.Log;

public class BoxGeneroController extends AbstractLayoutableController {

	private BoxNode mBoxNode;
	private GeneroGridLayout mLayout;
	/**
	 * Cell along the box axis that the next placed child takes; every placed child advances it by
	 * one, so the cell follows placement order rather than the child's own index.
	 */
	private int mNextElementPosition = 0;
	/**
	 * First child index not yet placed; a child with a larger index is buffered instead of placed.
	 */
	private int mCurrentIndex = 0;

	/**
	 * Holds a child that arrived before a lower-index sibling, keeping the arguments of its
	 * addView call until it can be placed.
	 */
	private class PendingChild {

		public final AbstractNode mNode;
		public final AbstractController mController;
		public final View mView;
		/**
		 * mXOffset and mYOffset carry the width and height passed to addView and are handed back
		 * unchanged to _addView.
		 */
		public final int mXOffset;
		public final int mYOffset;

		public PendingChild(AbstractNode node, AbstractController controller, View view, int xOffset, int yOffset) {
			Log.v("public PendingChild(node='", node, "', controller='", controller, "', view='", view, "', xOffset='", xOffset, "', yOffset='", yOffset, "')");

			mNode = node;
			mController = controller;
			mView = view;
			mXOffset = xOffset;
			mYOffset = yOffset;
		}
	}

	/**
	 * Buffered early children keyed by their index in the box; addView removes each entry before
	 * placing it.
	 */
	private SparseArray<PendingChild> mPendingChildren = new SparseArray<PendingChild>();

	public BoxGeneroController(BoxNode boxNode) {
		super(boxNode);
		Log.v("public BoxGeneroController(boxNode='", boxNode, "')");

		mBoxNode = boxNode;

		mLayout = new GeneroGridLayout(getActivity(), mBoxNode);

		// The grid gets one more cell along the box axis than the box has children; a horizontal
		// box with 3 children becomes 4 columns by 1 row.
		int numberOfElements = mBoxNode.getChildCount()+1;
		if(mBoxNode.getOrientation() == AbstractNode.Orientation.HORIZONTAL) {
			mLayout.setSize(numberOfElements, 1);
		} else {
			mLayout.setSize(1, numberOfElements);
		}

		// The grid layout itself is the view registered with the parent, the same one getView
		// returns.
		addViewToParent(mBoxNode, this, mLayout);
	}

	@Override
	public void onUpdateStyles(final AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");

		super.onUpdateStyles(stylePseudoSelectors);

		// Only the background style is applied: an OK status sets the colour on the grid layout,
		// and any other status restores its background from the given source.
		getStylesManager().apply(new OnStyleChangedListener() {

			@Override public void onBackgroundColorChanged(StylesManager.Status status, int backgroundColor, StyleHelper.From from) {
				Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", backgroundColor, "')");

				if (status == StylesManager.Status.OK) {
					StyleHelper.applyBackgroundColor(mLayout, backgroundColor, from);
				} else {
					StyleHelper.restoreBackgroundColor(mLayout, from);
                }
			}

		}, mBoxNode, mLayout, StylesManager.Style.BACKGROUND);
	}

	@Override
	public final View getView() {
		return mLayout;
	}

	@Override
	public int getGridExtraWidth() {
		return 0;
	}

	@Override
	public int getGridExtraHeight() {
		return 0;
	}

	@Override
	public void onSetAttribute(AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

		switch (attributeType) {
		case HIDDEN:
			// Any hidden value other than VISIBLE collapses the layout with GONE so it takes no
			// space; styles are reapplied afterwards in both cases.
			if (mBoxNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE) {
                mLayout.setVisibility(View.GONE);
            } else {
                mLayout.setVisibility(View.VISIBLE);
            }
			onUpdateStyles();
			break;
		case STYLE:
			onUpdateStyles();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRemoved() {
		Log.v("public void onRemoved()");
		removeViewFromParent(mBoxNode, mLayout);
	}

	@Override
	public void removeView(AbstractNode node, View widget) {
		Log.v("public void removeView(node='", node, "', widget='", widget, "')");
		mLayout.removeView(widget);
	}

	@Override
	public void addView(AbstractNode child, AbstractController childController, View view, int viewWidth, int viewHeight) {
		Log.v("public void addView(child='", child, "', childController='", childController, "', view='", view, "')");

		// Example: with mCurrentIndex at 1, children arriving with indexes 2 then 1 put 2 in the
		// buffer; 1 is placed, the loop finds 2 and places it, finds nothing at 3 and leaves
		// mCurrentIndex at 3.
		final int childIndex = child.getIndexFrom(mBoxNode);
		// Only indexes strictly above mCurrentIndex wait; an index at or below it, including a
		// repeated one, is placed at once in the next free cell.
		if (childIndex > mCurrentIndex) {
			mPendingChildren.put(childIndex, new PendingChild(child, childController, view, viewWidth, viewHeight));
		} else {
			_addView(child, childController, view, viewWidth, viewHeight);

			// manage pending
			int index = childIndex+1;
			// Places consecutive buffered indexes after the one just placed and stops at the first
			// gap; each entry is removed before it is placed, so it is never placed twice.
			PendingChild pop = mPendingChildren.get(index);
			while(pop != null) {
				mPendingChildren.remove(index);
				index++;
				_addView(pop.mNode, pop.mController, pop.mView, pop.mXOffset, pop.mYOffset);
				pop = mPendingChildren.get(index);
			}

			// index is now the first index after the placed run, and it becomes the next index
			// allowed through.
			mCurrentIndex = index;
		}
	}

	private void _addView(AbstractNode child, AbstractController childController, View view, int viewWidth, int viewHeight) {
		Log.v("private void _addView(child='", child, "', childController='", childController, "', view='", view, "', xOffset='", viewWidth, "', yOffset='", viewHeight, "')");

		// Layoutable children get a full set of grid params, and spacers get only position and
		// size flags; any other node type is rejected.
		if(child instanceof AbstractGridLayoutableNode && childController instanceof AbstractLayoutableController) {
			AbstractGridLayoutableNode layoutableNode = (AbstractGridLayoutableNode) child;
			final AbstractLayoutableController layoutableController = (AbstractLayoutableController)childController;

			// Set minimum size
			int minimumWidth = Application.BASE_WIDTH;
			int minimumHeight = Application.BASE_HEIGHT;
			// A grid minimum of zero or less falls back to the application base width or height.
			if(layoutableNode.getGridMinimumWidth() > 0) {
				minimumWidth = layoutableNode.getGridMinimumWidth();
			}
			if(layoutableNode.getGridMinimumHeight() > 0) {
				minimumHeight = layoutableNode.getGridMinimumHeight();
			}

			final GeneroGridLayout.LayoutParams layoutParams = new GeneroGridLayout.LayoutParams();

			layoutParams.widthSize = layoutableNode.getWidth();
			layoutParams.heightSize = layoutableNode.getHeight();

			// These callbacks compute the child's fixed width and height each time they run rather
			// than at add time, and each adds the child controller's grid margin.
			layoutParams.fixedWidthCallback = new GeneroGridLayout.LayoutParams.SizeCallback() {

				@Override public int computeFixedBounds(View v) {
					Log.v("public int computeFixedBounds(view='", v, "')");
					// view : The view which was measured
					return AbstractGeneroGridController.computeFixedWidth(layoutableController, layoutParams) + layoutableController.getGridMarginWidth();
				}
			};
			layoutParams.fixedHeightCallback = new GeneroGridLayout.LayoutParams.SizeCallback() {

				@Override public int computeFixedBounds(View v) {
					Log.v("public int computeFixedBounds(view='", v, "')");
					// view : The view which was measured
					return AbstractGeneroGridController.computeFixedHeight(layoutableController, layoutParams) + layoutableController.getGridMarginHeight();
				}
			};

			// Horizontal boxes advance along columns in row 0, and vertical boxes along rows in
			// column 0, with each child spanning one cell.
			if (mBoxNode.getOrientation() == AbstractNode.Orientation.HORIZONTAL) {
				layoutParams.column = mNextElementPosition;
				layoutParams.columnSpan = 1;
				layoutParams.row = 0;
				mNextElementPosition++;
			} else {
				layoutParams.column = 0;
				layoutParams.row = mNextElementPosition;
				layoutParams.rowSpan = 1;
				mNextElementPosition++;
			}

			layoutParams.gravity = AbstractNode.getGravityFromDvmValue(layoutableNode.getStyleAttributeString("gravity"));

			layoutParams.widthFlags = layoutableNode.getGridWidthLayoutFlags();
			layoutParams.heightFlags = layoutableNode.getGridHeightLayoutFlags();
			layoutParams.minimumWidth = minimumWidth;
			layoutParams.minimumHeight = minimumHeight;
			layoutParams.nodeType = layoutableNode.getType();

			mLayout.addView(view, layoutParams);
		} else if(child instanceof SpacerItemNode) {
			// Spacers take the next cell like other children but have no minimum size, gravity or
			// fixed-size callbacks, only their own width and height layout flags.
			final SpacerItemNode itemNode = (SpacerItemNode)child;

			final GeneroGridLayout.LayoutParams lp = new GeneroGridLayout.LayoutParams();

			if (mBoxNode.getOrientation() == AbstractNode.Orientation.HORIZONTAL) {
				lp.column = mNextElementPosition;
				lp.columnSpan = 1;
				lp.row = 0;
			} else {
				lp.column = 0;
				lp.row = mNextElementPosition;
				lp.rowSpan = 1;
			}
			mNextElementPosition++;

			lp.widthFlags = itemNode.getWidthLayoutFlags();
			lp.heightFlags = itemNode.getHeightLayoutFlags();

			lp.nodeType = itemNode.getType();

			mLayout.addView(view, lp);
		} else {
			// Reaching here means the node is neither a grid-layoutable node with a layoutable
			// controller nor a spacer, so the child is refused with a runtime exception.
			throw new RuntimeException("Grid layout cannot handle node that doesn't implement ILayoutableNode interface. (" + child.getClass().getName() + ")");
		}
	}
}
