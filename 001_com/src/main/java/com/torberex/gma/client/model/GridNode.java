/*
 * Holds the attributes of a grid container node and computes its size from its children.
 * setAttribute parses each raw string into a typed field and raises a has-flag, and getAttribute
 * turns the fields back into strings. When the node is added, onAdded creates a
 * GridGeneroController unless an enclosing window is a navigator, and getController returns it
 * afterwards. getWidth and getHeight take the farthest extent of the child cells, then widen it by
 * an explicit WIDTH or HEIGHT, or failing that by GRID_WIDTH or GRID_HEIGHT.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.GridGeneroController;
import com.torberex.gma.core.android.Log;

public final class GridNode extends AbstractGridLayoutableNode {

	/**
	 * These are the fourteen keys this class handles itself. getAttributeTypes returns this one
	 * shared array to every caller.
	 */
	private static final AttributeType[] mAttributeTypes = {
		AttributeType.COMMENT,
		AttributeType.FONT_PITCH,
		AttributeType.GRID_HEIGHT,
		AttributeType.GRID_WIDTH,
		AttributeType.HEIGHT,
		AttributeType.HIDDEN,
		AttributeType.NAME,
		AttributeType.POS_X,
		AttributeType.POS_Y,
		AttributeType.SAMPLE,
		AttributeType.STYLE,
		AttributeType.TAG,
		AttributeType.TEXT,
		AttributeType.WIDTH
	};

	/**
	 * Null until createController runs, and it stays null for grids that onAdded skips.
	 */
	private GridGeneroController mController;

	private String mAuiComment = "";
	private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
	/**
	 * With these defaults of 1, a grid with no GRID_WIDTH or GRID_HEIGHT reports a one-cell span
	 * through its getters.
	 */
	private int mAuiGridHeight = 1;
	private int mAuiGridWidth = 1;
	private SizeAttribute mAuiHeight = new SizeAttribute();
	private Visibility mAuiHidden = Visibility.VISIBLE;
	private String mAuiName = "";
	private int mAuiPosX = 0;
	private int mAuiPosY = 0;
	private String mAuiSample = "";
	private String mAuiStyle = "";
	private String mAuiTag = "";
	private String mAuiText = "";
	private SizeAttribute mAuiWidth = new SizeAttribute();

	private boolean mHasAuiComment = false;
	private boolean mHasAuiFontPitch = false;
	private boolean mHasAuiGridHeight = false;
	private boolean mHasAuiGridWidth = false;
	private boolean mHasAuiHeight = false;
	private boolean mHasAuiHidden = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiPosX = false;
	private boolean mHasAuiPosY = false;
	private boolean mHasAuiSample = false;
	private boolean mHasAuiStyle = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiWidth = false;

	public GridNode(Application app, int idRef, AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public GridNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	@Override
	public final NodeType getType() {
		return NodeType.GRID;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	/**
	 * Keys not listed here go to the parent class, so this answers for both this node's attributes
	 * and inherited ones.
	 */
	@Override
	public final boolean hasAttribute(AttributeType attr) {
		switch (attr) {
			case COMMENT: return mHasAuiComment;
			case FONT_PITCH: return mHasAuiFontPitch;
			case GRID_HEIGHT: return mHasAuiGridHeight;
			case GRID_WIDTH: return mHasAuiGridWidth;
			case HEIGHT: return mHasAuiHeight;
			case HIDDEN: return mHasAuiHidden;
			case NAME: return mHasAuiName;
			case POS_X: return mHasAuiPosX;
			case POS_Y: return mHasAuiPosY;
			case SAMPLE: return mHasAuiSample;
			case STYLE: return mHasAuiStyle;
			case TAG: return mHasAuiTag;
			case TEXT: return mHasAuiText;
			case WIDTH: return mHasAuiWidth;
			default: return super.hasAttribute(attr);
		}
	}

	@Override
	public final String getAttribute(AttributeType attr) {
		switch (attr) {
			case COMMENT: return mAuiComment;
			// Enum-backed fields come back as their getDvmName string and sizes through
			// SizeAttribute.toString, matching the parsing done in setAttribute.
			case FONT_PITCH: return mAuiFontPitch.getDvmName();
			case GRID_HEIGHT: return Integer.toString(mAuiGridHeight);
			case GRID_WIDTH: return Integer.toString(mAuiGridWidth);
			case HEIGHT: return mAuiHeight.toString();
			case HIDDEN: return mAuiHidden.getDvmName();
			case NAME: return mAuiName;
			case POS_X: return Integer.toString(mAuiPosX);
			case POS_Y: return Integer.toString(mAuiPosY);
			case SAMPLE: return mAuiSample;
			case STYLE: return mAuiStyle;
			case TAG: return mAuiTag;
			case TEXT: return mAuiText;
			case WIDTH: return mAuiWidth.toString();
			default: return super.getAttribute(attr);
		}
	}

	@Override
	public void setAttribute(AttributeType attr, String value) {
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		switch (attr) {
			case COMMENT: mAuiComment = value; mHasAuiComment = true; break;
			// Each parse step runs before its has-flag is set. If parsing throws, the field and
			// flag keep their old values and the parent class is not updated.
			case FONT_PITCH: mAuiFontPitch = FontPitch.fromDvmName(value); mHasAuiFontPitch = true; break;
			case GRID_HEIGHT: mAuiGridHeight = Integer.parseInt(value); mHasAuiGridHeight = true; break;
			case GRID_WIDTH: mAuiGridWidth = Integer.parseInt(value); mHasAuiGridWidth = true; break;
			// Each HEIGHT or WIDTH update replaces the SizeAttribute with a new object rather than
			// changing the old one.
			case HEIGHT: mAuiHeight = new SizeAttribute(value); mHasAuiHeight = true; break;
			case HIDDEN: mAuiHidden = Visibility.fromDvmName(value); mHasAuiHidden = true; break;
			case NAME: mAuiName = value; mHasAuiName = true; break;
			case POS_X: mAuiPosX = Integer.parseInt(value); mHasAuiPosX = true; break;
			case POS_Y: mAuiPosY = Integer.parseInt(value); mHasAuiPosY = true; break;
			case SAMPLE: mAuiSample = value; mHasAuiSample = true; break;
			case STYLE: mAuiStyle = value; mHasAuiStyle = true; break;
			case TAG: mAuiTag = value; mHasAuiTag = true; break;
			case TEXT: mAuiText = value; mHasAuiText = true; break;
			case WIDTH: mAuiWidth = new SizeAttribute(value); mHasAuiWidth = true; break;
			default: break;
		}
		// Called for every key, including those this class handled above.
		super.setAttribute(attr, value);
	}

	public final String getAuiComment() {
		return mAuiComment;
	}

	/**
	 * The typed getters return the defaults when the attribute was never set. Callers use the
	 * matching has-method to tell the two cases apart.
	 */
	@Override
	public final FontPitch getAuiFontPitch() {
		return mAuiFontPitch;
	}

	@Override
	public final int getAuiGridHeight() {
		return mAuiGridHeight;
	}

	@Override
	public final int getAuiGridWidth() {
		return mAuiGridWidth;
	}

	@Override
	public final SizeAttribute getAuiHeight() {
		return mAuiHeight;
	}

	@Override
	public final Visibility getAuiHidden() {
		return mAuiHidden;
	}

	public final String getAuiName() {
		return mAuiName;
	}

	@Override
	public final int getAuiPosX() {
		return mAuiPosX;
	}

	@Override
	public final int getAuiPosY() {
		return mAuiPosY;
	}

	public final String getAuiSample() {
		return mAuiSample;
	}

	public final String getAuiStyle() {
		return mAuiStyle;
	}

	public final String getAuiTag() {
		return mAuiTag;
	}

	public final String getAuiText() {
		return mAuiText;
	}

	@Override
	public final SizeAttribute getAuiWidth() {
		return mAuiWidth;
	}

	public final boolean hasAuiComment() {
		return mHasAuiComment;
	}

	@Override
	public final boolean hasAuiFontPitch() {
		return mHasAuiFontPitch;
	}

	@Override
	public final boolean hasAuiGridHeight() {
		return mHasAuiGridHeight;
	}

	@Override
	public final boolean hasAuiGridWidth() {
		return mHasAuiGridWidth;
	}

	@Override
	public final boolean hasAuiHeight() {
		return mHasAuiHeight;
	}

	@Override
	public final boolean hasAuiHidden() {
		return mHasAuiHidden;
	}

	public final boolean hasAuiName() {
		return mHasAuiName;
	}

	@Override
	public final boolean hasAuiPosX() {
		return mHasAuiPosX;
	}

	@Override
	public final boolean hasAuiPosY() {
		return mHasAuiPosY;
	}

	public final boolean hasAuiSample() {
		return mHasAuiSample;
	}

	public final boolean hasAuiStyle() {
		return mHasAuiStyle;
	}

	public final boolean hasAuiTag() {
		return mHasAuiTag;
	}

	public final boolean hasAuiText() {
		return mHasAuiText;
	}

	@Override
	public final boolean hasAuiWidth() {
		return mHasAuiWidth;
	}

	@Override
	public AbstractController createController(IValueContainerNode valueContainer, IValueNode value) {
		Log.v("public AbstractController createController(valueContainerNode='", valueContainer, "', valueNode='", value, "')");
		
		mController = new GridGeneroController(this);

		return mController;
	}

	@Override
	public final void onAdded() {
		Log.v("public void onAdded()");

		// Grids inside a navigator window get no controller
		WindowNode windowNode = getAncestor(WindowNode.class);
		// When getAncestor finds no WindowNode and returns null, this check is skipped and the
		// controller is still created.
		if (windowNode != null && windowNode.getAuiWindowType() == WindowType.NAVIGATOR) return;

		createController(null, null);
	}

	@Override
	public GridGeneroController getController() {
		return mController;
	}

	@Override
	public SizeAttribute getWidth() {
		// With no children and neither WIDTH nor GRID_WIDTH set, the result stays
		// 0 and is returned as a character size.
		int result = 0;

		// Each direct layoutable child ends at its column plus its cell width, and the largest end
		// is kept. For example, a child at posX 2 with gridWidth 3 reaches 5, which beats a child
		// at 0 with width 4.
		for (AbstractGridLayoutableNode child : getChildren(AbstractGridLayoutableNode.class)) {
			result = Math.max(result, child.getAuiPosX() + child.getAuiGridWidth());
		}

		// Each value container is measured by its first layoutable child only, so its other
		// children do not count.
		for (IValueContainerNode valueContainer : getChildren(IValueContainerNode.class)) {
			AbstractGridLayoutableNode first = valueContainer.getFirstChild(AbstractGridLayoutableNode.class);
			result = Math.max(result, first.getAuiPosX() + first.getAuiGridWidth());
		}

		// An explicit WIDTH takes precedence over GRID_WIDTH, and either one can only raise the
		// result. With children reaching 5 and WIDTH 8, the width is 8. With GRID_WIDTH 3 and no
		// WIDTH, it stays at 5.
		if (mHasAuiWidth) {
			result = Math.max(result, mAuiWidth.getValue());
		}
		else
		if (mHasAuiGridWidth) {
			result = Math.max(result, mAuiGridWidth);
		}

		return new SizeAttribute(result, SizeAttribute.Unit.CHARACTER);
	}

	@Override
	public SizeAttribute getHeight() {
		int result = 0;

		// Same as getWidth but along rows: each child ends at posY plus gridHeight, and the
		// largest end is kept.
		for (AbstractGridLayoutableNode child : getChildren(AbstractGridLayoutableNode.class)) {
			result = Math.max(result, child.getAuiPosY() + child.getAuiGridHeight());
		}

		for (IValueContainerNode valueContainer : getChildren(IValueContainerNode.class)) {
			AbstractGridLayoutableNode first = valueContainer.getFirstChild(AbstractGridLayoutableNode.class);
			result = Math.max(result, first.getAuiPosY() + first.getAuiGridHeight());
		}

		// HEIGHT overrides GRID_HEIGHT here the same way WIDTH does in getWidth, and neither can
		// shrink the height below the children's extent.
		if (mHasAuiHeight) {
			result = Math.max(result, mAuiHeight.getValue());
		}
		else
		if (mHasAuiGridHeight) {
			result = Math.max(result, mAuiGridHeight);
		}

		return new SizeAttribute(result, SizeAttribute.Unit.CHARACTER);
	}

	@Override
	public int getGridWidthLayoutFlags() {
		// Combines the descendants' horizontal flexible flags by bitwise OR and always sets the
		// two lowest bits.
		return getDescendentFlexibleFlags(Orientation.HORIZONTAL) | 3;
	}

	@Override
	public int getGridHeightLayoutFlags() {
		// Same as the width flags, using the descendants' vertical flexible flags.
		return getDescendentFlexibleFlags(Orientation.VERTICAL) | 3;
	}

	@Override
	public int getGridMinimumHeight() {
		// Reports no minimum in either direction, so the measured size comes only from getWidth
		// and getHeight.
		return 0;
	}

	@Override
	public int getGridMinimumWidth() {
		return 0;
	}

}
