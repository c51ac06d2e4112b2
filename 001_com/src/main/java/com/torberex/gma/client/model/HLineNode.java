/*
 * Models a horizontal line element. It keeps fourteen attributes as typed values with presence
 * flags, read and written as strings through hasAttribute, getAttribute and setAttribute and
 * through typed getters. setAttribute parses the string into its field, marks it present and then
 * always forwards the pair to the superclass. Adding the node always creates an HLineController,
 * which getController then returns. Its computed width and height are just the stored WIDTH and
 * HEIGHT, and its layout flags and minimums are constants.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.HLineController;
import com.torberex.gma.core.android.Log;

/**
 * The HLine node class.
 */
public final
class HLineNode
	extends AbstractGridLayoutableNode
{
	/**
	 * @see AbstractNode#AttributeType
	 */
	private static final AttributeType[] mAttributeTypes =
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
		AttributeType.STYLE,
		AttributeType.TAG,
		AttributeType.TEXT,
		AttributeType.WIDTH,
	};

	/**
	 * Set by createController, which onAdded calls; null before the node is added.
	 */
	private HLineController			mHLineController;
	
	/**
	 * Defaults match what getAttribute reports before any setAttribute call: empty strings, grid
	 * size 1, position 0, default pitch, visible and default-constructed sizes.
	 */
	private String					mAuiComment = "";
	private FontPitch 				mAuiFontPitch = FontPitch.DEFAULT;
	private int 					mAuiGridHeight = 1;
	private int 					mAuiGridWidth = 1;
	private SizeAttribute			mAuiHeight = new SizeAttribute();
	private Visibility 				mAuiHidden = Visibility.VISIBLE;
	private String 					mAuiName = "";
	private int 					mAuiPosX = 0;
	private int 					mAuiPosY = 0;
	private String 					mAuiSample = "";
	private String 					mAuiStyle = "";
	private String 					mAuiTag = "";
	private String 					mAuiText = "";
	private SizeAttribute 			mAuiWidth = new SizeAttribute();

	/**
	 * Each flag turns true only when setAttribute stores the matching value and is never reset in
	 * this class.
	 */
	private boolean					mHasAuiComment = false;
	private boolean 				mHasAuiFontPitch = false;
	private boolean 				mHasAuiGridHeight = false;
	private boolean 				mHasAuiGridWidth = false;
	private boolean 				mHasAuiHeight = false;
	private boolean 				mHasAuiHidden = false;
	private boolean 				mHasAuiName = false;
	private boolean 				mHasAuiPosX = false;
	private boolean 				mHasAuiPosY = false;
	private boolean 				mHasAuiSample = false;
	private boolean 				mHasAuiStyle = false;
	private boolean 				mHasAuiTag = false;
	private boolean 				mHasAuiText = false;
	private boolean 				mHasAuiWidth = false;

	public
	HLineNode(
		Application	app,
		int				idRef,
		AbstractNode	parent)
	{
		super(app, idRef, parent);

		Log.v("public HLineNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	@Override
	public final NodeType
	getType()
	{
		return NodeType.H_LINE;
	}

	/**
	 * @return an array of all possible attributes for this node.
	 */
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
	public final boolean
	hasAttribute(AttributeType attr)
	{
		// Attributes not listed here fall through to the superclass for the answer.
		switch (attr)
		{
			case COMMENT:			return mHasAuiComment;
			case FONT_PITCH:		return mHasAuiFontPitch;
			case GRID_HEIGHT:		return mHasAuiGridHeight;
			case GRID_WIDTH:		return mHasAuiGridWidth;
			case HEIGHT:			return mHasAuiHeight;
			case HIDDEN:			return mHasAuiHidden;
			case NAME:				return mHasAuiName;
			case POS_X:				return mHasAuiPosX;
			case POS_Y:				return mHasAuiPosY;
			case SAMPLE:			return mHasAuiSample;
			case STYLE:				return mHasAuiStyle;
			case TAG:				return mHasAuiTag;
			case TEXT:				return mHasAuiText;
			case WIDTH:				return mHasAuiWidth;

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
		// Typed fields are converted back to strings: integers in decimal, enums by their DVM name
		// and sizes through SizeAttribute.toString.
		switch (attr)
		{
			case COMMENT:			return mAuiComment;
			case FONT_PITCH:		return mAuiFontPitch.getDvmName();
			case GRID_HEIGHT:		return Integer.toString(mAuiGridHeight);
			case GRID_WIDTH:		return Integer.toString(mAuiGridWidth);
			case HEIGHT:			return mAuiHeight.toString();
			case HIDDEN:			return mAuiHidden.getDvmName();
			case NAME:				return mAuiName;
			case POS_X:				return Integer.toString(mAuiPosX);
			case POS_Y:				return Integer.toString(mAuiPosY);
			case SAMPLE:			return mAuiSample;
			case STYLE:				return mAuiStyle;
			case TAG:				return mAuiTag;
			case TEXT:				return mAuiText;
			case WIDTH:				return mAuiWidth.toString();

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

		// The switch has no default, so an attribute without a case changes no field here but
		// still reaches the superclass call below.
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

			case GRID_HEIGHT:
			{
				// Integer.parseInt("2") stores 2; a non-numeric string throws
				// NumberFormatException and leaves both field and flag unchanged.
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
				// A new SizeAttribute is parsed from the string and replaces the old object rather
				// than changing it in place.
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

		// Runs for every attribute after the local field update, so the superclass always sees the
		// same pair.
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
	 * Each presence getter mirrors hasAttribute for the same attribute and stays false until
	 * setAttribute stores a value.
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
	{
		return mHasAuiText;
	}

	@Override
	public final boolean
	hasAuiWidth()
	{
		return mHasAuiWidth;
	}

	/**
	 * @return the calculated width of this node.
	 */
	@Override
	public SizeAttribute
	getWidth()
	{
		// Returns the stored WIDTH even when it was never set, giving the default-constructed
		// SizeAttribute; GRID_WIDTH plays no part in this result.
		return mAuiWidth;
	}
	
	/**
	 * @return the calculated height of this node.
	 */
	@Override
	public SizeAttribute
	getHeight()
	{
		// Likewise returns the stored HEIGHT whether or not it was set, ignoring GRID_HEIGHT.
		return mAuiHeight;
	}

	@Override
	public final void
	onAdded()
	{
		Log.v("public void onAdded()");

		// A line gets its controller as soon as it is added, whatever window type it is in.
		createController(null, null);
	}
	
	/**
	 * Create the controller of this node.
	 */
	@Override
	public AbstractController
	createController(
		IValueContainerNode	vcNode,
		IValueNode			vNode)
	{
		Log.v("public AbstractController createController(valueContainerNode='", vcNode, "', valueNode='", vNode, "')");

		// Each call replaces the previous controller, and the arguments appear only in the log
		// line.
		mHLineController = new HLineController(this);
		
		return mHLineController;
	}

	/**
	 * @return the controller of this node, or null if this node does not require a controller.
	 */
	@Override
	public HLineController
	getController()
	{
		return mHLineController;
	}

	@Override
	public int
	getGridWidthLayoutFlags()
	{
		// Constant flags 3, with no bits gathered from descendants.
		return 3;
	}

	@Override
	public int
	getGridHeightLayoutFlags()
	{
		return 3;
	}

	@Override
	public int
	getGridMinimumWidth()
	{
		// The line sets no minimum grid size in either direction.
		return 0;
	}

	@Override
	public int
	getGridMinimumHeight()
	{
		return 0;
	}
}
