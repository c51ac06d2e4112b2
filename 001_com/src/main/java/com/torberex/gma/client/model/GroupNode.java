/*
 * Models a group element in the node tree. It stores fifteen attributes, each as a typed value
 * plus a flag that records whether it was ever set, and exposes them both as strings through
 * hasAttribute, getAttribute and setAttribute and through typed getters. setAttribute parses the
 * incoming string into the typed field, marks it present, then passes the same pair to the
 * superclass. When the node is added, onAdded builds a controller unless the enclosing window is a
 * navigator, and the layout the group sits in picks the controller class. getWidth and getHeight
 * fall back from explicit sizes to grid sizes to the far edge of the children, in characters.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.GroupGeneroController;
import com.torberex.gma.client.controllers.GroupStackedController;
import com.torberex.gma.core.android.Log;

public final
class GroupNode
	extends AbstractGridLayoutableNode
	implements IStackLayoutableNode
{
	/**
	 * @see AbstractNode#AttributeType
	 */
	private static final AttributeType[] mAttributeTypes =
	{
		AttributeType.COMMENT,
		AttributeType.FONT_PITCH,
		AttributeType.GRID_CHILDREN_IN_PARENT,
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
		AttributeType.WIDTH,
	};

	/**
	 * Values start at their defaults (empty text, grid size 1, position 0, default pitch, visible,
	 * default-constructed sizes) and keep them until setAttribute stores a parsed value, so
	 * getAttribute reports these defaults for unset attributes.
	 */
	private String						mAuiComment = "";
	private FontPitch 					mAuiFontPitch = FontPitch.DEFAULT;
	private boolean 					mAuiGridChildrenInParent = false;
	private int 						mAuiGridHeight = 1;
	private int 						mAuiGridWidth = 1;
	private SizeAttribute 				mAuiHeight = new SizeAttribute();
	private Visibility 					mAuiHidden = Visibility.VISIBLE;
	private String 						mAuiName = "";
	// AbstractGridLayoutableNode.
	private int 						mAuiPosX = 0;
	private int 						mAuiPosY = 0;
	private String 						mAuiSample = "";
	private String 					mAuiStyle = "";
	private String 						mAuiTag = "";
	private String 						mAuiText = "";
	private SizeAttribute 				mAuiWidth = new SizeAttribute();

	/**
	 * Presence flags, one per value field, are set to true only by setAttribute and are never
	 * reset in this class; they separate an explicit value from a default, and getWidth and
	 * getHeight depend on that.
	 */
	private boolean						mHasAuiComment = false;
	private boolean 					mHasAuiFontPitch = false;
	private boolean 					mHasAuiGridChildrenInParent = false;
	private boolean 					mHasAuiGridHeight = false;
	private boolean 					mHasAuiGridWidth = false;
	private boolean 					mHasAuiHeight = false;
	private boolean 					mHasAuiHidden = false;
	private boolean 					mHasAuiName = false;
	// AbstractGridLayoutableNode.
	private boolean 					mHasAuiPosX = false;
	private boolean 					mHasAuiPosY = false;
	private boolean 					mHasAuiSample = false;
	private boolean 					mHasAuiStyle = false;
	private boolean 					mHasAuiTag = false;
	private boolean 					mHasAuiText = false;
	private boolean 					mHasAuiWidth = false;

	/**
	 * Built by createController and returned by getController; it is null until onAdded runs, and
	 * stays null for a group inside a navigator window.
	 */
	private AbstractController mGroupController;

	public
	GroupNode(
		Application	app,
		int			id,
		AbstractNode	parent)
	{
		super(app, id, parent);

		Log.v("public GroupNode(app='", app, "', idRef='", id, "', parent='", parent, "')");
	}

	@Override
	public final NodeType
	getType()
	{
		return NodeType.GROUP;
	}

	@Override
	public AttributeType[]
	getAttributeTypes()
	{
		return mAttributeTypes;
	}

	// ---------------------------------------------------------------------------------------------
	// AbstractNode Implementation.
	// ---------------------------------------------------------------------------------------------

	/**
	 * Tells if an AUI attribute is defined for this node.
	 * @param attr the attribute to test for.
	 * @return true if the attr is defined, otherwise false.
	 */
	@Override
	public final boolean hasAttribute(AttributeType attr)
	{
		// Attributes outside this node's own list have no case here and fall through to the
		// superclass for the answer.
		switch (attr)
		{
			case COMMENT:					return mHasAuiComment;
			case FONT_PITCH:				return mHasAuiFontPitch;
			case GRID_CHILDREN_IN_PARENT:	return mHasAuiGridChildrenInParent;
			case GRID_HEIGHT:				return mHasAuiGridHeight;
			case GRID_WIDTH:				return mHasAuiGridWidth;
			case HEIGHT:					return mHasAuiHeight;
			case HIDDEN:					return mHasAuiHidden;
			case NAME:						return mHasAuiName;
			case POS_X:						return mHasAuiPosX;
			case POS_Y:						return mHasAuiPosY;
			case SAMPLE:					return mHasAuiSample;
			case STYLE:						return mHasAuiStyle;
			case TAG:						return mHasAuiTag;
			case TEXT:						return mHasAuiText;
			case WIDTH:						return mHasAuiWidth;

			default:
			{
				return super.hasAttribute(attr);
			}
		}
	}

	/**
	 * Get the value of an AUI attribute in a string format.
	 * @param attr The AUI attribute to get the value for.
	 * @return The string format of the AUI attribute value, or its default
	 * value if it is not defined.
	 */
	@Override
	public final String
	getAttribute(AttributeType attr)
	{
		// Typed values are turned back into strings: the boolean as "1" or "0", integers in
		// decimal, enums by their DVM name and sizes through SizeAttribute.toString.
		switch (attr)
		{
			case COMMENT:					return mAuiComment;
			case FONT_PITCH:				return mAuiFontPitch.getDvmName();
			case GRID_CHILDREN_IN_PARENT:	return mAuiGridChildrenInParent ? "1" : "0";
			case GRID_HEIGHT:				return Integer.toString(mAuiGridHeight);
			case GRID_WIDTH:				return Integer.toString(mAuiGridWidth);
			case HEIGHT:					return mAuiHeight.toString();
			case HIDDEN:					return mAuiHidden.getDvmName();
			case NAME:						return mAuiName;
			case POS_X:						return Integer.toString(mAuiPosX);
			case POS_Y:						return Integer.toString(mAuiPosY);
			case SAMPLE:					return mAuiSample;
			case STYLE:						return mAuiStyle;
			case TAG:						return mAuiTag;
			case TEXT:						return mAuiText;
			case WIDTH:						return mAuiWidth.toString();

			default:
			{
				return super.getAttribute(attr);
			}
		}
	}

	/**
	 * Set an AUI attribute.
	 */
	@Override
	public void
	setAttribute(
		AttributeType	attr,
		String			value)
	{
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

		// The switch has no default, so attributes without a case update no field here but still
		// reach the superclass call below.
		switch (attr)
		{
			case COMMENT:
			{
				mAuiComment = value;
				mHasAuiComment = true;
				break;
			}

			case FONT_PITCH:
			{
				mAuiFontPitch = FontPitch.fromDvmName(value);
				mHasAuiFontPitch = true;
				break;
			}

			case GRID_CHILDREN_IN_PARENT:
			{
				// Any nonzero integer counts as true, so "2" stores true and "0" stores false; a
				// non-numeric string throws NumberFormatException before the flag is set.
				mAuiGridChildrenInParent = Integer.parseInt(value) != 0;
				mHasAuiGridChildrenInParent = true;
				break;
			}

			case GRID_HEIGHT:
			{
				// Integer.parseInt("3") stores 3; a value such as "3ch" throws and leaves both
				// this field and its presence flag unchanged.
				mAuiGridHeight = Integer.parseInt(value);
				mHasAuiGridHeight = true;
				break;
			}

			case GRID_WIDTH:
			{
				mAuiGridWidth = Integer.parseInt(value);
				mHasAuiGridWidth = true;
				break;
			}

			case HEIGHT:
			{
				mAuiHeight = new SizeAttribute(value);
				mHasAuiHeight = true;
				break;
			}

			case HIDDEN:
			{
				mAuiHidden = Visibility.fromDvmName(value);
				mHasAuiHidden = true;
				break;
			}

			case NAME:
			{
				mAuiName = value;
				mHasAuiName = true;
				break;
			}

			case POS_X:
			{
				mAuiPosX = Integer.parseInt(value);
				mHasAuiPosX = true;
				break;
			}

			case POS_Y:
			{
				mAuiPosY = Integer.parseInt(value);
				mHasAuiPosY = true;
				break;
			}

			case SAMPLE:
			{
				mAuiSample = value;
				mHasAuiSample = true;
				break;
			}

			case STYLE:
			{
				mAuiStyle = value;
				mHasAuiStyle = true;
				break;
			}

			case TAG:
			{
				mAuiTag = value;
				mHasAuiTag = true;
				break;
			}

			case TEXT:
			{
				mAuiText = value;
				mHasAuiText = true;
				break;
			}

			case WIDTH:
			{
				mAuiWidth = new SizeAttribute(value);
				mHasAuiWidth = true;
				break;
			}
		}

		// Runs for every attribute after this node's own field is updated, so the superclass sees
		// each call, including those handled above.
		super.setAttribute(attr, value);
	}

	// ---------------------------------------------------------------------------------------------
	// Attributes.
	// ---------------------------------------------------------------------------------------------

	public final String
	getAuiComment()
	{
		return mAuiComment;
	}

	@Override
	public final FontPitch
	getAuiFontPitch()
	{
		return mAuiFontPitch;
	}

	public final boolean
	isAuiGridChildrenInParent()
	{
		return mAuiGridChildrenInParent;
	}

	@Override
	public final int
	getAuiGridHeight()
	{
		return mAuiGridHeight;
	}

	@Override
	public final int
	getAuiGridWidth()
	{
		return mAuiGridWidth;
	}

	@Override
	public final SizeAttribute
	getAuiHeight()
	{
		return mAuiHeight;
	}

	@Override
	public final Visibility
	getAuiHidden()
	{
		return mAuiHidden;
	}

	public final String
	getAuiName()
	{
		return mAuiName;
	}

	@Override
	public final int
	getAuiPosX()
	{
		return mAuiPosX;
	}

	@Override
	public final int
	getAuiPosY()
	{
		return mAuiPosY;
	}

	public final String
	getAuiSample()
	{
		return mAuiSample;
	}

	public final String
	getAuiStyle()
	{
		return mAuiStyle;
	}

	public final String
	getAuiTag()
	{
		return mAuiTag;
	}

	public final String
	getAuiText()
	{
		return mAuiText;
	}

	@Override
	public final SizeAttribute
	getAuiWidth()
	{
		return mAuiWidth;
	}

	/**
	 * Each presence getter mirrors hasAttribute for the same attribute and returns false until
	 * setAttribute has stored a value.
	 */
	public final boolean
	hasAuiComment()
	{
		return mHasAuiComment;
	}

	@Override
	public final boolean
	hasAuiFontPitch()
	{
		return mHasAuiFontPitch;
	}

	public final boolean
	hasAuiGridChildrenInParent()
	{
		return mHasAuiGridChildrenInParent;
	}

	@Override
	public final boolean
	hasAuiGridHeight()
	{
		return mHasAuiGridHeight;
	}

	@Override
	public final boolean
	hasAuiGridWidth()
	{
		return mHasAuiGridWidth;
	}

	@Override
	public final boolean
	hasAuiHeight()
	{
		return mHasAuiHeight;
	}

	@Override
	public final boolean
	hasAuiHidden()
	{
		return mHasAuiHidden;
	}

	public final boolean
	hasAuiName()
	{
		return mHasAuiName;
	}

	@Override
	public final boolean
	hasAuiPosX()
	{
		return mHasAuiPosX;
	}

	@Override
	public final boolean
	hasAuiPosY()
	{
		return mHasAuiPosY;
	}

	public final boolean
	hasAuiSample()
	{
		return mHasAuiSample;
	}

	public final boolean
	hasAuiStyle()
	{
		return mHasAuiStyle;
	}

	public final boolean
	hasAuiTag()
	{
		return mHasAuiTag;
	}

	public final boolean
	hasAuiText()
	{ return mHasAuiText; }

	@Override
	public final boolean
	hasAuiWidth()
	{
		return mHasAuiWidth;
	}

	@Override
	public AbstractController
	createController(
		IValueContainerNode		vcNode,
		IValueNode				vNode)
	{
		Log.v("public AbstractController createController(valueContainerNode='", vcNode, "', valueNode='", vNode, "')");

		// The layout at the moment of creation picks the controller, and a later call replaces the
		// stored controller with a new one.
		if (isInStackedLayout())
		{
			mGroupController = new GroupStackedController(this);
		}
		else
		{
			mGroupController = new GroupGeneroController(this);
		}

		return mGroupController;
	}

	@Override
	public final void
	onAdded()
	{
		Log.v("public void onAdded()");

		// Ignore if WINDOW is a NAVIGATOR.

		WindowNode win = getAncestor(WindowNode.class);
		// A group with no window ancestor still gets a controller; only a navigator window makes
		// this return early, leaving mGroupController null.
		if (win != null && win.getAuiWindowType() == WindowType.NAVIGATOR)
		{
			return;
		}

		// Both arguments are null because createController uses them only in its log line.
		createController(null, null);
	}

	@Override
	public final AbstractController
	getController()
	{
		return mGroupController;
	}

	@Override
	public SizeAttribute
	getWidth()
	{
		// Is this node's WIDTH defined?
		if (mHasAuiWidth)
		{
			return mAuiWidth;
		}

		// Is this node's GRID_WIDTH defined?
		if (mHasAuiGridWidth)
		{
			// GRID_WIDTH is read as a count of characters, so a grid width of 4 yields a size of 4
			// characters.
			return new SizeAttribute(mAuiGridWidth, SizeAttribute.Unit.CHARACTER);
		}

		/*
		 * Return the right edge of the right-most child, evaluating
		 * each child's WIDTH or GRID_WIDTH AUI attribute.
		 */
		int px = 0;

		// Loop through all Gridable children.
		for (AbstractGridLayoutableNode child : getChildren(AbstractGridLayoutableNode.class))
		{
			int right;

			// A child with an explicit width contributes that width value as its edge, without
			// adding its POS_X; otherwise the edge is POS_X plus GRID_WIDTH, so POS_X 2 and
			// GRID_WIDTH 5 give 7.
			if (child.hasAuiWidth())
			{
				right = child.getWidth().getValue();
			}
			else
			{
				right = child.getAuiPosX() + child.getAuiGridWidth();
			}

			// Keeps the largest edge seen so far; children with edges 7 and 3 leave px at 7.
			px = Math.max(px, right);
		}

		// For value containers, use the position and grid size of their first cell.
		for (IValueContainerNode child : getChildren(IValueContainerNode.class))
		{
			// Each value container is measured by its first grid-layoutable child only, so every
			// value container is expected to have at least one such child.
			AbstractGridLayoutableNode gridNode = child.getFirstChild(AbstractGridLayoutableNode.class);
			int right = gridNode.getAuiPosX() + gridNode.getAuiGridWidth();

			px = Math.max(px, right);
		}

		// With no gridable children and no value containers, px is still 0, and
		// that is returned as the width.
		return new SizeAttribute(px, SizeAttribute.Unit.CHARACTER);
	}

	@Override
	public SizeAttribute
	getHeight()
	{
		// Is this node's HEIGHT defined?
		if (mHasAuiHeight)
		{
			return mAuiHeight;
		}

		// Is this node's GRID_HEIGHT defined?
		if (mHasAuiGridHeight)
		{
			// GRID_HEIGHT is likewise taken as a number of characters.
			return new SizeAttribute(mAuiGridHeight, SizeAttribute.Unit.CHARACTER);
		}

		/*
		 * Return the bottom edge of the bottom-most child, evaluating
		 * each child's HEIGHT or GRID_HEIGHT AUI attribute.
		 */
		int px = 0;

		// Loop through all Gridable children.
		for (AbstractGridLayoutableNode child : getChildren(AbstractGridLayoutableNode.class))
		{
			int bottom;

			// Same rule as for width: an explicit child height is used as the edge on its own,
			// otherwise POS_Y plus GRID_HEIGHT, so POS_Y 1 and GRID_HEIGHT 2 give 3.
			if (child.hasAuiHeight())
			{
				bottom = child.getHeight().getValue();
			}
			else
			{
				bottom = child.getAuiPosY() + child.getAuiGridHeight();
			}

			px = Math.max(px, bottom);
		}

		// For value containers, use the position and grid size of their first cell.
		for (IValueContainerNode child : getChildren(IValueContainerNode.class))
		{
			// As for width, only the first grid-layoutable child of each value container sets its
			// bottom edge.
			AbstractGridLayoutableNode gridNode = child.getFirstChild(AbstractGridLayoutableNode.class);
			int bottom = gridNode.getAuiPosY() + gridNode.getAuiGridHeight();

			px = Math.max(px, bottom);
		}

		// As in getWidth, this is 0 when there was nothing to measure.
		return new SizeAttribute(px, SizeAttribute.Unit.CHARACTER);
	}

	@Override
	public int
	getGridWidthLayoutFlags()
	{
    	// The fixed bits 3 are always present and the descendants' horizontal flexible flags are
    	// ORed in, so descendants can add bits but never remove them.
    	int horizontal = 3;

    	horizontal |= getDescendentFlexibleFlags(Orientation.HORIZONTAL);

		return horizontal;
	}

	@Override
	public int
	getGridHeightLayoutFlags()
	{
		// Same combination as the width flags, taken along the vertical axis.
		return 3 | getDescendentFlexibleFlags(Orientation.VERTICAL);
	}

	@Override
	public int
	getGridMinimumWidth()
	{
		// The group sets no minimum grid size of its own in either direction.
		return 0;
	}

	@Override
	public int
	getGridMinimumHeight()
	{
		return 0;
	}

	 @Override
	 public int
	 getStackHeightFlags()
	 {
	 	// For stack layout a group reports the constant height flag 1 and a minimum height of 0.
	 	return 1;
	 }

	 @Override
	 public int
	 getStackMinimumHeight()
	 {
	 	return 0;
	 }
}
