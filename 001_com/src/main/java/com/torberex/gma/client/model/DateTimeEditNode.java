/*
 * Stores the display attributes of a date-time edit field as typed values, each paired with a flag
 * that records whether the attribute was ever explicitly set. Attributes arrive as strings through
 * setAttribute, which parses each one into its field, raises its flag, and then forwards the same
 * pair to the superclass. getAttribute turns the stored values back into strings: booleans as
 * "1"/"0", enums through getDvmName, sizes through toString. For types outside their switches,
 * hasAttribute and getAttribute defer to the superclass. createController builds a
 * DateTimeEditController bound to this node, and the layout getters return fixed or
 * size-policy-derived flags and minimums for grid and stack layouts.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.DateTimeEditController;
import com.torberex.gma.core.android.Log;

/**
 * A node that is both stack-layoutable and attribute-bearing; its typed state lives entirely in
 * the mAui fields and their matching mHasAui flags below.
 */
public final class DateTimeEditNode extends AbstractDecorationNode implements IStackLayoutableNode, IAttributeNode
{
	/**
	 * The attribute types this node reports through getAttributeTypes. That method hands out this
	 * single static array itself, so any change a caller makes to its elements would be seen by
	 * every DateTimeEditNode.
	 */
	private static final AttributeType[] mAttributeTypes = new AttributeType[] {
	    	AttributeType.AUTO_NEXT
	      ,	AttributeType.BLINK
	      ,	AttributeType.BOLD
	      ,	AttributeType.CENTURY
	      ,	AttributeType.COLOR
	      ,	AttributeType.COLOR_CONDITION
	      ,	AttributeType.COMMENT
	      ,	AttributeType.DIM
	      ,	AttributeType.FONT_PITCH
	      ,	AttributeType.FORMAT
	      , AttributeType.GRID_HEIGHT
	      , AttributeType.GRID_WIDTH
	      , AttributeType.HEIGHT
	      , AttributeType.HIDDEN
	      ,	AttributeType.IS_PASSWORD
	      , AttributeType.JUSTIFY
	      , AttributeType.KEYBOARD_HINT
	      , AttributeType.MAX_LENGTH
	      , AttributeType.NAME
	      ,	AttributeType.PICTURE
	      , AttributeType.POS_X
	      ,	AttributeType.POS_Y
	      ,	AttributeType.PROGRAM
	      ,	AttributeType.REVERSE
	      ,	AttributeType.SAMPLE
	      ,	AttributeType.SCROLL
	      ,	AttributeType.SHIFT
	      ,	AttributeType.SIZE_POLICY
	      ,	AttributeType.STYLE
	      ,	AttributeType.TAG
	      ,	AttributeType.TEXT
	      ,	AttributeType.TTY_ATTR
	      ,	AttributeType.UNDERLINE
	      ,	AttributeType.VERIFY
	      ,	AttributeType.WIDTH
	      ,	AttributeType.PLACEHOLDER
	};

	/**
	 * Defaults returned by the typed getters and by getAttribute until setAttribute replaces them;
	 * an untouched node reports AUTO_NEXT as "0", MAX_LENGTH as "0" and COLOR as the dvm name of
	 * BLACK.
	 */
	private boolean mAuiAutoNext = false;
	private boolean mAuiBlink = false;
	private boolean mAuiBold = false;
	private String mAuiCentury = "";
	private AbstractNode.Color mAuiColor = AbstractNode.Color.BLACK;
	private String mAuiColorCondition = "";
	private String mAuiComment = "";
	private boolean mAuiDim = false;
	private AbstractNode.FontPitch mAuiFontPitch = AbstractNode.FontPitch.DEFAULT;
	private String mAuiFormat = "";
	/**
	 * Grid spans start at 1 rather than 0, so an unset node reports GRID_HEIGHT and GRID_WIDTH as
	 * "1".
	 */
	private int mAuiGridHeight = 1;
	private int mAuiGridWidth = 1;
	/**
	 * A default-constructed SizeAttribute; getHeight returns this very instance until a HEIGHT
	 * attribute replaces it with a new object.
	 */
	private SizeAttribute mAuiHeight = new SizeAttribute();
	private Visibility mAuiHidden = Visibility.VISIBLE;
	private boolean mAuiIsPassword = false;
	private TextJustify mAuiJustify = TextJustify.LEFT;
	private KeyboardHint mAuiKeyboardHint = KeyboardHint.UNKNOWN;
	private int mAuiMaxLength = 0;
	private String mAuiName = "";
	private String mAuiPicture = "";
	/**
	 * Backs the PLACEHOLDER attribute; its presence flag is mHasAuiPlaceholder further down.
	 */
	private String mAuiPlaceHolder = "";
	private int mAuiPosX = 0;
	private int mAuiPosY = 0;
	private String mAuiProgram = "";
	private boolean mAuiReverse = false;
	private String mAuiSample = "";
	private boolean mAuiScroll = false;
	private Shift mAuiShift = Shift.NONE;
	private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;
	private String mAuiStyle = "";
	private String mAuiTag = "";
	private String mAuiText = "";
	private String mAuiTtyAttr = "";
	private boolean mAuiUnderline = false;
	private boolean mAuiVerify = false;
	/**
	 * Backs WIDTH; getWidth never returns this instance but builds a new SizeAttribute from its
	 * value and unit.
	 */
	private SizeAttribute mAuiWidth = new SizeAttribute();

	/**
	 * Presence flags, one per handled attribute, all false at construction. setAttribute raises a
	 * flag after its value is stored, and no shown code lowers one again. They separate an
	 * explicit value equal to the default from an unset one: setting BOLD to "0" leaves mAuiBold
	 * false but makes mHasAuiBold true.
	 */
	private boolean mHasAuiAutoNext = false;
	private boolean mHasAuiBlink = false;
	private boolean mHasAuiBold = false;
	private boolean mHasAuiCentury = false;
	private boolean mHasAuiColor = false;
	private boolean mHasAuiColorCondition = false;
	private boolean mHasAuiComment = false;
	private boolean mHasAuiDim = false;
	private boolean mHasAuiFontPitch = false;
	private boolean mHasAuiFormat = false;
	private boolean mHasAuiGridHeight = false;
	private boolean mHasAuiGridWidth = false;
	private boolean mHasAuiHeight = false;
	private boolean mHasAuiHidden = false;
	private boolean mHasAuiIsPassword = false;
	private boolean mHasAuiJustify = false;
	private boolean mHasAuiKeyboardHint = false;
	private boolean mHasAuiMaxLength = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiPicture = false;
	private boolean mHasAuiPlaceholder = false;
	private boolean mHasAuiPosX = false;
	private boolean mHasAuiPosY = false;
	private boolean mHasAuiProgram = false;
	private boolean mHasAuiReverse = false;
	private boolean mHasAuiSample = false;
	private boolean mHasAuiScroll = false;
	private boolean mHasAuiShift = false;
	private boolean mHasAuiSizePolicy = false;
	private boolean mHasAuiStyle = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiTtyAttr = false;
	private boolean mHasAuiUnderline = false;
	private boolean mHasAuiVerify = false;
	private boolean mHasAuiWidth = false;
	
	/**
	 * Only hands the application, id reference and parent to the superclass; every attribute keeps
	 * its field default until setAttribute is called.
	 */
	public DateTimeEditNode(Application app, int idRef, AbstractNode parent)
	{
		super(app, idRef, parent);
		
		Log.v("public DateTimeEditNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	/**
	 * Fixed type tag for this node class, independent of any attribute.
	 */
	@Override
	public final NodeType getType()
	{
		return NodeType.DATE_TIME_EDIT;
	}

	@Override
	public AttributeType[] getAttributeTypes()
	{
		return mAttributeTypes;
	}

	/**
	 * Answers from the presence flags, so it is true only for attributes that setAttribute has
	 * stored, not for ones that merely hold a default value.
	 */
	@Override
	public final boolean hasAttribute(AttributeType attr)
	{	
		switch(attr)
		{
			case AUTO_NEXT: return mHasAuiAutoNext;
			case BLINK: return mHasAuiBlink;
			case BOLD: return mHasAuiBold;
			case CENTURY: return mHasAuiCentury;
			case COLOR: return mHasAuiColor;
			case COLOR_CONDITION: return mHasAuiColorCondition;
			case COMMENT: return mHasAuiComment;
			case DIM: return mHasAuiDim;
			case FONT_PITCH: return mHasAuiFontPitch;
			case FORMAT: return mHasAuiFormat;
			case GRID_HEIGHT: return mHasAuiGridHeight;
			case GRID_WIDTH: return mHasAuiGridWidth;
			case HEIGHT: return mHasAuiHeight;
			case HIDDEN: return mHasAuiHidden;
			case IS_PASSWORD: return mHasAuiIsPassword;
			case JUSTIFY: return mHasAuiJustify;
			case KEYBOARD_HINT: return mHasAuiKeyboardHint;
			case MAX_LENGTH: return mHasAuiMaxLength;
			case NAME: return mHasAuiName;
			case PICTURE: return mHasAuiPicture;
			case PLACEHOLDER: return mHasAuiPlaceholder;
			case POS_X: return mHasAuiPosX;
			case POS_Y: return mHasAuiPosY;
			case PROGRAM: return mHasAuiProgram;
			case REVERSE: return mHasAuiReverse;
			case SAMPLE: return mHasAuiSample;
			case SCROLL: return mHasAuiScroll;
			case SHIFT: return mHasAuiShift;
			case SIZE_POLICY: return mHasAuiSizePolicy;
			case STYLE: return mHasAuiStyle;
			case TAG: return mHasAuiTag;
			case TEXT: return mHasAuiText;
			case TTY_ATTR: return mHasAuiTtyAttr;
			case UNDERLINE: return mHasAuiUnderline;
			case VERIFY: return mHasAuiVerify;
			case WIDTH: return mHasAuiWidth;
			// Attribute types this class does not track are left to the superclass to answer.
			default: return super.hasAttribute(attr);
		}
	}

	/**
	 * Rebuilds the string form of a stored value in the same encoding setAttribute accepts, so a
	 * value read here can be passed back in. A bold node yields "1", which setAttribute parses
	 * back to true, and a grid width of 3 yields "3". Unset attributes return their default
	 * encoded the same way.
	 */
	@Override
	public final String getAttribute(AttributeType attr)
	{
		switch(attr)
		{
			case AUTO_NEXT: return mAuiAutoNext ? "1" : "0";
			case BLINK: return mAuiBlink ? "1" : "0";
			case BOLD: return mAuiBold ? "1" : "0";
			case CENTURY: return mAuiCentury;
			// Enum-valued attributes are written with getDvmName, the counterpart of the
			// fromDvmName calls in setAttribute.
			case COLOR: return mAuiColor.getDvmName();
			case COLOR_CONDITION: return mAuiColorCondition;
			case COMMENT: return mAuiComment;
			case DIM: return mAuiDim ? "1" : "0";
			case FONT_PITCH: return mAuiFontPitch.getDvmName();
			case FORMAT: return mAuiFormat;
			case GRID_HEIGHT: return Integer.toString(mAuiGridHeight);
			case GRID_WIDTH: return Integer.toString(mAuiGridWidth);
			// Relies on SizeAttribute.toString producing text that the SizeAttribute(String)
			// constructor in setAttribute can read back.
			case HEIGHT: return mAuiHeight.toString();
			case HIDDEN: return mAuiHidden.getDvmName();
			case IS_PASSWORD: return mAuiIsPassword ? "1" : "0";
			case JUSTIFY: return mAuiJustify.getDvmName();
			case KEYBOARD_HINT: return mAuiKeyboardHint.getDvmName();
			case MAX_LENGTH: return Integer.toString(mAuiMaxLength);
			case NAME: return mAuiName;
			case PICTURE: return mAuiPicture;
			case PLACEHOLDER: return mAuiPlaceHolder;
			case POS_X: return Integer.toString(mAuiPosX);
			case POS_Y: return Integer.toString(mAuiPosY);
			case PROGRAM: return mAuiProgram;
			case REVERSE: return mAuiReverse ? "1" : "0";
			case SAMPLE: return mAuiSample;
			case SCROLL: return mAuiScroll ? "1" : "0";
			case SHIFT: return mAuiShift.getDvmName();
			case SIZE_POLICY: return mAuiSizePolicy.getDvmName();
			case STYLE: return mAuiStyle;
			case TAG: return mAuiTag;
			case TEXT: return mAuiText;
			case TTY_ATTR: return mAuiTtyAttr;
			case UNDERLINE: return mAuiUnderline ? "1" : "0";
			case VERIFY: return mAuiVerify ? "1" : "0";
			case WIDTH: return mAuiWidth.toString();
			// Types not listed above get their string from the superclass.
			default: return super.getAttribute(attr);
		}
	}

	/**
	 * Stores a typed copy of the value and raises the matching flag, then always forwards the pair
	 * to the superclass. Boolean and integer attributes go through Integer.parseInt, which throws
	 * NumberFormatException on text such as "", "yes" or null; the exception leaves that field and
	 * flag unchanged and skips the superclass call. String attributes are stored as given, with no
	 * parsing or checks.
	 */
	@Override
	public void setAttribute(AttributeType attr, String value)
	{
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		
		switch(attr)
		{
			case AUTO_NEXT:
			{
				// Any integer other than zero counts as true: "1", "2" and "-1" all set the flag,
				// only "0" clears it, and "true" throws instead.
				mAuiAutoNext = (Integer.parseInt(value) != 0);
				mHasAuiAutoNext = true;
			}
			break;
			case BLINK:
			{
				mAuiBlink = (Integer.parseInt(value) != 0);
				mHasAuiBlink = true;
			}
			break;
			case BOLD:
			{
				mAuiBold = (Integer.parseInt(value) != 0);
				mHasAuiBold = true;
			}
			break;
			case CENTURY:
			{
				mAuiCentury = value;
				mHasAuiCentury = true;
			}
			break;
			case COLOR:
			{
				// The flag is raised whatever fromDvmName returns for the name, so
				// hasAttribute(COLOR) becomes true even if the name maps to no particular color.
				mAuiColor = AbstractNode.Color.fromDvmName(value);
				mHasAuiColor = true;
			}
			break;
			case COLOR_CONDITION:
			{
				mAuiColorCondition = value;
				mHasAuiColorCondition = true;
			}
			break;
			case COMMENT:
			{
				mAuiComment = value;
				mHasAuiComment = true;
			}
			break;
			case DIM:
			{
				mAuiDim = (Integer.parseInt(value) != 0);
				mHasAuiDim = true;
			}
			break;
			case FONT_PITCH:
			{
				mAuiFontPitch = AbstractNode.FontPitch.fromDvmName(value);
				mHasAuiFontPitch = true;
			}
			break;
			case FORMAT:
			{
				mAuiFormat = value;
				mHasAuiFormat = true;
			}
			break;
			case GRID_HEIGHT:
			{
				// Stored exactly as parsed with no range check, so "0" or a negative span is kept
				// as is and reported back by getAuiGridHeight.
				mAuiGridHeight = Integer.parseInt(value);
				mHasAuiGridHeight = true;
			}
			break;
			case GRID_WIDTH:
			{
				mAuiGridWidth = Integer.parseInt(value);
				mHasAuiGridWidth = true;
			}
			break;
			case HEIGHT:
			{
				// Replaces the SizeAttribute object rather than mutating it, so a reference
				// obtained earlier from getAuiHeight or getHeight keeps the old size.
				mAuiHeight = new SizeAttribute(value);
				mHasAuiHeight = true;
			}
			break;
			case HIDDEN:
			{
				mAuiHidden = Visibility.fromDvmName(value);
				mHasAuiHidden = true;
			}
			break;
			case IS_PASSWORD:
			{
				mAuiIsPassword = (Integer.parseInt(value) != 0);
				mHasAuiIsPassword = true;
			}
			break;
			case JUSTIFY:
			{
				mAuiJustify = TextJustify.fromDvmName(value);
				mHasAuiJustify = true;
			}
			break;
			case KEYBOARD_HINT:
			{
				mAuiKeyboardHint = KeyboardHint.fromDvmName(value);
				mHasAuiKeyboardHint = true;
			}
			break;
			case MAX_LENGTH:
			{
				// No limit is applied here; "0", the field default, is stored just like any other
				// parsed length.
				mAuiMaxLength = Integer.parseInt(value);
				mHasAuiMaxLength = true;
			}
			break;
			case NAME:
			{
				mAuiName = value;
				mHasAuiName = true;
			}
			break;
			case PICTURE:
			{
				mAuiPicture = value;
				mHasAuiPicture = true;
			}
			break;
			case PLACEHOLDER:
			{
				mAuiPlaceHolder = value;
				mHasAuiPlaceholder = true;
			}
			break;
			case POS_X:
			{
				mAuiPosX = Integer.parseInt(value);
				mHasAuiPosX = true;
			}
			break;
			case POS_Y:
			{
				mAuiPosY = Integer.parseInt(value);
				mHasAuiPosY = true;
			}
			break;
			case PROGRAM:
			{
				mAuiProgram = value;
				mHasAuiProgram = true;
			}
			break;
			case REVERSE:
			{
				mAuiReverse = (Integer.parseInt(value) != 0);
				mHasAuiReverse = true;
			}
			break;
			case SAMPLE:
			{
				mAuiSample = value;
				mHasAuiSample = true;
			}
			break;
			case SCROLL:
			{
				mAuiScroll = (Integer.parseInt(value) != 0);
				mHasAuiScroll = true;
			}
			break;
			case SHIFT:
			{
				mAuiShift = Shift.fromDvmName(value);
				mHasAuiShift = true;
			}
			break;
			case SIZE_POLICY:
			{
				mAuiSizePolicy = SizePolicy.fromDvmName(value);
				mHasAuiSizePolicy = true;
			}
			break;
			case STYLE:
			{
				mAuiStyle = value;
				mHasAuiStyle = true;
			}
			break;
			case TAG:
			{
				mAuiTag = value;
				mHasAuiTag = true;
			}
			break;
			case TEXT:
			{
				mAuiText = value;
				mHasAuiText = true;
			}
			break;
			case TTY_ATTR:
			{
				mAuiTtyAttr = value;
				mHasAuiTtyAttr = true;
			}
			break;
			case UNDERLINE:
			{
				mAuiUnderline = (Integer.parseInt(value) != 0);
				mHasAuiUnderline = true;
			}
			break;
			case VERIFY:
			{
				mAuiVerify = (Integer.parseInt(value) != 0);
				mHasAuiVerify = true;
			}
			break;
			case WIDTH:
			{
				// Like HEIGHT, a fresh object is assigned; getWidth copies from whichever instance
				// is current.
				mAuiWidth = new SizeAttribute(value);
				mHasAuiWidth = true;
			}
			break;
			// Types this class does not store leave local state untouched but still reach the
			// superclass below.
			default: break;
		}
		
		// Runs for every attribute type, including those handled above, after the local field and
		// flag are updated, so the superclass sees every pair that was set here.
		super.setAttribute(attr, value);
	}
	
	/**
	 * The typed getters return the stored field whether or not it was ever set; pair them with the
	 * has methods to tell a default from an explicit value.
	 */
	public final boolean isAuiAutoNext()
	{
		return mAuiAutoNext;
	}
	
	public final boolean isAuiBlink()
	{
		return mAuiBlink;
	}
	
	public final boolean isAuiBold()
	{
		return mAuiBold;
	}
	
	public final String getAuiCentury()
	{
		return mAuiCentury;
	}
	
	public final AbstractNode.Color getAuiColor()
	{
		return mAuiColor;
	}
	
	public final String getAuiColorCondition()
	{
		return mAuiColorCondition;
	}
	
	public final String getAuiComment()
	{
		return mAuiComment;
	}
	
	public final boolean isAuiDim()
	{
		return mAuiDim;
	}
	
	public final AbstractNode.FontPitch getAuiFontPitch()
	{
		return mAuiFontPitch;
	}
	
	public final String getAuiFormat()
	{
		return mAuiFormat;
	}
	
	public final int getAuiGridHeight()
	{
		return mAuiGridHeight;
	}
	
	public final int getAuiGridWidth()
	{
		return mAuiGridWidth;
	}
	
	public final SizeAttribute getAuiHeight()
	{
		return mAuiHeight;
	}
	
	public final Visibility getAuiHidden()
	{
		return mAuiHidden;
	}
	
	public final boolean isAuiIsPassword()
	{
		return mAuiIsPassword;
	}
	
	public final TextJustify getAuiJustify()
	{
		return mAuiJustify;
	}
	
	public final KeyboardHint getAuiKeyboardHint()
	{
		return mAuiKeyboardHint;
	}
	
	public final int getAuiMaxLength()
	{
		return mAuiMaxLength;
	}
	
	public final String getAuiName()
	{
		return mAuiName;
	}
	
	public final String getAuiPicture()
	{
		return mAuiPicture;
	}
	
	public final String getAuiPlaceHolder()
	{
		return mAuiPlaceHolder;
	}
	
	public final int getAuiPosX()
	{
		return mAuiPosX;
	}
	
	public final int getAuiPosY()
	{
		return mAuiPosY;
	}
	
	public final String getAuiProgram()
	{
		return mAuiProgram;
	}
	
	public final boolean isAuiReverse()
	{
		return mAuiReverse;
	}
	
	public final String getAuiSample()
	{
		return mAuiSample;
	}
	
	public final boolean isAuiScroll()
	{
		return mAuiScroll;
	}
	
	public final Shift getAuiShift()
	{
		return mAuiShift;
	}
	
	public final SizePolicy getAuiSizePolicy()
	{
		return mAuiSizePolicy;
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
	
	public final String getAuiTtyAttr()
	{
		return mAuiTtyAttr;
	}
	
	public final boolean isAuiUnderline()
	{
		return mAuiUnderline;
	}
	
	public final boolean isAuiVerify()
	{
		return mAuiVerify;
	}
	
	public final SizeAttribute getAuiWidth()
	{
		return mAuiWidth;
	}
	
	/**
	 * Each has method returns the same flag that hasAttribute reports for the corresponding type.
	 */
	public final boolean hasAuiAutoNext()
	{
		return mHasAuiAutoNext;
	}
	
	public final boolean hasAuiBlink()
	{
		return mHasAuiBlink;
	}
	
	public final boolean hasAuiBold()
	{
		return mHasAuiBold;
	}

	public final boolean hasAuiCentury()
	{
		return mHasAuiCentury;
	}
	
	public final boolean hasAuiColor()
	{
		return mHasAuiColor;
	}
	
	public final boolean hasAuiColorCondition()
	{
		return mHasAuiColorCondition;
	}
	
	public final boolean hasAuiComment()
	{
		return mHasAuiComment;
	}
	
	public final boolean hasAuiDim()
	{
		return mHasAuiDim;
	}
	
	public final boolean hasAuiFontPitch()
	{
		return mHasAuiFontPitch;
	}
	
	public final boolean hasAuiFormat()
	{
		return mHasAuiFormat;
	}
	
	public final boolean hasAuiGridHeight()
	{
		return mHasAuiGridHeight;
	}
	
	public final boolean hasAuiGridWidth()
	{
		return mHasAuiGridWidth;
	}
	
	public final boolean hasAuiHeight()
	{
		return mHasAuiHeight;
	}
	
	public final boolean hasAuiHidden()
	{
		return mHasAuiHidden;
	}
	
	public final boolean hasAuiIsPassword()
	{
		return mHasAuiIsPassword;
	}
	
	public final boolean hasAuiJustify()
	{
		return mHasAuiJustify;
	}
	
	public final boolean hasAuiKeyboardHint()
	{
		return mHasAuiKeyboardHint;
	}
	
	public final boolean hasAuiMaxLength()
	{
		return mHasAuiMaxLength;
	}
	
	public final boolean hasAuiName()
	{
		return mHasAuiName;
	}
	
	public final boolean hasAuiPicture()
	{
		return mHasAuiPicture;
	}
	
	/**
	 * Reads mHasAuiPlaceholder, the flag raised by the PLACEHOLDER case in setAttribute.
	 */
	public final boolean hasAuiPlaceHolder() 
	{
		return mHasAuiPlaceholder;
	}
	
	
	public final boolean hasAuiPosX()
	{
		return mHasAuiPosX;
	}
	
	public final boolean hasAuiPosY()
	{
		return mHasAuiPosY;
	}
	
	public final boolean hasAuiProgram()
	{
		return mHasAuiProgram;
	}
	
	public final boolean hasAuiReverse()
	{
		return mHasAuiReverse;
	}
	
	public final boolean hasAuiSample()
	{
		return mHasAuiSample;
	}
	
	public final boolean hasAuiScroll()
	{
		return mHasAuiScroll;
	}
	
	public final boolean hasAuiShift()
	{
		return mHasAuiShift;
	}
	
	public final boolean hasAuiSizePolicy()
	{
		return mHasAuiSizePolicy;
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
	
	public final boolean hasAuiTtyAttr()
	{
		return mHasAuiTtyAttr;
	}
	
	public final boolean hasAuiUnderline()
	{
		return mHasAuiUnderline;
	}
	
	public final boolean hasAuiVerify()
	{
		return mHasAuiVerify;
	}
	
	public final boolean hasAuiWidth()
	{
		return mHasAuiWidth;
	}

	/**
	 * Builds a new controller on every call, giving it this node together with the supplied value
	 * container and value node; the node keeps no reference to the controller it returns.
	 */
	@Override
	public AbstractController createController(IValueContainerNode context, IValueNode variable)
	{
		Log.v("public AbstractController createController(valueContainerNode='", context, "', valueNode='", variable, "')");		
		AbstractController controller = new DateTimeEditController(this, context, variable);
		return controller;
	}

	/**
	 * Returns a new SizeAttribute built from the stored value and unit, so changes made by the
	 * caller do not reach mAuiWidth.
	 */
	@Override
	public SizeAttribute getWidth() {
		return new SizeAttribute(mAuiWidth.getValue(), mAuiWidth.getUnit());
	}

	/**
	 * Unlike getWidth, this returns the stored instance itself.
	 */
	@Override
	public SizeAttribute getHeight() {
		return mAuiHeight;
	}

	/**
	 * The size policy counts only when it was explicitly set. An unset node returns 8 even though
	 * its field default is INITIAL. An explicit INITIAL gives 4, DYNAMIC gives 3, and any other
	 * explicitly set policy falls back to 8.
	 */
	@Override
	public int getGridWidthLayoutFlags() {
            		
        // 8: default width flags, 3: dynamic size policy, 4: initial size policy
        int retVal = 8;
        
        if (hasAuiSizePolicy()) {
            AbstractNode.SizePolicy policy = getAuiSizePolicy();

            if (policy == AbstractNode.SizePolicy.DYNAMIC) {
            	retVal = 3;
            }
            else if (policy == AbstractNode.SizePolicy.INITIAL) {                   	
            	retVal = 4;
            }
        }	
        
        return retVal;
	}

	/**
	 * A constant 7 that no height or size-policy attribute affects.
	 */
	@Override
	public int getGridHeightLayoutFlags() {
		return 7;
	}

	/**
	 * Returns zero whatever the HEIGHT attribute holds; the stored size is exposed separately
	 * through getHeight.
	 */
	@Override
	public int getGridMinimumHeight() {
		return 0;
	}

	/**
	 * Returns zero whatever the WIDTH attribute holds; the stored size is exposed separately
	 * through getWidth.
	 */
	@Override
	public int getGridMinimumWidth() {
		return 0;
	}

	/**
	 * A constant 1 for stack layout, independent of every attribute on this node.
	 */
	@Override
	public int getStackHeightFlags() {
		return 1;
	}

	/**
	 * Always zero, whatever HEIGHT or GRID_HEIGHT was set to.
	 */
	@Override
	public int getStackMinimumHeight() {
		return 0;
	}	
}
