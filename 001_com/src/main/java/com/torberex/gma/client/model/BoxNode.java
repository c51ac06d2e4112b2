/*
 * BoxNode models a horizontal or vertical box container in a tree of grid-layoutable nodes.
 * Attributes arrive as strings through setAttribute, which parses each into a typed field, sets a
 * matching presence flag and then forwards to the superclass. getAttribute formats the fields back
 * into strings, and hasAttribute reports the flags. When the node is added, one of three
 * controller kinds is chosen: split view, stacked layout or the default, unless the node sits
 * under a navigator window. Width and height come from the children, summed along the box's
 * orientation and taking the maximum across it.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.BoxGeneroController;
import com.torberex.gma.client.controllers.BoxSplitViewController;
import com.torberex.gma.client.controllers.BoxStackedController;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;

public final class BoxNode extends AbstractGridLayoutableNode
{
	/**
	 * Style attribute key read by isSplitView; split view applies only when its value is exactly
	 * "yes".
	 */
	private static final String				SPLIT_VIEW_RENDERING	= "splitViewRendering";

	/**
	 * Each entry here has its own case in hasAttribute, getAttribute and setAttribute, so a new
	 * entry needs cases in all three or it falls through to the superclass.
	 */
	private static final AttributeType[]	mAttributeTypes			= new AttributeType[]
																	{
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
																			AttributeType.SPLITTER,
																			AttributeType.STYLE,
																			AttributeType.TAG,
																			AttributeType.TEXT,
																			AttributeType.WIDTH									};

	/**
	 * Assigned only by createController, so it stays null until onAdded runs and remains null for
	 * boxes under a navigator window.
	 */
	private AbstractController				mController;

	/**
	 * These defaults are in effect until setAttribute supplies a value: grid spans start at one
	 * cell and positions at zero.
	 */
	private String							mAuiComment				= "";
	private FontPitch						mAuiFontPitch			= FontPitch.DEFAULT;
	private int								mAuiGridHeight			= 1;
	private int								mAuiGridWidth			= 1;
	private SizeAttribute					mAuiHeight				= new SizeAttribute();
	private AbstractNode.Visibility			mAuiHidden				= AbstractNode.Visibility.VISIBLE;
	private String							mAuiName				= "";
	private int								mAuiPosX				= 0;
	private int								mAuiPosY				= 0;
	private String							mAuiSample				= "";
	private boolean							mAuiSplitter			= false;
	private String							mAuiStyle				= "";
	private String							mAuiTag					= "";
	private String							mAuiText				= "";
	private SizeAttribute					mAuiWidth				= new SizeAttribute();

	/**
	 * setAttribute turns these flags on and nothing here turns them off, so they tell an
	 * explicitly set value apart from a default even when the two are equal.
	 */
	private boolean							mHasAuiComment			= false;
	private boolean							mHasAuiFontPitch		= false;
	private boolean							mHasAuiGridHeight		= false;
	private boolean							mHasAuiGridWidth		= false;
	private boolean							mHasAuiHeight			= false;
	private boolean							mHasAuiHidden			= false;
	private boolean							mHasAuiName				= false;
	private boolean							mHasAuiPosX				= false;
	private boolean							mHasAuiPosY				= false;
	private boolean							mHasAuiSample			= false;
	private boolean							mHasAuiSplitter			= false;
	private boolean							mHasAuiStyle			= false;
	private boolean							mHasAuiTag				= false;
	private boolean							mHasAuiText				= false;
	private boolean							mHasAuiWidth			= false;

	/**
	 * Fixed at construction; it decides the node type, whether split view is possible and the axis
	 * along which getWidth and getHeight sum.
	 */
	private Orientation						mOrientation;

	public BoxNode(
			Application application,
			int idRef,
			AbstractNode parent,
			Orientation orientation)
	{
		super(application, idRef, parent);
		Log.v("public BoxNode(app='", application, "', idRef='", idRef, "', parent='", parent, "', orientation='", orientation, "')");
		mOrientation = orientation;
	}

	@Override
	public final NodeType getType()
	{
		// Only VERTICAL maps to V_BOX; HORIZONTAL, and also a null orientation, yield H_BOX.
		if (getOrientation() == Orientation.VERTICAL) { return NodeType.V_BOX; }
		return NodeType.H_BOX;
	}

	@Override
	public AttributeType[] getAttributeTypes()
	{
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(AttributeType attr)
	{
		boolean result = false;
		switch (attr)
		{
			case COMMENT:
				result = mHasAuiComment;
				break;
			case FONT_PITCH:
				result = mHasAuiFontPitch;
				break;
			case GRID_HEIGHT:
				result = mHasAuiGridHeight;
				break;
			case GRID_WIDTH:
				result = mHasAuiGridWidth;
				break;
			case HEIGHT:
				result = mHasAuiHeight;
				break;
			case HIDDEN:
				result = mHasAuiHidden;
				break;
			case NAME:
				result = mHasAuiName;
				break;
			case POS_X:
				result = mHasAuiPosX;
				break;
			case POS_Y:
				result = mHasAuiPosY;
				break;
			case SAMPLE:
				result = mHasAuiSample;
				break;
			case SPLITTER:
				result = mHasAuiSplitter;
				break;
			case STYLE:
				result = mHasAuiStyle;
				break;
			case TAG:
				result = mHasAuiTag;
				break;
			case TEXT:
				result = mHasAuiText;
				break;
			case WIDTH:
				result = mHasAuiWidth;
				break;
			default:
				// Attributes outside this node's list are answered by the superclass.
				result = super.hasAttribute(attr);
				break;
		}
		return result;
	}

	@Override
	public final String getAttribute(AttributeType attr)
	{
		switch (attr)
		{
			case COMMENT:
				return mAuiComment;
			case FONT_PITCH:
				// Enum values are written as their Dvm names, the same form that fromDvmName
				// parses in setAttribute.
				return mAuiFontPitch.getDvmName();
			case GRID_HEIGHT:
				return Integer.toString(mAuiGridHeight);
			case GRID_WIDTH:
				return Integer.toString(mAuiGridWidth);
			case HEIGHT:
				return mAuiHeight.toString();
			case HIDDEN:
				return mAuiHidden.getDvmName();
			case NAME:
				return mAuiName;
			case POS_X:
				return Integer.toString(mAuiPosX);
			case POS_Y:
				return Integer.toString(mAuiPosY);
			case SAMPLE:
				return mAuiSample;
			case SPLITTER:
				// setAttribute treats any nonzero integer as true, so a stored "2" reads back as
				// "1".
				return mAuiSplitter ? "1" : "0";
			case STYLE:
				return mAuiStyle;
			case TAG:
				return mAuiTag;
			case TEXT:
				return mAuiText;
			case WIDTH:
				return mAuiWidth.toString();
			default:
				return super.getAttribute(attr);
		}
	}

	@Override
	public void setAttribute(AttributeType attr, String value)
	{
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		// Numeric cases use Integer.parseInt, so a non-numeric value throws NumberFormatException
		// before the flag is set; the old value and flag stay unchanged and the superclass call is
		// skipped.
		switch (attr)
		{
			case COMMENT:
				mAuiComment = value;
				mHasAuiComment = true;
				break;
			case FONT_PITCH:
				mAuiFontPitch = FontPitch.fromDvmName(value);
				mHasAuiFontPitch = true;
				break;
			case GRID_HEIGHT:
				mAuiGridHeight = Integer.parseInt(value);
				mHasAuiGridHeight = true;
				break;
			case GRID_WIDTH:
				mAuiGridWidth = Integer.parseInt(value);
				mHasAuiGridWidth = true;
				break;
			case HEIGHT:
				mAuiHeight = new SizeAttribute(value);
				mHasAuiHeight = true;
				break;
			case HIDDEN:
				mAuiHidden = AbstractNode.Visibility.fromDvmName(value);
				mHasAuiHidden = true;
				break;
			case NAME:
				mAuiName = value;
				mHasAuiName = true;
				break;
			case POS_X:
				mAuiPosX = Integer.parseInt(value);
				mHasAuiPosX = true;
				break;
			case POS_Y:
				mAuiPosY = Integer.parseInt(value);
				mHasAuiPosY = true;
				break;
			case SAMPLE:
				mAuiSample = value;
				mHasAuiSample = true;
				break;
			case SPLITTER:
				mAuiSplitter = (Integer.parseInt(value) != 0);
				mHasAuiSplitter = true;
				break;
			case STYLE:
				mAuiStyle = value;
				mHasAuiStyle = true;
				break;
			case TAG:
				mAuiTag = value;
				mHasAuiTag = true;
				break;
			case TEXT:
				mAuiText = value;
				mHasAuiText = true;
				break;
			case WIDTH:
				mAuiWidth = new SizeAttribute(value);
				mHasAuiWidth = true;
				break;
			default:
				break;
		}
		// Called for every attribute, handled here or not, so the superclass sees each value too.
		super.setAttribute(attr, value);
	}

	public final String getAuiComment()
	{
		return mAuiComment;
	}

	@Override
	public final FontPitch getAuiFontPitch()
	{
		return mAuiFontPitch;
	}

	@Override
	public final int getAuiGridHeight()
	{
		return mAuiGridHeight;
	}

	@Override
	public final int getAuiGridWidth()
	{
		return mAuiGridWidth;
	}

	@Override
	public final SizeAttribute getAuiHeight()
	{
		return mAuiHeight;
	}

	@Override
	public final AbstractNode.Visibility getAuiHidden()
	{
		return mAuiHidden;
	}

	public final String getAuiName()
	{
		return mAuiName;
	}

	@Override
	public final int getAuiPosX()
	{
		return mAuiPosX;
	}

	@Override
	public final int getAuiPosY()
	{
		return mAuiPosY;
	}

	public final String getAuiSample()
	{
		return mAuiSample;
	}

	public final boolean isAuiSplitter()
	{
		return mAuiSplitter;
	}

	public final String getAuiStyle()
	{
		return mAuiStyle;
	}

	public final String getAuiTag()
	{
		return mAuiTag;
	}

	public final String getAuiText()
	{
		return mAuiText;
	}

	@Override
	public final SizeAttribute getAuiWidth()
	{
		return mAuiWidth;
	}

	public final boolean hasAuiComment()
	{
		return mHasAuiComment;
	}

	@Override
	public final boolean hasAuiFontPitch()
	{
		return mHasAuiFontPitch;
	}

	@Override
	public final boolean hasAuiGridHeight()
	{
		return mHasAuiGridHeight;
	}

	@Override
	public final boolean hasAuiGridWidth()
	{
		return mHasAuiGridWidth;
	}

	@Override
	public final boolean hasAuiHeight()
	{
		return mHasAuiHeight;
	}

	@Override
	public final boolean hasAuiHidden()
	{
		return mHasAuiHidden;
	}

	public final boolean hasAuiName()
	{
		return mHasAuiName;
	}

	@Override
	public final boolean hasAuiPosX()
	{
		return mHasAuiPosX;
	}

	@Override
	public final boolean hasAuiPosY()
	{
		return mHasAuiPosY;
	}

	public final boolean hasAuiSample()
	{
		return mHasAuiSample;
	}

	public final boolean hasAuiSplitter()
	{
		return mHasAuiSplitter;
	}

	public final boolean hasAuiStyle()
	{
		return mHasAuiStyle;
	}

	public final boolean hasAuiTag()
	{
		return mHasAuiTag;
	}

	public final boolean hasAuiText()
	{
		return mHasAuiText;
	}

	@Override
	public final boolean hasAuiWidth()
	{
		return mHasAuiWidth;
	}

	public final Orientation getOrientation()
	{
		return mOrientation;
	}

	public final SizePolicy getSizePolicy()
	{
		// There is no size policy; callers should check hasSizePolicy, which is always false,
		// before using this null.
		return null;
	}

	public final boolean hasSizePolicy()
	{
		return false;
	}

	@Override
	public AbstractController createController(IValueContainerNode valueContainerNode, IValueNode valueNode)
	{
		// Both arguments go unused. Split view is tested first, so a split-view box inside a
		// stacked layout still gets the split-view controller. Each call replaces the stored
		// controller.
		Log.v("public AbstractController createController(valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");

		if (isSplitView())
		{
			mController = new BoxSplitViewController(this);
		}
		else if (isInStackedLayout())
		{
			mController = new BoxStackedController(this);
		}
		else
		{
			mController = new BoxGeneroController(this);
		}
		return mController;
	}

	@Override
	public final void onAdded()
	{
		Log.v("public void onAdded()");

		// no need to create controller in navigator window
		WindowNode windowNode = getAncestor(WindowNode.class);
		// A missing WindowNode ancestor does not block creation; only a navigator window does.
		if (windowNode != null && windowNode.getAuiWindowType() == AbstractNode.WindowType.NAVIGATOR) { return; }

		createController(null, null);
	}

	@Override
	public AbstractController getController()
	{
		return mController;
	}

	@Override
	public boolean canTakeFullScreen()
	{
		Log.v("public boolean canTakeFullScreen()");
		// Only a box that currently qualifies as split view can take the full screen; this depends
		// on its child count at call time.
		return isSplitView();
	}

	@Override
	public boolean isSingleLayoutableNode()
	{
		// Grid-layoutable nodes are collected starting from this node with FormNode as the target
		// type. The result is true only when the list holds exactly one node and that node is this
		// box.
		final ArrayList<AbstractNode> gridLayoutableNodes = new ArrayList<AbstractNode>();
		fillTypeNodesToTargetNode(null, this, AbstractGridLayoutableNode.class, FormNode.class, gridLayoutableNodes);
		return gridLayoutableNodes.size() == 1 && gridLayoutableNodes.get(0) == this;
	}

	private boolean isSplitView()
	{
		final String splitViewRendering = getStyleAttributeString(BoxNode.SPLIT_VIEW_RENDERING);

		// A horizontal box styled "yes" with three children is not a split view and gets the
		// stacked or default controller instead.
		return	getOrientation() == Orientation.HORIZONTAL &&
				splitViewRendering != null &&
				splitViewRendering.equals("yes") &&
				getChildCount() == 2;
	}

	@Override
	public final SizeAttribute getWidth()
	{
		// The box's own width value is ignored and only its unit is kept. For children 10 and 20
		// wide, a horizontal box reports 30 and a vertical box reports 20. Child values are
		// combined whatever their units, and a box with no children reports 0.
		int width = 0;
		for (AbstractGridLayoutableNode child : getChildren(AbstractGridLayoutableNode.class))
		{
			if (mOrientation == Orientation.HORIZONTAL)
			{
				width += child.getWidth().getValue();
			}
			else
			{
				width = Math.max(width, child.getWidth().getValue());
			}
		}

		return new SizeAttribute(width, mAuiWidth.getUnit());
	}

	@Override
	public SizeAttribute getHeight()
	{
		// Mirrors getWidth: for children 10 and 20 high, a vertical box reports 30 and a
		// horizontal box reports 20. Only the unit of the box's own height is kept.
		int height = 0;
		for (AbstractGridLayoutableNode child : getChildren(AbstractGridLayoutableNode.class))
		{
			if (mOrientation == Orientation.VERTICAL)
			{
				height += child.getHeight().getValue();
			}
			else
			{
				height = Math.max(height, child.getHeight().getValue());
			}
		}

		return new SizeAttribute(height, mAuiHeight.getUnit());
	}

	@Override
	public int getGridWidthLayoutFlags()
	{
		// Base flags 3 are ORed with the descendants' flexible flags in the horizontal direction,
		// so any flexible descendant adds its bits here.
		return 3 | getDescendentFlexibleFlags(Orientation.HORIZONTAL);
	}

	@Override
	public int getGridHeightLayoutFlags()
	{
		// The same combination as the width flags, taken from descendants in the vertical
		// direction.
		return 3 | getDescendentFlexibleFlags(Orientation.VERTICAL);
	}

	@Override
	public int getGridMinimumHeight()
	{
		// The box sets no minimum of its own; its size comes from its children through getWidth
		// and getHeight.
		final int minimumHeight = 0;
		return minimumHeight;
	}

	@Override
	public int getGridMinimumWidth()
	{
		// Zero, matching the minimum height.
		final int minimumWidth = 0;
		return minimumWidth;
	}
}
