/*
 * Holds the attributes of one EDIT element as typed fields, each paired with a flag that records
 * whether that attribute was ever set. setAttribute parses the incoming string into the typed
 * field, raises the flag and then passes the same pair on to the superclass. getAttribute turns
 * the field back into a string, and hasAttribute reports the flag. Attribute types this class does
 * not handle fall through to the superclass in all three. createController builds an
 * EditController around this node and keeps it for getController, and the layout methods return
 * fixed flag values, with only the grid-width flag depending on the size policy.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.EditController;
import com.torberex.gma.core.android.Log;

/**
 * @see NodeType#EDIT
 */
// AUI_TAG_DEFINITION ::= EDIT
public final class EditNode extends AbstractDecorationNode implements IStackLayoutableNode, ICompletableNode, IEditableNode, IAttributeNode {

	/** Defines edit behavior */
	// VALUE ::= AUI_ATTR_AUTONEXT
	private boolean mAuiAutoNext = false;

	/** Defines display behavior */
	// VALUE ::= AUI_ATTR_BLINK
	private boolean mAuiBlink = false;

	/** Defines display behavior */
	// VALUE ::= AUI_ATTR_BOLD
	private boolean mAuiBold = false;

	// VALUE ::= AUI_ATTR_CENTURY
	private String mAuiCentury = "";

	// VALUE ::= AUI_ATTR_COLOR
	private Color mAuiColor = Color.BLACK;

	// VALUE ::= AUI_ATTR_COLOR_CONDITION
	private String mAuiColorCondition = "";

	// VALUE ::= AUI_ATTR_COMMENT
	private String mAuiComment = "";

	/** Defines display behavior */
	// VALUE ::= AUI_ATTR_DIM
	private boolean mAuiDim = false;

	// VALUE ::= AUI_ATTR_FONTPITCH
	private FontPitch mAuiFontPitch = FontPitch.DEFAULT;

	// VALUE ::= AUI_ATTR_FORMAT
	private String mAuiFormat = "";

	/** "Grid height: grid rows assigned" */
	// VALUE ::= AUI_ATTR_GRIDHEIGHT : integer
	private int mAuiGridHeight = 1;

	/** "Grid width: grid columns assigned" */
	// VALUE ::= AUI_ATTR_GRIDWIDTH : integer
	private int mAuiGridWidth = 1;

	// VALUE ::= AUI_ATTR_HEIGHT
	private SizeAttribute mAuiHeight = new SizeAttribute();

	/** "Define the visibility to the user" */
	// VALUE ::= AUI_ATTR_HIDDEN
	private Visibility mAuiHidden = Visibility.VISIBLE;

	/** "Displays input data as hidden or not" */
	// VALUE ::= AUI_ATTR_ISPASSWORD
	private boolean mAuiIsPassword = false;

	// VALUE ::= AUI_ATTR_JUSTIFY
	private TextJustify mAuiJustify = TextJustify.LEFT;

	// VALUE ::= AUI_ATTR_KEYBOARDHINT
	private KeyboardHint mAuiKeyboardHint = KeyboardHint.UNKNOWN;

	/** maximum length of an input field */
	// VALUE ::= AUI_ATTR_MAXLENGTH
	private int mAuiMaxLength = 0;

	/** Sets a name for the element */
	// VALUE ::= AUI_ATTR_NAME
	private String mAuiName = "";
	// VALUE ::= AUI_ATTR_PICTURE
	private String mAuiPicture = "";

	/** value to display when String is null or empty. **/
	// VALUE ::= AUI_ATTR_PLACEHOLDER
	private String mAuiPlaceHolder = "";

	// VALUE ::= AUI_ATTR_POSX : integer
	private int mAuiPosX = 0;

	// VALUE ::= AUI_ATTR_POSY : integer
	private int mAuiPosY = 0;

	// VALUE ::= AUI_ATTR_PROGRAM
	private String mAuiProgram = "";

	// VALUE ::= AUI_ATTR_REVERSE : integer
	private boolean mAuiReverse = false;
	// VALUE ::= AUI_ATTR_SAMPLE
	private String mAuiSample = "";

	/** defines if text should scroll in input field **/
	// VALUE ::= AUI_ATTR_SCROLL
	private boolean mAuiScroll = false;

	// VALUE ::= AUI_ATTR_SHIFT
	private Shift mAuiShift = Shift.NONE;

	// VALUE ::= AUI_ATTR_SIZEPOLICY
	private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;

	/** defines style to be applied to input **/
	// VALUE ::= AUI_ATTR_STYLE
	private String mAuiStyle = "";

	// VALUE ::= AUI_ATTR_TAG
	private String mAuiTag = "";
	// VALUE ::= AUI_ATTR_TEXT
	private String mAuiText = "";

	// VALUE ::= AUI_ATTR_TTYATTR
	private String mAuiTtyAttr = "";

	/** Defines display behavior */
	// VALUE ::= AUI_ATTR_UNDERLINE
	private boolean mAuiUnderline = false;

	/** Defines edit behavior */
	// VALUE ::= AUI_ATTR_VERIFY
	private boolean mAuiVerify = false;

	// VALUE ::= AUI_ATTR_WIDTH
	private SizeAttribute mAuiWidth = new SizeAttribute();

	/**
	 * Each has-flag starts false, and only a successful setAttribute for the matching type sets it
	 * true; nothing here clears it again. The flag tells an explicitly sent value apart from the
	 * field default: setting BOLD to "0" leaves mAuiBold false, the same as its default, but
	 * hasAuiBold becomes true.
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
	private boolean mHasAuiPlaceHolder = false;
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
	 * Only passes the application, id reference and parent to the superclass and logs them; every
	 * attribute keeps its field default until setAttribute is called.
	 */
	public EditNode(final Application app, final int idRef, final AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public EditNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");

	}

	/**
	 * Reports the fixed node kind, so code holding an AbstractNode can recognise this class
	 * without an instanceof check.
	 */
	@Override
	public final NodeType getType() {
		return NodeType.EDIT;
	}

	/**
	 * Static, so one array is shared by every EditNode; it lists the same attribute types that the
	 * three switches below handle, in the same order as the fields.
	 */
	private static final AttributeType[] mAttributeTypes = {
			AttributeType.AUTO_NEXT,
			AttributeType.BLINK,
			AttributeType.BOLD,
			AttributeType.CENTURY,
			AttributeType.COLOR,
			AttributeType.COLOR_CONDITION,
			AttributeType.COMMENT,
			AttributeType.DIM,
			AttributeType.FONT_PITCH,
			AttributeType.FORMAT,
			AttributeType.GRID_HEIGHT,
			AttributeType.GRID_WIDTH,
			AttributeType.HEIGHT,
			AttributeType.HIDDEN,
			AttributeType.IS_PASSWORD,
			AttributeType.JUSTIFY,
			AttributeType.KEYBOARD_HINT,
			AttributeType.MAX_LENGTH,
			AttributeType.NAME,
			AttributeType.PICTURE,
			AttributeType.PLACEHOLDER,
			AttributeType.POS_X,
			AttributeType.POS_Y,
			AttributeType.PROGRAM,
			AttributeType.REVERSE,
			AttributeType.SAMPLE,
			AttributeType.SCROLL,
			AttributeType.SHIFT,
			AttributeType.SIZE_POLICY,
			AttributeType.STYLE,
			AttributeType.TAG,
			AttributeType.TEXT,
			AttributeType.TTY_ATTR,
			AttributeType.UNDERLINE,
			AttributeType.VERIFY,
			AttributeType.WIDTH };

	/**
	 * Returns the shared static array itself rather than a copy, so a caller that writes into it
	 * changes the list for every EditNode; callers should treat it as read-only.
	 */
	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	/**
	 * Answers from the has-flags only, never from the values, so an attribute still at its default
	 * reports false here. Types not in this switch are delegated to the superclass. Because the
	 * switch is on an enum, a null attr throws a NullPointerException before any case is tested.
	 */
	@Override
	public final boolean hasAttribute(final AttributeType attr) {
		switch (attr) {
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
		case PLACEHOLDER:
			return mHasAuiPlaceHolder;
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
			break;
		}
		return super.hasAttribute(attr);
	}

	/**
	 * Serialises each field into the string form that setAttribute accepts: booleans as "1" or
	 * "0", enums through getDvmName, integers through Integer.toString and sizes through
	 * SizeAttribute.toString. A value is returned even when the attribute was never set, such as
	 * "1" for GRID_WIDTH from its default, so callers that need to know whether it was sent must
	 * check hasAttribute first.
	 */
	@Override
	public final String getAttribute(final AttributeType attr) {
		switch (attr) {
		case AUTO_NEXT:
			// The boolean is written back as "1" or "0" whatever number was parsed, so a BOLD set
			// from "5" reads back here as "1".
			return this.mAuiAutoNext ? "1" : "0";
		case BLINK:
			return this.mAuiBlink ? "1" : "0";
		case BOLD:
			return this.mAuiBold ? "1" : "0";
		case CENTURY:
			return this.mAuiCentury;
		case COLOR:
			return this.mAuiColor.getDvmName();
		case COLOR_CONDITION:
			return this.mAuiColorCondition;
		case COMMENT:
			return this.mAuiComment;
		case DIM:
			return this.mAuiDim ? "1" : "0";
		case FONT_PITCH:
			return this.mAuiFontPitch.getDvmName();
		case FORMAT:
			return this.mAuiFormat;
		case GRID_HEIGHT:
			return Integer.toString(this.mAuiGridHeight);
		case GRID_WIDTH:
			return Integer.toString(this.mAuiGridWidth);
		case HEIGHT:
			return this.mAuiHeight.toString();
		case HIDDEN:
			return this.mAuiHidden.getDvmName();
		case IS_PASSWORD:
			return this.mAuiIsPassword ? "1" : "0";
		case JUSTIFY:
			return this.mAuiJustify.getDvmName();
		case KEYBOARD_HINT:
			return this.mAuiKeyboardHint.getDvmName();
		case MAX_LENGTH:
			return Integer.toString(this.mAuiMaxLength);
		case NAME:
			return this.mAuiName;
		case PICTURE:
			return this.mAuiPicture;
		case PLACEHOLDER:
			return this.mAuiPlaceHolder;
		case POS_X:
			return Integer.toString(this.mAuiPosX);
		case POS_Y:
			return Integer.toString(this.mAuiPosY);
		case PROGRAM:
			return this.mAuiProgram;
		case REVERSE:
			return this.mAuiReverse ? "1" : "0";
		case SAMPLE:
			return this.mAuiSample;
		case SCROLL:
			return this.mAuiScroll ? "1" : "0";
		case SHIFT:
			return this.mAuiShift.getDvmName();
		case SIZE_POLICY:
			return this.mAuiSizePolicy.getDvmName();
		case STYLE:
			return this.mAuiStyle;
		case TAG:
			return this.mAuiTag;
		case TEXT:
			return this.mAuiText;
		case TTY_ATTR:
			return this.mAuiTtyAttr;
		case UNDERLINE:
			return this.mAuiUnderline ? "1" : "0";
		case VERIFY:
			return this.mAuiVerify ? "1" : "0";
		case WIDTH:
			return this.mAuiWidth.toString();
		default:
			break;
		}
		return super.getAttribute(attr);
	}

	/**
	 * Sets the typed field first, then its has-flag, and only then calls the superclass, so the
	 * superclass receives every attribute, including the ones handled here. If parsing throws,
	 * such as Integer.parseInt on "abc" or on null, the exception leaves the method before the
	 * flag is raised and before super.setAttribute runs, and the field keeps its old value.
	 */
	@Override
	public void setAttribute(final AttributeType attr, final String value) {
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		switch (attr) {
		case AUTO_NEXT:
			// Any non-zero integer counts as true: "2" and "-1" both give true, and only "0" gives
			// false. Text such as "true" is not accepted and throws a NumberFormatException.
			this.mAuiAutoNext = Integer.parseInt(value) != 0;
			this.mHasAuiAutoNext = true;
			break;
		case BLINK:
			this.mAuiBlink = Integer.parseInt(value) != 0;
			this.mHasAuiBlink = true;
			break;
		case BOLD:
			this.mAuiBold = Integer.parseInt(value) != 0;
			this.mHasAuiBold = true;
			break;
		case CENTURY:
			this.mAuiCentury = value;
			this.mHasAuiCentury = true;
			break;
		case COLOR:
			// Uses the same enum name mapping that getAttribute reads through getDvmName, so a
			// value read from getAttribute can be set back unchanged.
			this.mAuiColor = Color.fromDvmName(value);
			this.mHasAuiColor = true;
			break;
		case COLOR_CONDITION:
			this.mAuiColorCondition = value;
			this.mHasAuiColorCondition = true;
			break;
		case COMMENT:
			this.mAuiComment = value;
			this.mHasAuiComment = true;
			break;
		case DIM:
			this.mAuiDim = Integer.parseInt(value) != 0;
			this.mHasAuiDim = true;
			break;
		case FONT_PITCH:
			this.mAuiFontPitch = FontPitch.fromDvmName(value);
			this.mHasAuiFontPitch = true;
			break;
		case FORMAT:
			this.mAuiFormat = value;
			this.mHasAuiFormat = true;
			break;
		case GRID_HEIGHT:
			// Stored exactly as parsed, with no range check, so zero or a negative count is kept
			// as given and passed on to the layout code through getAuiGridHeight.
			this.mAuiGridHeight = Integer.parseInt(value);
			this.mHasAuiGridHeight = true;
			break;
		case GRID_WIDTH:
			this.mAuiGridWidth = Integer.parseInt(value);
			this.mHasAuiGridWidth = true;
			break;
		case HEIGHT:
			// Replaces the SizeAttribute with a new object instead of changing the old one, so a
			// reference obtained earlier from getAuiHeight or getHeight keeps the previous size.
			this.mAuiHeight = new SizeAttribute(value);
			this.mHasAuiHeight = true;
			break;
		case HIDDEN:
			this.mAuiHidden = Visibility.fromDvmName(value);
			this.mHasAuiHidden = true;
			break;
		case IS_PASSWORD:
			this.mAuiIsPassword = Integer.parseInt(value) != 0;
			this.mHasAuiIsPassword = true;
			break;
		case JUSTIFY:
			this.mAuiJustify = TextJustify.fromDvmName(value);
			this.mHasAuiJustify = true;
			break;
		case KEYBOARD_HINT:
			this.mAuiKeyboardHint = KeyboardHint.fromDvmName(value);
			this.mHasAuiKeyboardHint = true;
			break;
		case MAX_LENGTH:
			// Parsed with no range check, so zero or a negative length is stored as given; the
			// field default is also 0.
			this.mAuiMaxLength = Integer.parseInt(value);
			this.mHasAuiMaxLength = true;
			break;
		case NAME:
			this.mAuiName = value;
			this.mHasAuiName = true;
			break;
		case PICTURE:
			this.mAuiPicture = value;
			this.mHasAuiPicture = true;
			break;
		case PLACEHOLDER:
			this.mAuiPlaceHolder = value;
			this.mHasAuiPlaceHolder = true;
			break;
		case POS_X:
			this.mAuiPosX = Integer.parseInt(value);
			this.mHasAuiPosX = true;
			break;
		case POS_Y:
			this.mAuiPosY = Integer.parseInt(value);
			this.mHasAuiPosY = true;
			break;
		case PROGRAM:
			this.mAuiProgram = value;
			this.mHasAuiProgram = true;
			break;
		case REVERSE:
			this.mAuiReverse = Integer.parseInt(value) != 0;
			this.mHasAuiReverse = true;
			break;
		case SAMPLE:
			this.mAuiSample = value;
			this.mHasAuiSample = true;
			break;
		case SCROLL:
			this.mAuiScroll = Integer.parseInt(value) != 0;
			this.mHasAuiScroll = true;
			break;
		case SHIFT:
			this.mAuiShift = Shift.fromDvmName(value);
			this.mHasAuiShift = true;
			break;
		case SIZE_POLICY:
			// This value, together with hasAuiSizePolicy, decides which flag
			// getGridWidthLayoutFlags returns.
			this.mAuiSizePolicy = SizePolicy.fromDvmName(value);
			this.mHasAuiSizePolicy = true;
			break;
		case STYLE:
			this.mAuiStyle = value;
			this.mHasAuiStyle = true;
			break;
		case TAG:
			this.mAuiTag = value;
			this.mHasAuiTag = true;
			break;
		case TEXT:
			this.mAuiText = value;
			this.mHasAuiText = true;
			break;
		case TTY_ATTR:
			this.mAuiTtyAttr = value;
			this.mHasAuiTtyAttr = true;
			break;
		case UNDERLINE:
			this.mAuiUnderline = Integer.parseInt(value) != 0;
			this.mHasAuiUnderline = true;
			break;
		case VERIFY:
			this.mAuiVerify = Integer.parseInt(value) != 0;
			this.mHasAuiVerify = true;
			break;
		case WIDTH:
			// As for HEIGHT, a new object replaces the old one, so sizes read earlier through
			// getAuiWidth or getWidth are not updated.
			this.mAuiWidth = new SizeAttribute(value);
			this.mHasAuiWidth = true;
			break;

		// Types this node does not store fall through without touching any field here, but they
		// still reach super.setAttribute below.
		default:
			break;
		}
		super.setAttribute(attr, value);
	}

	/**
	 * The typed getters from here down return the current field value, which is the field default
	 * when the attribute was never set; pair them with the matching has-method when the difference
	 * matters.
	 */
	public final boolean isAuiAutoNext() {
		return this.mAuiAutoNext;
	}

	public final boolean isAuiBlink() {
		return this.mAuiBlink;
	}

	@Override
	public final boolean isAuiBold() {
		return this.mAuiBold;
	}

	public final String getAuiCentury() {
		return this.mAuiCentury;
	}

	@Override
	public final Color getAuiColor() {
		return this.mAuiColor;
	}

	public final String getAuiColorCondition() {
		return this.mAuiColorCondition;
	}

	public final String getAuiComment() {
		return this.mAuiComment;
	}

	public final boolean isAuiDim() {
		return this.mAuiDim;
	}

	@Override
	public final FontPitch getAuiFontPitch() {
		return this.mAuiFontPitch;
	}

	public final String getAuiFormat() {
		return this.mAuiFormat;
	}

	@Override
	public final int getAuiGridHeight() {
		return this.mAuiGridHeight;
	}

	@Override
	public final int getAuiGridWidth() {
		return this.mAuiGridWidth;
	}

	@Override
	public final SizeAttribute getAuiHeight() {
		return this.mAuiHeight;
	}

	@Override
	public final Visibility getAuiHidden() {
		return this.mAuiHidden;
	}

	@Override
	public final boolean isAuiIsPassword() {
		return this.mAuiIsPassword;
	}

	@Override
	public final TextJustify getAuiJustify() {
		return this.mAuiJustify;
	}

	public final KeyboardHint getAuiKeyboardHint() {
		return this.mAuiKeyboardHint;
	}

	@Override
	public final int getAuiMaxLength() {
		return this.mAuiMaxLength;
	}

	public final String getAuiName() {
		return this.mAuiName;
	}

	public final String getAuiPicture() {
		return this.mAuiPicture;
	}

	public final String getAuiPlaceHolder() {
		return this.mAuiPlaceHolder;
	}

	@Override
	public final int getAuiPosX() {
		return this.mAuiPosX;
	}

	@Override
	public final int getAuiPosY() {
		return this.mAuiPosY;
	}

	public final String getAuiProgram() {
		return this.mAuiProgram;
	}

	@Override
	public final boolean isAuiReverse() {
		return this.mAuiReverse;
	}

	public final String getAuiSample() {
		return this.mAuiSample;
	}

	public final boolean isAuiScroll() {
		return this.mAuiScroll;
	}

	public final Shift getAuiShift() {
		return this.mAuiShift;
	}

	public final SizePolicy getAuiSizePolicy() {
		return this.mAuiSizePolicy;
	}

	public final String getAuiStyle() {
		return this.mAuiStyle;
	}

	public final String getAuiTag() {
		return this.mAuiTag;
	}

	@Override
	public final String getAuiText() {
		return this.mAuiText;
	}

	public final String getAuiTtyAttr() {
		return this.mAuiTtyAttr;
	}

	@Override
	public final boolean isAuiUnderline() {
		return this.mAuiUnderline;
	}

	public final boolean isAuiVerify() {
		return this.mAuiVerify;
	}

	@Override
	public final SizeAttribute getAuiWidth() {
		return this.mAuiWidth;
	}

	/**
	 * The has-methods from here down expose the same flags that hasAttribute reads, one method per
	 * attribute type.
	 */
	public final boolean hasAuiAutoNext() {
		return this.mHasAuiAutoNext;
	}

	public final boolean hasAuiBlink() {
		return this.mHasAuiBlink;
	}

	@Override
	public final boolean hasAuiBold() {
		return this.mHasAuiBold;
	}

	public final boolean hasAuiCentury() {
		return this.mHasAuiCentury;
	}

	@Override
	public final boolean hasAuiColor() {
		return this.mHasAuiColor;
	}

	public final boolean hasAuiColorCondition() {
		return this.mHasAuiColorCondition;
	}

	public final boolean hasAuiComment() {
		return this.mHasAuiComment;
	}

	public final boolean hasAuiDim() {
		return this.mHasAuiDim;
	}

	@Override
	public final boolean hasAuiFontPitch() {
		return this.mHasAuiFontPitch;
	}

	public final boolean hasAuiFormat() {
		return this.mHasAuiFormat;
	}

	@Override
	public final boolean hasAuiGridHeight() {
		return this.mHasAuiGridHeight;
	}

	@Override
	public final boolean hasAuiGridWidth() {
		return this.mHasAuiGridWidth;
	}

	@Override
	public final boolean hasAuiHeight() {
		return this.mHasAuiHeight;
	}

	@Override
	public final boolean hasAuiHidden() {
		return this.mHasAuiHidden;
	}

	@Override
	public final boolean hasAuiIsPassword() {
		return this.mHasAuiIsPassword;
	}

	@Override
	public final boolean hasAuiJustify() {
		return this.mHasAuiJustify;
	}

	public final boolean hasAuiKeyboardHint() {
		return this.mHasAuiKeyboardHint;
	}

	@Override
	public final boolean hasAuiMaxLength() {
		return this.mHasAuiMaxLength;
	}

	public final boolean hasAuiName() {
		return this.mHasAuiName;
	}

	public final boolean hasAuiPicture() {
		return this.mHasAuiPicture;
	}

	public final boolean hasAuiPlaceHolder() {
		return this.mHasAuiPlaceHolder;
	}

	@Override
	public final boolean hasAuiPosX() {
		return this.mHasAuiPosX;
	}

	@Override
	public final boolean hasAuiPosY() {
		return this.mHasAuiPosY;
	}

	public final boolean hasAuiProgram() {
		return this.mHasAuiProgram;
	}

	@Override
	public final boolean hasAuiReverse() {
		return this.mHasAuiReverse;
	}

	public final boolean hasAuiSample() {
		return this.mHasAuiSample;
	}

	public final boolean hasAuiScroll() {
		return this.mHasAuiScroll;
	}

	public final boolean hasAuiShift() {
		return this.mHasAuiShift;
	}

	public final boolean hasAuiSizePolicy() {
		return this.mHasAuiSizePolicy;
	}

	public final boolean hasAuiStyle() {
		return this.mHasAuiStyle;
	}

	public final boolean hasAuiTag() {
		return this.mHasAuiTag;
	}

	public final boolean hasAuiText() {
		return this.mHasAuiText;
	}

	public final boolean hasAuiTtyAttr() {
		return this.mHasAuiTtyAttr;
	}

	@Override
	public final boolean hasAuiUnderline() {
		return this.mHasAuiUnderline;
	}

	public final boolean hasAuiVerify() {
		return this.mHasAuiVerify;
	}

	@Override
	public final boolean hasAuiWidth() {
		return this.mHasAuiWidth;
	}

	/**
	 * Null until createController is first called, and replaced on every later call; getController
	 * returns only the most recent one.
	 */
	private EditController mController;

	/**
	 * Each call builds a new EditController for this node and the given value container and value,
	 * then keeps it in mController, so the controller returned earlier is no longer the one that
	 * getController returns.
	 */
	@Override
	public final EditController createController(final IValueContainerNode valueContainer, final IValueNode value) {
		Log.v("public EditController createController(valueContainerNode='", valueContainer, "', valueNode='", value, "')");
		this.mController = new EditController(this, valueContainer, value);
		return this.mController;
	}

	@Override
	public final EditController getController() {
		return this.mController;
	}

	/**
	 * Returns the same object as getAuiWidth, so the generic layout code and the typed getter see
	 * the same size.
	 */
	@Override
	public SizeAttribute getWidth() {
		return mAuiWidth;
	}

	/**
	 * Returns the same object as getAuiHeight, kept up to date in the same way by setAttribute.
	 */
	@Override
	public SizeAttribute getHeight() {
		return mAuiHeight;
	}

	// Layout flag bit masks, as expected by the layout engine
	@Override
	public int getGridWidthLayoutFlags() {
		// The size policy only counts when it was set explicitly: an explicit DYNAMIC gives 3 and
		// an explicit INITIAL gives 4. A node that never received SIZE_POLICY returns 8, even
		// though its field default is INITIAL, and an explicit policy other than these two also
		// returns 8.
		if (hasAuiSizePolicy()) {
			if (mAuiSizePolicy == SizePolicy.DYNAMIC) {
				return 3;
			} else if (mAuiSizePolicy == SizePolicy.INITIAL) {
				return 4;
			}
		}
		return 8;
	}

	@Override
	public int getGridHeightLayoutFlags() {
		// A constant, the same for every EditNode, whatever attributes it holds.
		return 7;
	}

	@Override
	public int getGridMinimumWidth() {
		// Always zero, so the grid minimum width does not depend on the width attribute or on the
		// text.
		return 0;
	}

	@Override
	public int getGridMinimumHeight() {
		// Always zero, whatever the height attribute holds.
		return 0;
	}

	@Override
	public int getStackMinimumHeight() {
		// Always zero, the same as the grid minimum height.
		return 0;
	}

	@Override
	public int getStackHeightFlags() {
		// A constant; unlike the grid-width flags, it does not depend on the size policy or on any
		// other attribute.
		return 1;
	}

}
