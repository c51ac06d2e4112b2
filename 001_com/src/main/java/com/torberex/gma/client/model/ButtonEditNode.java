package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ButtonEditController;
import com.torberex.gma.core.android.Log;

/**
 * Holds one button-edit node's AUI attributes in typed fields. Each attribute has a value field
 * with a default and a flag telling whether a value was ever set through setAttribute.
 */
public final class ButtonEditNode extends AbstractDecorationNode
		implements IStackLayoutableNode, IActionNode, ICompletableNode, IEditableNode, IAttributeNode {
	private String mAuiAction = "";
	
	private boolean mAuiActionActive = false;
	
	/**
	 * Reads as -1 until ACTION_ID_REF is received, so check hasAuiActionIdRef rather than testing
	 * the value.
	 */
	private int mAuiActionIdRef = -1;
	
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
	
	/**
	 * Grid height and width start at 1, not 0, before any value is received.
	 */
	private int mAuiGridHeight = 1;
	
	private int mAuiGridWidth = 1;
	
	private SizeAttribute mAuiHeight = new SizeAttribute();
	
	private Visibility mAuiHidden = Visibility.VISIBLE;
	
	private String mAuiImage = "";
	
	private boolean mAuiIsPassword = false;
	
	private TextJustify mAuiJustify = TextJustify.LEFT;
	
	private KeyboardHint mAuiKeyboardHint = KeyboardHint.UNKNOWN;
	
	private int mAuiMaxLength = 0;
	
	private String mAuiName = "";
	
	private boolean mAuiNotEditable = false;
	
	private String mAuiPicture = "";
	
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
	
	private SizeAttribute mAuiWidth = new SizeAttribute();
	
	/**
	 * Each has-flag records whether the matching attribute was ever received, which the defaults
	 * above cannot show. For example, a BOLD value of "0" and no BOLD at all both leave mAuiBold
	 * false.
	 */
	private boolean mHasAuiAction = false;
	
	private boolean mHasAuiActionActive = false;
	
	private boolean mHasAuiActionIdRef = false;
	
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
	
	private boolean mHasAuiImage = false;
	
	private boolean mHasAuiIsPassword = false;
	
	private boolean mHasAuiJustify = false;
	
	private boolean mHasAuiKeyboardHint = false;
	
	private boolean mHasAuiMaxLength = false;
	
	private boolean mHasAuiName = false;
	
	private boolean mHasAuiNotEditable = false;
	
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
	 * Lists the same attributes the switches below handle. PLACEHOLDER sits last here but between
	 * PICTURE and POS_X in the switches, so when adding an attribute keep this array, the fields
	 * and all three switches in step.
	 */
	private static final AttributeType[] mAttributeTypes =
			new AttributeType[] {
					AttributeType.ACTION, 
					AttributeType.ACTION_ACTIVE, 
					AttributeType.ACTION_ID_REF, 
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
					AttributeType.IMAGE, 
					AttributeType.IS_PASSWORD, 
					AttributeType.JUSTIFY, 
					AttributeType.KEYBOARD_HINT, 
					AttributeType.MAX_LENGTH, 
					AttributeType.NAME, 
					AttributeType.NOT_EDITABLE, 
					AttributeType.PICTURE, 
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
					AttributeType.WIDTH, 
					AttributeType.PLACEHOLDER };
			
	public ButtonEditNode(Application app, int idRef, AbstractNode parent) {
		super(app, idRef, parent);
		
		Log.v("public ButtonEditNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}
			
	/** 
	 * Returns the AUI attribute types of this NodeType.
	 * 
	 * @return Array of AUI attribute types. 
	 */
	public AttributeType[] getAttributeTypes() {
		// The same static array is handed to every caller and shared by every instance rather than
		// copied, so callers must treat it as read-only.
		return ButtonEditNode.mAttributeTypes;
	}
	
	/**
	 * Returns true if this Node has this Attribute, false if not.
	 * 
	 * @return true if this Node has this Attribute.
	 */ 
	public final boolean hasAttribute(AttributeType attr) {
		// Attribute types not handled here are answered by the base class.
		switch (attr) {
			case ACTION: return mHasAuiAction;
			case ACTION_ACTIVE: return mHasAuiActionActive;
			case ACTION_ID_REF: return mHasAuiActionIdRef;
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
			case IMAGE: return mHasAuiImage;
			case IS_PASSWORD: return mHasAuiIsPassword;
			case JUSTIFY: return mHasAuiJustify;
			case KEYBOARD_HINT: return mHasAuiKeyboardHint;
			case MAX_LENGTH: return mHasAuiMaxLength;
			case NAME: return mHasAuiName;
			case NOT_EDITABLE: return mHasAuiNotEditable;
			case PICTURE: return mHasAuiPicture;
			case PLACEHOLDER: return mHasAuiPlaceHolder;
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
			default: return super.hasAttribute(attr);
		}
	}
	
	
	/**
	 * Returns this Node's ATTR value as a String.
	 * 
	 * @param attr the AttributeType candidate.
	 * @return this Node's ATTR value as a String.
	 */ 
	@Override
	public final String getAttribute(AttributeType attr) {
		// String forms of typed fields are rebuilt on every call. Enum-valued attributes use their
		// DVM names, and sizes use SizeAttribute.toString.
		switch (attr) {
			case ACTION: return mAuiAction;
			// Booleans are written back as "0" or "1", the same integer form setAttribute parses,
			// so a value read here can be passed back to setAttribute and give the same state.
			case ACTION_ACTIVE: return (!mAuiActionActive ? "0" : "1");
			case ACTION_ID_REF: return Integer.toString(mAuiActionIdRef);
			case AUTO_NEXT: return (!mAuiAutoNext ? "0" : "1");
			case BLINK: return (!mAuiBlink ? "0" : "1");
			case BOLD: return (!mAuiBold ? "0" : "1");
			case CENTURY: return mAuiCentury;
			case COLOR: return mAuiColor.getDvmName();
			case COLOR_CONDITION: return mAuiColorCondition;
			case COMMENT: return mAuiComment;
			case DIM: return (!mAuiDim ? "0" : "1");
			case FONT_PITCH: return mAuiFontPitch.getDvmName();
			case FORMAT: return mAuiFormat;
			case GRID_HEIGHT: return Integer.toString(mAuiGridHeight);
			case GRID_WIDTH: return Integer.toString(mAuiGridWidth);
			case HEIGHT: return mAuiHeight.toString();
			case HIDDEN: return mAuiHidden.getDvmName();
			case IMAGE: return mAuiImage;
			case IS_PASSWORD: return (!mAuiIsPassword ? "0" : "1");
			case JUSTIFY: return mAuiJustify.getDvmName();
			case KEYBOARD_HINT: return mAuiKeyboardHint.getDvmName();
			case MAX_LENGTH: return Integer.toString(mAuiMaxLength);
			case NAME: return mAuiName;
			case NOT_EDITABLE: return (!mAuiNotEditable ? "0" : "1");
			case PICTURE: return mAuiPicture;
			case PLACEHOLDER: return mAuiPlaceHolder;
			case POS_X: return Integer.toString(mAuiPosX);
			case POS_Y: return Integer.toString(mAuiPosY);
			case PROGRAM: return mAuiProgram;
			case REVERSE: return (!mAuiReverse ? "0" : "1");
			case SAMPLE: return mAuiSample;
			case SCROLL: return (!mAuiScroll ? "0" : "1");
			case SHIFT: return mAuiShift.getDvmName();
			case SIZE_POLICY: return mAuiSizePolicy.getDvmName();
			case STYLE: return mAuiStyle;
			case TAG: return mAuiTag;
			case TEXT: return mAuiText;
			case TTY_ATTR: return mAuiTtyAttr;
			case UNDERLINE: return (!mAuiUnderline ? "0" : "1");
			case VERIFY: return (!mAuiVerify ? "0" : "1");
			case WIDTH: return mAuiWidth.toString();
			default: return super.getAttribute(attr);
		}
	}
	
	
	/**
	 * Sets this Node's ATTR value as a String.
	 * 
	 * @param attr the AttributeType candidate.
	 * @param value the new value.
	 */ 
	public void setAttribute(AttributeType attr, String value) {
		// Called before any parsing, so a value that later makes parsing throw has still been
		// passed to the log.
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		
		// Each case stores the parsed value first and only then marks the attribute as present.
		// Nothing in this class ever clears a has-flag, so once received, an attribute stays
		// reported by hasAttribute even if a later value equals the default.
		switch (attr) {
			case ACTION: { 
				mAuiAction = value;
				mHasAuiAction = true;
				break;
			}
			case ACTION_ACTIVE: { 
				// Boolean attributes arrive as integers, and any non-zero value counts as true, so
				// "2" reads back as "1" from getAttribute. A non-numeric or empty value makes
				// parseInt throw NumberFormatException before the flag below is set. That leaves
				// the old value and its has-flag untouched and skips the super call at the end.
				mAuiActionActive = (Integer.parseInt(value) != 0);
				mHasAuiActionActive = true;
				break;
			}
			case ACTION_ID_REF: { 
				mAuiActionIdRef = Integer.parseInt(value);
				mHasAuiActionIdRef = true;
				break;
			}
			case AUTO_NEXT: { 
				mAuiAutoNext = (Integer.parseInt(value) != 0);
				mHasAuiAutoNext = true;
				break;
			}
			case BLINK: { 
				mAuiBlink = (Integer.parseInt(value) != 0);
				mHasAuiBlink = true;
				break;
			}
			case BOLD: { 
				mAuiBold = (Integer.parseInt(value) != 0);
				mHasAuiBold = true;
				break;
			}
			case CENTURY: { 
				mAuiCentury = value;
				mHasAuiCentury = true;
				break;
			}
			case COLOR: { 
				mAuiColor = Color.fromDvmName(value);
				mHasAuiColor = true;
				break;
			}
			case COLOR_CONDITION: { 
				mAuiColorCondition = value;
				mHasAuiColorCondition = true;
				break;
			}
			case COMMENT: { 
				mAuiComment = value;
				mHasAuiComment = true;
				break;
			}
			case DIM: { 
				mAuiDim = (Integer.parseInt(value) != 0);
				mHasAuiDim = true;
				break;
			}
			case FONT_PITCH: { 
				mAuiFontPitch = FontPitch.fromDvmName(value);
				mHasAuiFontPitch = true;
				break;
			}
			case FORMAT: { 
				mAuiFormat = value;
				mHasAuiFormat = true;
				break;
			}
			case GRID_HEIGHT: { 
				mAuiGridHeight = Integer.parseInt(value);
				mHasAuiGridHeight = true;
				break;
			}
			case GRID_WIDTH: { 
				mAuiGridWidth = Integer.parseInt(value);
				mHasAuiGridWidth = true;
				break;
			}
			case HEIGHT: { 
				// A new SizeAttribute replaces the old instance, so an object obtained earlier
				// from getAuiHeight or getHeight keeps the previous size.
				mAuiHeight = new SizeAttribute(value);
				mHasAuiHeight = true;
				break;
			}
			case HIDDEN: { 
				mAuiHidden = Visibility.fromDvmName(value);
				mHasAuiHidden = true;
				break;
			}
			case IMAGE: { 
				mAuiImage = value;
				mHasAuiImage = true;
				break;
			}
			case IS_PASSWORD: { 
				mAuiIsPassword = (Integer.parseInt(value) != 0);
				mHasAuiIsPassword = true;
				break;
			}
			case JUSTIFY: { 
				mAuiJustify = TextJustify.fromDvmName(value);
				mHasAuiJustify = true;
				break;
			}
			case KEYBOARD_HINT: { 
				mAuiKeyboardHint = KeyboardHint.fromDvmName(value);
				mHasAuiKeyboardHint = true;
				break;
			}
			case MAX_LENGTH: { 
				mAuiMaxLength = Integer.parseInt(value);
				mHasAuiMaxLength = true;
				break;
			}
			case NAME: { 
				mAuiName = value;
				mHasAuiName = true;
				break;
			}
			case NOT_EDITABLE: { 
				mAuiNotEditable = (Integer.parseInt(value) != 0);
				mHasAuiNotEditable = true;
				break;
			}
			case PICTURE: { 
				mAuiPicture = value;
				mHasAuiPicture = true;
				break;
			}
			case PLACEHOLDER: { 
				mAuiPlaceHolder = value;
				mHasAuiPlaceHolder = true;
				break;
			}
			case POS_X: { 
				mAuiPosX = Integer.parseInt(value);
				mHasAuiPosX = true;
				break;
			}
			case POS_Y: { 
				mAuiPosY = Integer.parseInt(value);
				mHasAuiPosY = true;
				break;
			}
			case PROGRAM: { 
				mAuiProgram = value;
				mHasAuiProgram = true;
				break;
			}
			case REVERSE: { 
				mAuiReverse = (Integer.parseInt(value) != 0);
				mHasAuiReverse = true;
				break;
			}
			case SAMPLE: { 
				mAuiSample = value;
				mHasAuiSample = true;
				break;
			}
			case SCROLL: { 
				mAuiScroll = (Integer.parseInt(value) != 0);
				mHasAuiScroll = true;
				break;
			}
			case SHIFT: { 
				mAuiShift = Shift.fromDvmName(value);
				mHasAuiShift = true;
				break;
			}
			case SIZE_POLICY: { 
				mAuiSizePolicy = SizePolicy.fromDvmName(value);
				mHasAuiSizePolicy = true;
				break;
			}
			case STYLE: { 
				mAuiStyle = value;
				mHasAuiStyle = true;
				break;
			}
			case TAG: { 
				mAuiTag = value;
				mHasAuiTag = true;
				break;
			}
			case TEXT: { 
				mAuiText = value;
				mHasAuiText = true;
				break;
			}
			case TTY_ATTR: { 
				mAuiTtyAttr = value;
				mHasAuiTtyAttr = true;
				break;
			}
			case UNDERLINE: { 
				mAuiUnderline = (Integer.parseInt(value) != 0);
				mHasAuiUnderline = true;
				break;
			}
			case VERIFY: { 
				mAuiVerify = (Integer.parseInt(value) != 0);
				mHasAuiVerify = true;
				break;
			}
			case WIDTH: { 
				// Replaces the width instance in the same way as HEIGHT, so earlier references
				// from getAuiWidth keep the old size.
				mAuiWidth = new SizeAttribute(value);
				mHasAuiWidth = true;
				break;
			}
			// Types not listed change no field here and only reach the base class below.
			default:
				break;
		}

		// Runs for every attribute, including those handled above, so the base class also sees
		// each value. Attribute types not in this switch are left entirely to it.
		super.setAttribute(attr, value);
	}
	
	
	/**
	 * Returns this Node's AUI action value.
	 * 
	 * @return this Node's AUI action value.
	 */
	public final String getAuiAction() {
		return mAuiAction;
	}
	
	/**
	 * Returns this Node's AUI actionActive value.
	 * 
	 * @return this Node's AUI actionActive value.
	 */
	public final boolean isAuiActionActive() {
		return mAuiActionActive;
	}
	
	/**
	 * Returns this Node's AUI actionIdRef value.
	 * 
	 * @return this Node's AUI actionIdRef value.
	 */
	public final int getAuiActionIdRef() {
		return mAuiActionIdRef;
	}
	
	/**
	 * Returns this Node's AUI autoNext value.
	 * 
	 * @return this Node's AUI autoNext value.
	 */
	public final boolean isAuiAutoNext() {
		return mAuiAutoNext;
	}
	
	/**
	 * Returns this Node's AUI blink value.
	 * 
	 * @return this Node's AUI blink value.
	 */
	public final boolean isAuiBlink() {
		return mAuiBlink;
	}
	
	/**
	 * Returns this Node's AUI bold value.
	 * 
	 * @return this Node's AUI bold value.
	 */
	public final boolean isAuiBold() {
		return mAuiBold;
	}
	
	/**
	 * Returns this Node's AUI century value.
	 * 
	 * @return this Node's AUI century value.
	 */
	public final String getAuiCentury() {
		return mAuiCentury;
	}
	
	/**
	 * Returns this Node's AUI color value.
	 * 
	 * @return this Node's AUI color value.
	 */
	public final Color getAuiColor() {
		return mAuiColor;
	}
	
	/**
	 * Returns this Node's AUI colorCondition value.
	 * 
	 * @return this Node's AUI colorCondition value.
	 */
	public final String getAuiColorCondition() {
		return mAuiColorCondition;
	}
	
	/**
	 * Returns this Node's AUI comment value.
	 * 
	 * @return this Node's AUI comment value.
	 */
	public final String getAuiComment() {
		return mAuiComment;
	}
	
	/**
	 * Returns this Node's AUI dim value.
	 * 
	 * @return this Node's AUI dim value.
	 */
	public final boolean isAuiDim() {
		return mAuiDim;
	}
	
	/**
	 * Returns this Node's AUI fontPitch value.
	 * 
	 * @return this Node's AUI fontPitch value.
	 */
	public final FontPitch getAuiFontPitch() {
		return mAuiFontPitch;
	}
	
	/**
	 * Returns this Node's AUI format value.
	 * 
	 * @return this Node's AUI format value.
	 */
	public final String getAuiFormat() {
		return mAuiFormat;
	}
	
	/**
	 * Returns this Node's AUI gridHeight value.
	 * 
	 * @return this Node's AUI gridHeight value.
	 */
	public final int getAuiGridHeight() {
		return mAuiGridHeight;
	}
	
	/**
	 * Returns this Node's AUI gridWidth value.
	 * 
	 * @return this Node's AUI gridWidth value.
	 */
	public final int getAuiGridWidth() {
		return mAuiGridWidth;
	}
	
	/**
	 * Returns this Node's AUI height value.
	 * 
	 * @return this Node's AUI height value.
	 */
	public final SizeAttribute getAuiHeight() {
		return mAuiHeight;
	}
	
	/**
	 * Returns this Node's AUI hidden value.
	 * 
	 * @return this Node's AUI hidden value.
	 */
	public final Visibility getAuiHidden() {
		return mAuiHidden;
	}
	
	/**
	 * Returns this Node's AUI image value.
	 * 
	 * @return this Node's AUI image value.
	 */
	public final String getAuiImage() {
		return mAuiImage;
	}
	
	/**
	 * Returns this Node's AUI isPassword value.
	 * 
	 * @return this Node's AUI isPassword value.
	 */
	public final boolean isAuiIsPassword() {
		return mAuiIsPassword;
	}
	
	/**
	 * Returns this Node's AUI justify value.
	 * 
	 * @return this Node's AUI justify value.
	 */
	public final TextJustify getAuiJustify() {
		return mAuiJustify;
	}
	
	/**
	 * Returns this Node's AUI keyboardHint value.
	 * 
	 * @return this Node's AUI keyboardHint value.
	 */
	public final KeyboardHint getAuiKeyboardHint() {
		return mAuiKeyboardHint;
	}
	
	/**
	 * Returns this Node's AUI maxLength value.
	 * 
	 * @return this Node's AUI maxLength value.
	 */
	public final int getAuiMaxLength() {
		return mAuiMaxLength;
	}
	
	/**
	 * Returns this Node's AUI name value.
	 * 
	 * @return this Node's AUI name value.
	 */
	public final String getAuiName() {
		return mAuiName;
	}
	
	/**
	 * Returns this Node's AUI notEditable value.
	 * 
	 * @return this Node's AUI notEditable value.
	 */
	public final boolean isAuiNotEditable() {
		return mAuiNotEditable;
	}
	
	/**
	 * Returns this Node's AUI picture value.
	 * 
	 * @return this Node's AUI picture value.
	 */
	public final String getAuiPicture() {
		return mAuiPicture;
	}
	
	/**
	 * Returns this Node's AUI placeHolder value.
	 * 
	 * @return this Node's AUI placeHolder value.
	 */
	public final String getAuiPlaceHolder() {
		return mAuiPlaceHolder;
	}
	
	/**
	 * Returns this Node's AUI posX value.
	 * 
	 * @return this Node's AUI posX value.
	 */
	public final int getAuiPosX() {
		return mAuiPosX;
	}
	
	/**
	 * Returns this Node's AUI posY value.
	 * 
	 * @return this Node's AUI posY value.
	 */
	public final int getAuiPosY() {
		return mAuiPosY;
	}
	
	/**
	 * Returns this Node's AUI program value.
	 * 
	 * @return this Node's AUI program value.
	 */
	public final String getAuiProgram() {
		return mAuiProgram;
	}
	
	/**
	 * Returns this Node's AUI reverse value.
	 * 
	 * @return this Node's AUI reverse value.
	 */
	public final boolean isAuiReverse() {
		return mAuiReverse;
	}
	
	/**
	 * Returns this Node's AUI sample value.
	 * 
	 * @return this Node's AUI sample value.
	 */
	public final String getAuiSample() {
		return mAuiSample;
	}
	
	/**
	 * Returns this Node's AUI scroll value.
	 * 
	 * @return this Node's AUI scroll value.
	 */
	public final boolean isAuiScroll() {
		return mAuiScroll;
	}
	
	/**
	 * Returns this Node's AUI shift value.
	 * 
	 * @return this Node's AUI shift value.
	 */
	public final Shift getAuiShift() {
		return mAuiShift;
	}
	
	/**
	 * Returns this Node's AUI sizePolicy value.
	 * 
	 * @return this Node's AUI sizePolicy value.
	 */
	public final SizePolicy getAuiSizePolicy() {
		return mAuiSizePolicy;
	}
	
	/**
	 * Returns this Node's AUI style value.
	 * 
	 * @return this Node's AUI style value.
	 */
	public final String getAuiStyle() {
		return mAuiStyle;
	}
	
	/**
	 * Returns this Node's AUI tag value.
	 * 
	 * @return this Node's AUI tag value.
	 */
	public final String getAuiTag() {
		return mAuiTag;
	}
	
	/**
	 * Returns this Node's AUI text value.
	 * 
	 * @return this Node's AUI text value.
	 */
	public final String getAuiText() {
		return mAuiText;
	}
	
	/**
	 * Returns this Node's AUI ttyAttr value.
	 * 
	 * @return this Node's AUI ttyAttr value.
	 */
	public final String getAuiTtyAttr() {
		return mAuiTtyAttr;
	}
	
	/**
	 * Returns this Node's AUI underline value.
	 * 
	 * @return this Node's AUI underline value.
	 */
	public final boolean isAuiUnderline() {
		return mAuiUnderline;
	}
	
	/**
	 * Returns this Node's AUI verify value.
	 * 
	 * @return this Node's AUI verify value.
	 */
	public final boolean isAuiVerify() {
		return mAuiVerify;
	}
	
	/**
	 * Returns this Node's AUI width value.
	 * 
	 * @return this Node's AUI width value.
	 */
	public final SizeAttribute getAuiWidth() {
		return mAuiWidth;
	}
	
	/**
	 * Returns true if this Node has AUI action value.
	 * 
	 * @return true if the Node has AUI action value. 
	 */
	public final boolean hasAuiAction() {
		return mHasAuiAction;
	}
	
	/**
	 * Returns true if this Node has AUI actionActive value.
	 * 
	 * @return true if the Node has AUI actionActive value. 
	 */
	public final boolean hasAuiActionActive() {
		return mHasAuiActionActive;
	}
	
	/**
	 * Returns true if this Node has AUI actionIdRef value.
	 * 
	 * @return true if the Node has AUI actionIdRef value. 
	 */
	public final boolean hasAuiActionIdRef() {
		return mHasAuiActionIdRef;
	}
	
	/**
	 * Returns true if this Node has AUI autoNext value.
	 * 
	 * @return true if the Node has AUI autoNext value. 
	 */
	public final boolean hasAuiAutoNext() {
		return mHasAuiAutoNext;
	}
	
	/**
	 * Returns true if this Node has AUI blink value.
	 * 
	 * @return true if the Node has AUI blink value. 
	 */
	public final boolean hasAuiBlink() {
		return mHasAuiBlink;
	}
	
	/**
	 * Returns true if this Node has AUI bold value.
	 * 
	 * @return true if the Node has AUI bold value. 
	 */
	public final boolean hasAuiBold() {
		return mHasAuiBold;
	}
	
	/**
	 * Returns true if this Node has AUI century value.
	 * 
	 * @return true if the Node has AUI century value. 
	 */
	public final boolean hasAuiCentury() {
		return mHasAuiCentury;
	}
	
	/**
	 * Returns true if this Node has AUI color value.
	 * 
	 * @return true if the Node has AUI color value. 
	 */
	public final boolean hasAuiColor() {
		return mHasAuiColor;
	}
	
	/**
	 * Returns true if this Node has AUI colorCondition value.
	 * 
	 * @return true if the Node has AUI colorCondition value. 
	 */
	public final boolean hasAuiColorCondition() {
		return mHasAuiColorCondition;
	}
	
	/**
	 * Returns true if this Node has AUI comment value.
	 * 
	 * @return true if the Node has AUI comment value. 
	 */
	public final boolean hasAuiComment() {
		return mHasAuiComment;
	}
	
	/**
	 * Returns true if this Node has AUI dim value.
	 * 
	 * @return true if the Node has AUI dim value. 
	 */
	public final boolean hasAuiDim() {
		return mHasAuiDim;
	}
	
	/**
	 * Returns true if this Node has AUI fontPitch value.
	 * 
	 * @return true if the Node has AUI fontPitch value. 
	 */
	public final boolean hasAuiFontPitch() {
		return mHasAuiFontPitch;
	}
	
	/**
	 * Returns true if this Node has AUI format value.
	 * 
	 * @return true if the Node has AUI format value. 
	 */
	public final boolean hasAuiFormat() {
		return mHasAuiFormat;
	}
	
	/**
	 * Returns true if this Node has AUI gridHeight value.
	 * 
	 * @return true if the Node has AUI gridHeight value. 
	 */
	public final boolean hasAuiGridHeight() {
		return mHasAuiGridHeight;
	}
	
	/**
	 * Returns true if this Node has AUI gridWidth value.
	 * 
	 * @return true if the Node has AUI gridWidth value. 
	 */
	public final boolean hasAuiGridWidth() {
		return mHasAuiGridWidth;
	}
	
	/**
	 * Returns true if this Node has AUI height value.
	 * 
	 * @return true if the Node has AUI height value. 
	 */
	public final boolean hasAuiHeight() {
		return mHasAuiHeight;
	}
	
	/**
	 * Returns true if this Node has AUI hidden value.
	 * 
	 * @return true if the Node has AUI hidden value. 
	 */
	public final boolean hasAuiHidden() {
		return mHasAuiHidden;
	}
	
	/**
	 * Returns true if this Node has AUI image value.
	 * 
	 * @return true if the Node has AUI image value. 
	 */
	public final boolean hasAuiImage() {
		return mHasAuiImage;
	}
	
	/**
	 * Returns true if this Node has AUI isPassword value.
	 * 
	 * @return true if the Node has AUI isPassword value. 
	 */
	public final boolean hasAuiIsPassword() {
		return mHasAuiIsPassword;
	}
	
	/**
	 * Returns true if this Node has AUI justify value.
	 * 
	 * @return true if the Node has AUI justify value. 
	 */
	public final boolean hasAuiJustify() {
		return mHasAuiJustify;
	}
	
	/**
	 * Returns true if this Node has AUI keyboardHint value.
	 * 
	 * @return true if the Node has AUI keyboardHint value. 
	 */
	public final boolean hasAuiKeyboardHint() {
		return mHasAuiKeyboardHint;
	}
	
	/**
	 * Returns true if this Node has AUI maxLength value.
	 * 
	 * @return true if the Node has AUI maxLength value. 
	 */
	public final boolean hasAuiMaxLength() {
		return mHasAuiMaxLength;
	}
	
	/**
	 * Returns true if this Node has AUI name value.
	 * 
	 * @return true if the Node has AUI name value. 
	 */
	public final boolean hasAuiName() {
		return mHasAuiName;
	}
	
	/**
	 * Returns true if this Node has AUI notEditable value.
	 * 
	 * @return true if the Node has AUI notEditable value. 
	 */
	public final boolean hasAuiNotEditable() {
		return mHasAuiNotEditable;
	}
	
	/**
	 * Returns true if this Node has AUI picture value.
	 * 
	 * @return true if the Node has AUI picture value. 
	 */
	public final boolean hasAuiPicture() {
		return mHasAuiPicture;
	}
	
	/**
	 * Returns true if this Node has AUI placeHolder value.
	 * 
	 * @return true if the Node has AUI placeHolder value. 
	 */
	public final boolean hasAuiPlaceHolder() {
		return mHasAuiPlaceHolder;
	}
	
	/**
	 * Returns true if this Node has AUI posX value.
	 * 
	 * @return true if the Node has AUI posX value. 
	 */
	public final boolean hasAuiPosX() {
		return mHasAuiPosX;
	}
	
	/**
	 * Returns true if this Node has AUI posY value.
	 * 
	 * @return true if the Node has AUI posY value. 
	 */
	public final boolean hasAuiPosY() {
		return mHasAuiPosY;
	}
	
	/**
	 * Returns true if this Node has AUI program value.
	 * 
	 * @return true if the Node has AUI program value. 
	 */
	public final boolean hasAuiProgram() {
		return mHasAuiProgram;
	}
	
	/**
	 * Returns true if this Node has AUI reverse value.
	 * 
	 * @return true if the Node has AUI reverse value. 
	 */
	public final boolean hasAuiReverse() {
		return mHasAuiReverse;
	}
	
	/**
	 * Returns true if this Node has AUI sample value.
	 * 
	 * @return true if the Node has AUI sample value. 
	 */
	public final boolean hasAuiSample() {
		return mHasAuiSample;
	}
	
	/**
	 * Returns true if this Node has AUI scroll value.
	 * 
	 * @return true if the Node has AUI scroll value. 
	 */
	public final boolean hasAuiScroll() {
		return mHasAuiScroll;
	}
	
	/**
	 * Returns true if this Node has AUI shift value.
	 * 
	 * @return true if the Node has AUI shift value. 
	 */
	public final boolean hasAuiShift() {
		return mHasAuiShift;
	}
	
	/**
	 * Returns true if this Node has AUI sizePolicy value.
	 * 
	 * @return true if the Node has AUI sizePolicy value. 
	 */
	public final boolean hasAuiSizePolicy() {
		return mHasAuiSizePolicy;
	}
	
	/**
	 * Returns true if this Node has AUI style value.
	 * 
	 * @return true if the Node has AUI style value. 
	 */
	public final boolean hasAuiStyle() {
		return mHasAuiStyle;
	}
	
	/**
	 * Returns true if this Node has AUI tag value.
	 * 
	 * @return true if the Node has AUI tag value. 
	 */
	public final boolean hasAuiTag() {
		return mHasAuiTag;
	}
	
	/**
	 * Returns true if this Node has AUI text value.
	 * 
	 * @return true if the Node has AUI text value. 
	 */
	public final boolean hasAuiText() {
		return mHasAuiText;
	}
	
	/**
	 * Returns true if this Node has AUI ttyAttr value.
	 * 
	 * @return true if the Node has AUI ttyAttr value. 
	 */
	public final boolean hasAuiTtyAttr() {
		return mHasAuiTtyAttr;
	}
	
	/**
	 * Returns true if this Node has AUI underline value.
	 * 
	 * @return true if the Node has AUI underline value. 
	 */
	public final boolean hasAuiUnderline() {
		return mHasAuiUnderline;
	}
	
	/**
	 * Returns true if this Node has AUI verify value.
	 * 
	 * @return true if the Node has AUI verify value. 
	 */
	public final boolean hasAuiVerify() {
		return mHasAuiVerify;
	}
	
	/**
	 * Returns true if this Node has AUI width value.
	 * 
	 * @return true if the Node has AUI width value. 
	 */
	public final boolean hasAuiWidth() {
		return mHasAuiWidth;
	}
	
	/**
	 * Set only by createController; the node keeps a single controller reference.
	 */
	private ButtonEditController mController;
	
	
	@Override
	public AbstractController createController(IValueContainerNode valueContainerNode, IValueNode valueNode){
		Log.v("public AbstractController createController(valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");
		
		// Each call replaces the stored controller, so getController returns only the most
		// recently created one.
		mController = new ButtonEditController(this, valueContainerNode, valueNode);
		return mController;
	}
	
	@Override
	public final NodeType getType() {
		return NodeType.BUTTON_EDIT;
	}
	
	@Override
	public ButtonEditController getController() {
		// Returns null until createController has been called at least once.
		return mController;
	}
	
	@Override
    public boolean hasActionText() {
		return false;
	}
	
	
	@Override
    public boolean hasActionName() {
    	// True once ACTION was received, even if its value is empty.
    	return mHasAuiAction;
    }
	
	@Override
	public String getActionName() {
		// Strips everything up to and including the first dot, so "form.accept" gives "accept" and
		// "a.b.c" gives "b.c". A value without a dot, including the empty default, is returned
		// unchanged.
		int mIndex = mAuiAction.indexOf(".");
		if (mIndex != -1) {
	 		return mAuiAction.substring(mIndex + 1 );
		} else {
			return mAuiAction;
		}
	}

    @Override
    public boolean isActionActive() {
    	return mAuiActionActive;
    }
    
    @Override
    public String getQualifiedActionName() {
    	// The qualified name is the full ACTION value, as are getActionText and, without its
    	// prefix, getActionName.
    	return mAuiAction;
    }
    
    @Override
    public String getActionText() {
    	return mAuiAction;
    }
	
	/* Grid Node method */
	@Override
	public int getGridMinimumHeight() {
		return 0;
	}
	
	@Override
	public int getGridMinimumWidth() {
		return 0;
	}
	
	@Override
	public int getGridHeightLayoutFlags() {
		// Constant for this node type; unlike the width flags, no attribute affects it.
		return 7;
	}
	
	@Override
	public int getGridWidthLayoutFlags() {
		// The size policy only counts when it was set explicitly. The field defaults to INITIAL,
		// yet a node that never received SIZE_POLICY falls through to 8 rather than returning 4.
		if (hasAuiSizePolicy()) {
			if (getAuiSizePolicy() == SizePolicy.DYNAMIC) {
				return 3;
			} else if (getAuiSizePolicy() == SizePolicy.INITIAL) {
				return 4;
			}
		}
		// Reached both when no size policy was received and when the received policy is neither
		// DYNAMIC nor INITIAL.
		return 8;
	}
	
	
	/* Stack Node method */
	@Override
	public int getStackHeightFlags() {
		return 1;
	}
	
	@Override
	public int getStackMinimumHeight() {
		return 0;
	}
	
	@Override
	public SizeAttribute getHeight() {
		// Hands out the node's own SizeAttribute instance, unlike getWidth, which builds a new
		// one.
		return getAuiHeight();
	}
	
	@Override
	public SizeAttribute getWidth() {
		// Returns a copy of the AUI width.
		SizeAttribute result = new SizeAttribute(getAuiWidth().getValue(), getAuiWidth().getUnit());
		return result;
	}
	
}
