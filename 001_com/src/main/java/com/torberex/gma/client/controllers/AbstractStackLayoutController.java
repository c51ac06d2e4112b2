/*
 * Lays out a container node's child views in one StackLayout built for the container's activity,
 * with a LayoutTransition animating additions and removals. Subclasses supply the container node.
 * Each child view arrives through addView, which picks its height and margins from the child's
 * node type, whether it can take the full screen, and its stack height flags. removeView takes a
 * child view out again, getStackedLayout exposes the layout so it can be placed in a parent, and
 * onRemoved detaches it from that parent.
 */
package com.torberex.gma.client.controllers;

import android.animation.LayoutTransition;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ButtonNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.client.model.GroupNode;
import com.torberex.gma.client.model.IStackLayoutableNode;
import com.torberex.gma.client.model.SizeAttribute;
import com.torberex.gma.client.widgets.StackLayout;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public abstract class AbstractStackLayoutController extends AbstractLayoutableController {

	private final AbstractNode mAbstractLayoutContainerNode;
	private final StackLayout mStackLayout;

	AbstractStackLayoutController(@NonNull AbstractNode abstractLayoutContainerNode) {
		super(abstractLayoutContainerNode);
		Log.v("public AbstractStackLayoutController(abstractLayoutContainerNode='", abstractLayoutContainerNode, "')");
		mAbstractLayoutContainerNode = abstractLayoutContainerNode;
		// The layout is created with the node's activity as its context, so the application must
		// already have an activity when the controller is built.
		mStackLayout = new StackLayout(mAbstractLayoutContainerNode.getApplication().getActivity());
		mStackLayout.setLayoutTransition(new LayoutTransition());
	}

	@Override
	public AbstractNode getNode() {
		return mAbstractLayoutContainerNode;
	}

	@NonNull
	StackLayout getStackedLayout() {
		return mStackLayout;
	}

	@Override
	public void removeView(AbstractNode node, View widget) {
		Log.v("public void removeView(node='", node, "', widget='", widget, "')");
		mStackLayout.removeView(widget);
	}

	@Override
	public void addView(AbstractNode child, AbstractController childController, View view) {
		Log.v("public void addView(child='", child, "', childController='", childController, "', view='", view, "')");
		// Height choice: a child that can take the full screen fills the parent, an
		// IStackLayoutableNode gets a computed height, and anything else wraps its content; the
		// width always matches the parent.
		int layoutableHeight = child.canTakeFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT :
				child instanceof IStackLayoutableNode ? getLayoutableHeight((IStackLayoutableNode)child) : ViewGroup.LayoutParams.WRAP_CONTENT;
		StackLayout.LayoutParams layoutParams = new StackLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutableHeight);

		Resources resources = mAbstractLayoutContainerNode.getApplication().getActivity().getResources();

		if (child.canTakeFullScreen()) {
			// Clearing the padding lets the full-screen view fill its slot edge to edge; only form
			// fields with aui text get the activity margins back.
			view.setPadding(0, 0, 0, 0);

			// Form fields with aui text property shall be drawn with margins.
			if (child instanceof FormFieldNode && ((FormFieldNode) child).hasAuiText()) {
				layoutParams.setMargins(
						(int) resources.getDimension(R.dimen.activity_horizontal_margin),
						(int) resources.getDimension(R.dimen.activity_vertical_margin),
						(int) resources.getDimension(R.dimen.activity_horizontal_margin),
						(int) resources.getDimension(R.dimen.activity_vertical_margin));
			}
		}
		else {
			// The child count is read before this view is added, so the first child never gets
			// margins; group nodes and stack-layoutable nodes never get them either.
			if (!(child instanceof GroupNode) && mStackLayout.getChildCount() != 0) {
				if (!(child instanceof IStackLayoutableNode)) {
					// Not a full screen container, and not the first one, we need some margins
					int stackedLayoutVerticalMargin = (int) resources.getDimension(R.dimen.stacked_layout_vertical_margin);
					layoutParams.setMargins(0, stackedLayoutVerticalMargin, 0, stackedLayoutVerticalMargin);
				}
			}
		}
		mStackLayout.addView(view, layoutParams);
	}

	@Override
	public final void onRemoved() {
		Log.v("public void onRemoved()");
		removeViewFromParent(mAbstractLayoutContainerNode, mStackLayout);
	}

	/**
	 * Turns a node's stack height flags and aui height into a pixel height, falling back to its
	 * minimum height and then to WRAP_CONTENT.
	 */
	private int getLayoutableHeight(@NonNull IStackLayoutableNode node) {
		int stackHeightFlags = node.getStackHeightFlags();
		// Bit value 2 enables the aui height and bit value 4 the minimum height; for example flags
		// 6 (0b110) enable both, and the aui height wins whenever the node has one in a supported
		// unit.
		boolean useAuiHeight = (stackHeightFlags & 0b010) == 0b010;
		boolean useMinimumHeight = (stackHeightFlags & 0b100) == 0b100;

		// Height given by the aui height attribute
		if (useAuiHeight && node.hasAuiHeight()) {
			SizeAttribute auiHeight = node.getAuiHeight();
			if (auiHeight.getUnit() == SizeAttribute.Unit.CHARACTER) {
				if (node instanceof ButtonNode) {
					// A height in characters counts lines: a button of 2 lines gets 2 ×
					// BUTTON_LINE_HEIGHT, while other nodes of 3 lines get 3 × TEXT_LINE_HEIGHT
					// plus BASE_HEIGHT.
					return auiHeight.getValue() * Application.BUTTON_LINE_HEIGHT;
				}
				return auiHeight.getValue() * Application.TEXT_LINE_HEIGHT + Application.BASE_HEIGHT;
			}
			if (auiHeight.getUnit() == SizeAttribute.Unit.PIXEL) {
				// A PIXEL height is scaled as sp units through the display metrics and then
				// BASE_HEIGHT is added; any other unit falls through to the minimum height check.
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, auiHeight.getValue(),
						node.getApplication().getActivity().getResources().getDisplayMetrics())
						+ Application.BASE_HEIGHT;
			}
		}

		// Fallback on the node minimum height
		if (useMinimumHeight) {
			// COMPLEX_UNIT_PX returns the value unscaled, so the minimum height is used as raw
			// pixels, truncated to int.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
					node.getStackMinimumHeight(), node.getApplication().getActivity().getResources().getDisplayMetrics());
		}
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

}
