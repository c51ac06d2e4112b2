/*
 * Holds the attributes of a text-entry node as typed fields, each paired with a flag that records
 * whether a value was ever received. Attribute text arrives through setAttribute, which parses it
 * into the typed field, sets the flag and then passes the same pair to the parent class.
 * getAttribute turns a typed field back into text, and hasAttribute reports the flag; both fall
 * back to the parent class for attributes not kept here. Rendering code reads the typed getters,
 * the action accessors and the grid layout methods. createController builds the controller that
 * getController later returns.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.XEditController;
import com.torberex.gma.core.android.Log;

public final class XEditNode extends AbstractDecorationNode implements IActionNode, IEditableNode, IAttributeNode
{
	/**
	 * Lists the attributes this node keeps in its own fields, matching the cases of the three
	 * switches below. getAttributeTypes hands out this array itself rather than a copy, so every
	 * instance shares it and callers must not modify it.
	 */
	private static final AttributeType[] mAttributeTypes = { AttributeType.ACTION, AttributeType.ACTION_IMAGE, AttributeType.ACTION_ACTIVE,
			AttributeType.ACTION_TEXT, AttributeType.AUTO_NEXT, AttributeType.BOLD, AttributeType.CENTURY, AttributeType.COLOR,
			AttributeType.COLOR_CONDITION, AttributeType.COMMENT, AttributeType.DIM, AttributeType.FONT_PITCH, AttributeType.FORMAT,
			AttributeType.GRID_HEIGHT, AttributeType.GRID_WIDTH, AttributeType.HEIGHT, AttributeType.HIDDEN, AttributeType.IS_PASSWORD,
			AttributeType.JUSTIFY, AttributeType.BLINK, AttributeType.KEYBOARD_HINT, AttributeType.MAX_LENGTH, AttributeType.NAME, AttributeType.PICTURE,
			AttributeType.ACTION_ID_REF, AttributeType.POS_X, AttributeType.POS_Y, AttributeType.PROGRAM, AttributeType.REVERSE, AttributeType.SAMPLE,
			AttributeType.SCROLL, AttributeType.SHIFT, AttributeType.SIZE_POLICY, AttributeType.STYLE, AttributeType.TAG, AttributeType.TEXT,
			AttributeType.TTY_ATTR, AttributeType.UNDERLINE, AttributeType.VERIFY, AttributeType.WIDTH };

	/**
	 * Set by createController and returned by getController. It stays null until createController
	 * is first called, and each later call replaces it.
	 */
	private XEditController mController;

	/**
	 * Each value field starts at a default that getAttribute and the getters report even when
	 * nothing was received; for example, ACTION_ID_REF reads as "-1" and GRID_WIDTH as "1". Only
	 * the matching mHas flag tells a default from a received value.
	 */
	private String mAuiAction = "";
	private int mAuiActionIdRef = -1;
	private boolean mAuiActionActive = false;
	private String mAuiActionImage = "";
	private String mAuiActionText = "";
	private boolean mAuiAutoNext = false;
	private boolean mAuiBlink = false;
	private boolean mAuiBold = false;
	private String mAuiCentury = "";
	private Color mAuiColor = Color.BLACK;
	private String mAuiColorCondition = "";
	private String mAuiComment = "";
	private boolean mAuiDim = false;
	private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
	private String mAuiFormat = "";
	private int mAuiGridHeight = 1;
	private int mAuiGridWidth = 1;
	private SizeAttribute mAuiHeight = new SizeAttribute();
	private Visibility mAuiHidden = Visibility.VISIBLE;
	private boolean mAuiIsPassword = false;
	private TextJustify mAuiJustify = TextJustify.LEFT;
	private KeyboardHint mAuiKeyboardHint = KeyboardHint.UNKNOWN;
	private int mAuiMaxLength = 0;
	private String mAuiName = "";
	private String mAuiPicture = "";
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
	private SizeAttribute mAuiWidth = new SizeAttribute();

	/**
	 * setAttribute sets each flag to true once the matching attribute has parsed. Nothing in this
	 * class sets a flag back to false, so it stays true through later updates.
	 */
	private boolean mHasAuiAction = false;
	private boolean mHasAuiActionIdRef = false;
	private boolean mHasAuiActionActive = false;
	private boolean mHasAuiActionImage = false;
	private boolean mHasAuiActionText = false;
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
	 * The parent class receives the application, the id reference and the parent node; this
	 * constructor only adds a verbose log line.
	 */
	public XEditNode(Application app, int idRef, AbstractNode parent)
	{
		super(app, idRef, parent);
		Log.v("public XEditNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	@Override
	public final NodeType getType()
	{
		return NodeType.XEDIT;
	}
	
	@Override
	public AttributeType[] getAttributeTypes()
	{
		return XEditNode.mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(AttributeType attr)
	{
		// Answers from the mHas flag, not from the value, so an attribute still at its default
		// reports false. Attributes not listed here are answered by the parent class.
		switch (attr)
		{
			case ACTION:
				return mHasAuiAction;
			case ACTION_ID_REF:
				return mHasAuiActionIdRef;
			case ACTION_ACTIVE:
				return mHasAuiActionActive;
			case ACTION_IMAGE:
				return mHasAuiActionImage;
			case ACTION_TEXT:
				return mHasAuiActionText;
			case AUTO_NEXT:
				return mHasAuiAutoNext;
			case BLINK:
				return mHasAuiBlink;
			case BOLD:
				return mHasAuiBold;
			case CENTURY:
				return mHasAuiCentury;
			case COLOR:
				return mHasAuiColor;
			case COLOR_CONDITION:
				return mHasAuiColorCondition;
			case COMMENT:
				return mHasAuiComment;
			case DIM:
				return mHasAuiDim;
			case FONT_PITCH:
				return mHasAuiFontPitch;
			case FORMAT:
				return mHasAuiFormat;
			case GRID_HEIGHT:
				return mHasAuiGridHeight;
			case GRID_WIDTH:
				return mHasAuiGridWidth;
			case HEIGHT:
				return mHasAuiHeight;
			case HIDDEN:
				return mHasAuiHidden;
			case IS_PASSWORD:
				return mHasAuiIsPassword;
			case JUSTIFY:
				return mHasAuiJustify;
			case KEYBOARD_HINT:
				return mHasAuiKeyboardHint;
			case MAX_LENGTH:
				return mHasAuiMaxLength;
			case NAME:
				return mHasAuiName;
			case PICTURE:
				return mHasAuiPicture;
			case POS_X:
				return mHasAuiPosX;
			case POS_Y:
				return mHasAuiPosY;
			case PROGRAM:
				return mHasAuiProgram;
			case REVERSE:
				return mHasAuiReverse;
			case SAMPLE:
				return mHasAuiSample;
			case SCROLL:
				return mHasAuiScroll;
			case SHIFT:
				return mHasAuiShift;
			case SIZE_POLICY:
				return mHasAuiSizePolicy;
			case STYLE:
				return mHasAuiStyle;
			case TAG:
				return mHasAuiTag;
			case TEXT:
				return mHasAuiText;
			case TTY_ATTR:
				return mHasAuiTtyAttr;
			case UNDERLINE:
				return mHasAuiUnderline;
			case VERIFY:
				return mHasAuiVerify;
			case WIDTH:
				return mHasAuiWidth;
			default:
				return super.hasAttribute(attr);
		}
	}

	@Override
	public final String getAttribute(AttributeType attr)
	{
		// Turns the typed value back into text: booleans become "1" or "0", integers use
		// Integer.toString, enum values use getDvmName and sizes use toString. Booleans come out
		// normalised, so a received "2" reads back as "1".
		switch (attr)
		{
			case ACTION:
				return mAuiAction;
			case ACTION_ID_REF:
				return Integer.toString(mAuiActionIdRef);
			case ACTION_ACTIVE:
				return mAuiActionActive ? "1" : "0";
			case ACTION_IMAGE:
				return mAuiActionImage;
			case ACTION_TEXT:
				return mAuiActionText;
			case AUTO_NEXT:
				return mAuiAutoNext ? "1" : "0";
			case BLINK:
				return mAuiBlink ? "1" : "0";
			case BOLD:
				return mAuiBold ? "1" : "0";
			case CENTURY:
				return mAuiCentury;
			case COLOR:
				return mAuiColor.getDvmName();
			case COLOR_CONDITION:
				return mAuiColorCondition;
			case COMMENT:
				return mAuiComment;
			case DIM:
				return mAuiDim ? "1" : "0";
			case FONT_PITCH:
				return mAuiFontPitch.getDvmName();
			case FORMAT:
				return mAuiFormat;
			case GRID_HEIGHT:
				return Integer.toString(mAuiGridHeight);
			case GRID_WIDTH:
				return Integer.toString(mAuiGridWidth);
			case HEIGHT:
				return mAuiHeight.toString();
			case HIDDEN:
				return mAuiHidden.getDvmName();
			case IS_PASSWORD:
				return mAuiIsPassword ? "1" : "0";
			case JUSTIFY:
				return mAuiJustify.getDvmName();
			case KEYBOARD_HINT:
				return mAuiKeyboardHint.getDvmName();
			case MAX_LENGTH:
				return Integer.toString(mAuiMaxLength);
			case NAME:
				return mAuiName;
			case PICTURE:
				return mAuiPicture;
			case POS_X:
				return Integer.toString(mAuiPosX);
			case POS_Y:
				return Integer.toString(mAuiPosY);
			case PROGRAM:
				return mAuiProgram;
			case REVERSE:
				return mAuiReverse ? "1" : "0";
			case SAMPLE:
				return mAuiSample;
			case SCROLL:
				return mAuiScroll ? "1" : "0";
			case SHIFT:
				return mAuiShift.getDvmName();
			case SIZE_POLICY:
				return mAuiSizePolicy.getDvmName();
			case STYLE:
				return mAuiStyle;
			case TAG:
				return mAuiTag;
			case TEXT:
				return mAuiText;
			case TTY_ATTR:
				return mAuiTtyAttr;
			case UNDERLINE:
				return mAuiUnderline ? "1" : "0";
			case VERIFY:
				return mAuiVerify ? "1" : "0";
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

		// Numeric and boolean attributes go through Integer.parseInt, which throws
		// NumberFormatException on text such as "" or "abc". The throw comes before the flag is
		// set and before super.setAttribute, so the node keeps its previous value and flag.
		switch (attr)
		{
			case ACTION:
				mAuiAction = value;
				mHasAuiAction = true;
				break;
			case ACTION_ID_REF:
				// The parsed integer is stored, so text such as "007" reads back through
				// getAttribute as "7".
				mAuiActionIdRef = Integer.parseInt(value);
				mHasAuiActionIdRef = true;
				break;
			case ACTION_ACTIVE:
				// Any non-zero integer counts as true: "1", "2" and "-1" all give true, and only
				// "0" gives false.
				mAuiActionActive = Integer.parseInt(value) != 0;
				mHasAuiActionActive = true;
				break;
			case ACTION_IMAGE:
				mAuiActionImage = value;
				mHasAuiActionImage = true;
				break;
			case ACTION_TEXT:
				mAuiActionText = value;
				mHasAuiActionText = true;
				break;
			case AUTO_NEXT:
				mAuiAutoNext = Integer.parseInt(value) != 0;
				mHasAuiAutoNext = true;
				break;
			case BLINK:
				mAuiBlink = Integer.parseInt(value) != 0;
				mHasAuiBlink = true;
				break;
			case BOLD:
				mAuiBold = Integer.parseInt(value) != 0;
				mHasAuiBold = true;
				break;
			case CENTURY:
				mAuiCentury = value;
				mHasAuiCentury = true;
				break;
			case COLOR:
				// Enum attributes are decoded by the enum's fromDvmName; getAttribute writes them
				// back with getDvmName.
				mAuiColor = Color.fromDvmName(value);
				mHasAuiColor = true;
				break;
			case COLOR_CONDITION:
				mAuiColorCondition = value;
				mHasAuiColorCondition = true;
				break;
			case COMMENT:
				mAuiComment = value;
				mHasAuiComment = true;
				break;
			case DIM:
				mAuiDim = Integer.parseInt(value) != 0;
				mHasAuiDim = true;
				break;
			case FONT_PITCH:
				mAuiFontPitch = FontPitch.fromDvmName(value);
				mHasAuiFontPitch = true;
				break;
			case FORMAT:
				mAuiFormat = value;
				mHasAuiFormat = true;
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
				// A new SizeAttribute is built from the text on each call, replacing the default
				// instance created with the field.
				mAuiHeight = new SizeAttribute(value);
				mHasAuiHeight = true;
				break;
			case HIDDEN:
				mAuiHidden = Visibility.fromDvmName(value);
				mHasAuiHidden = true;
				break;
			case IS_PASSWORD:
				mAuiIsPassword = Integer.parseInt(value) != 0;
				mHasAuiIsPassword = true;
				break;
			case JUSTIFY:
				mAuiJustify = TextJustify.fromDvmName(value);
				mHasAuiJustify = true;
				break;
			case KEYBOARD_HINT:
				mAuiKeyboardHint = KeyboardHint.fromDvmName(value);
				mHasAuiKeyboardHint = true;
				break;
			case MAX_LENGTH:
				mAuiMaxLength = Integer.parseInt(value);
				mHasAuiMaxLength = true;
				break;
			case NAME:
				mAuiName = value;
				mHasAuiName = true;
				break;
			case PICTURE:
				mAuiPicture = value;
				mHasAuiPicture = true;
				break;
			case POS_X:
				mAuiPosX = Integer.parseInt(value);
				mHasAuiPosX = true;
				break;
			case POS_Y:
				mAuiPosY = Integer.parseInt(value);
				mHasAuiPosY = true;
				break;
			case PROGRAM:
				mAuiProgram = value;
				mHasAuiProgram = true;
				break;
			case REVERSE:
				mAuiReverse = Integer.parseInt(value) != 0;
				mHasAuiReverse = true;
				break;
			case SAMPLE:
				mAuiSample = value;
				mHasAuiSample = true;
				break;
			case SCROLL:
				mAuiScroll = Integer.parseInt(value) != 0;
				mHasAuiScroll = true;
				break;
			case SHIFT:
				mAuiShift = Shift.fromDvmName(value);
				mHasAuiShift = true;
				break;
			case SIZE_POLICY:
				mAuiSizePolicy = SizePolicy.fromDvmName(value);
				mHasAuiSizePolicy = true;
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
			case TTY_ATTR:
				mAuiTtyAttr = value;
				mHasAuiTtyAttr = true;
				break;
			case UNDERLINE:
				mAuiUnderline = Integer.parseInt(value) != 0;
				mHasAuiUnderline = true;
				break;
			case VERIFY:
				mAuiVerify = Integer.parseInt(value) != 0;
				mHasAuiVerify = true;
				break;
			case WIDTH:
				mAuiWidth = new SizeAttribute(value);
				mHasAuiWidth = true;
				break;
			// Attributes not kept here still reach the parent class through the call below.
			default:
				break;
		}

		// Runs for every attribute, including those handled above, so the parent class sees each
		// value as well. It is reached only if the parsing above did not throw.
		super.setAttribute(attr, value);
	}

	public final String getAuiAction()
	{
		return mAuiAction;
	}

	public final int getAuiActionIdRef()
	{
		return mAuiActionIdRef;
	}

	public final boolean isAuiActionActive()
	{
		return mAuiActionActive;
	}

	public final String getAuiActionImage()
	{
		return mAuiActionImage;
	}

	public final String getAuiActionText()
	{
		return mAuiActionText;
	}

	public final boolean isAuiAutoNext()
	{
		return mAuiAutoNext;
	}

	public final boolean isAuiBlink()
	{
		return mAuiBlink;
	}

	@Override
	public final boolean isAuiBold()
	{
		return mAuiBold;
	}

	public final String getAuiCentury()
	{
		return mAuiCentury;
	}

	@Override
	public final Color getAuiColor()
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

	@Override
	public final FontPitch getAuiFontPitch()
	{
		return mAuiFontPitch;
	}

	public final String getAuiFormat()
	{
		return mAuiFormat;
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
	public final Visibility getAuiHidden()
	{
		return mAuiHidden;
	}

	@Override
	public final boolean isAuiIsPassword()
	{
		return mAuiIsPassword;
	}

	@Override
	public final TextJustify getAuiJustify()
	{
		return mAuiJustify;
	}

	public final KeyboardHint getAuiKeyboardHint()
	{
		return mAuiKeyboardHint;
	}

	@Override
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

	public final String getAuiProgram()
	{
		return mAuiProgram;
	}

	@Override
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

	@Override
	public final boolean isAuiUnderline()
	{
		return mAuiUnderline;
	}

	public final boolean isAuiVerify()
	{
		return mAuiVerify;
	}

	@Override
	public final SizeAttribute getAuiWidth()
	{
		return mAuiWidth;
	}

	/**
	 * Each has method returns the flag set by setAttribute, the same answer hasAttribute gives for
	 * that attribute.
	 */
	public final boolean hasAuiAction()
	{
		return mHasAuiAction;
	}

	public final boolean hasAuiActionIdRef()
	{
		return mHasAuiActionIdRef;
	}

	public final boolean hasAuiActionActive()
	{
		return mHasAuiActionActive;
	}

	public final boolean hasAuiActionImage()
	{
		return mHasAuiActionImage;
	}

	public final boolean hasAuiActionText()
	{
		return mHasAuiActionText;
	}

	public final boolean hasAuiAutoNext()
	{
		return mHasAuiAutoNext;
	}

	public final boolean hasAuiBlink()
	{
		return mHasAuiBlink;
	}

	@Override
	public final boolean hasAuiBold()
	{
		return mHasAuiBold;
	}

	public final boolean hasAuiCentury()
	{
		return mHasAuiCentury;
	}

	@Override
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

	@Override
	public final boolean hasAuiFontPitch()
	{
		return mHasAuiFontPitch;
	}

	public final boolean hasAuiFormat()
	{
		return mHasAuiFormat;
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

	@Override
	public final boolean hasAuiIsPassword()
	{
		return mHasAuiIsPassword;
	}

	@Override
	public final boolean hasAuiJustify()
	{
		return mHasAuiJustify;
	}

	public final boolean hasAuiKeyboardHint()
	{
		return mHasAuiKeyboardHint;
	}

	@Override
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

	public final boolean hasAuiProgram()
	{
		return mHasAuiProgram;
	}

	@Override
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

	@Override
	public final boolean hasAuiUnderline()
	{
		return mHasAuiUnderline;
	}

	public final boolean hasAuiVerify()
	{
		return mHasAuiVerify;
	}

	@Override
	public final boolean hasAuiWidth()
	{
		return mHasAuiWidth;
	}

	@Override
	public XEditController createController(IValueContainerNode model, IValueNode modelView)
	{
		Log.v("public XEditController createController(valueContainerNode='", model, "', valueNode='", modelView, "')");
		// Creates a new controller for this node with the given model and view and keeps it for
		// getController. Calling this again drops the reference to the previous controller.
		mController = new XEditController(this, model, modelView);
		return mController;
	}

	@Override
	public XEditController getController()
	{
		// Returns null if createController has not run yet.
		return mController;
	}

	@Override
	public boolean isActionActive()
	{
		// Delegates to the ACTION_ACTIVE value, which stays false until that attribute is received
		// with a non-zero number.
		return isAuiActionActive();
	}

	@Override
	public boolean hasActionName()
	{
		// True once ACTION has been received, even if its value was empty.
		return mHasAuiAction;
	}

	@Override
	public String getActionName()
	{
		// Strip the qualifier prefix up to the first dot
		int index = mAuiAction.indexOf(".");
        // Only the first dot counts: "dialog.accept" gives "accept" and "a.b.c" gives "b.c". A
        // string with no dot, including the empty default, is returned unchanged.
        if (index != -1)
        {
        	return mAuiAction.substring(index + 1);
        }
        return mAuiAction;
	}

	@Override
	public boolean hasActionText()
	{
		// Reports false whether or not ACTION_TEXT was received.
		return false;
	}

	@Override
	public String getActionText()
	{
        // Returns the full ACTION string, not the ACTION_TEXT field.
        return mAuiAction;
	}

	@Override
	public String getQualifiedActionName()
	{
		// Keeps any prefix, so "dialog.accept" is returned whole, unlike getActionName, which
		// would return "accept".
		return mAuiAction;
	}
	
	@Override
	public SizeAttribute getWidth()
	{
		// Builds a fresh SizeAttribute from the stored value and unit, so the caller gets a
		// separate object rather than the stored width field.
		return new SizeAttribute(mAuiWidth.getValue(), mAuiWidth.getUnit());
	}
	
	@Override
	public SizeAttribute getHeight()
	{
		// Returns the stored object itself, so the caller shares it with this node until HEIGHT is
		// next set and the field is replaced.
		return mAuiHeight;
	}

	@Override
    public int getGridWidthLayoutFlags()
    {
        // Horizontal layout flags depend on the size policy
        if (hasAuiSizePolicy())
        {
            // The flag is checked first, so a node that never received SIZE_POLICY gets 8 even
            // though the field defaults to INITIAL. With the flag set, DYNAMIC gives 3 and INITIAL
            // gives 4.
            if (mAuiSizePolicy == SizePolicy.DYNAMIC)
            {
            	return 3;
            }
            else if (mAuiSizePolicy == SizePolicy.INITIAL)
            {
            	return 4;
            }
        }
        // Also reached when a received policy is neither DYNAMIC nor INITIAL.
        return 8;
    }
    
    @Override
    public int getGridHeightLayoutFlags()
    {
    	// The vertical flags are fixed and do not depend on any attribute.
    	return 7;
    }

    @Override
    public int getGridMinimumWidth()
    {
    	// Both minimums are zero regardless of WIDTH, HEIGHT or the grid sizes.
    	return 0;
    }
    
    @Override
    public int getGridMinimumHeight()
    {
    	return 0;
    }
}
