/*
 * Keeps the attribute state of a spin-edit node, with every attribute stored as a typed field
 * paired with a flag that records whether it was ever set. setAttribute parses an incoming string
 * into the typed field, marks the flag and then passes the same pair to AbstractDecorationNode.
 * getAttribute turns the typed fields back into strings and hasAttribute reports the flags, and
 * both fall back to the parent class for types not handled here. Layout code reads size, grid and
 * stack values through the overridden getters, and createController builds a SpinEditController
 * bound to this node and the given value nodes.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.SpinEditController;
import com.torberex.gma.core.android.Log;

/**
 * Attribute values live in paired fields: an mAui field holding the parsed value and an mHasAui
 * flag saying whether setAttribute ever supplied it, so an explicit value that equals the default
 * can still be told apart from an unset one.
 */
public final class SpinEditNode extends AbstractDecorationNode implements IStackLayoutableNode, IAttributeNode {
	/**
	 * Attribute types this node reports through getAttributeTypes; each entry has a matching case
	 * in hasAttribute, getAttribute and setAttribute. The array is static and returned as-is, so
	 * every instance and every caller sees the same array object.
	 */
	private static final AbstractNode.AttributeType[] mAttributeTypes = new AbstractNode.AttributeType[] {
		AbstractNode.AttributeType.AUTO_NEXT,
		AbstractNode.AttributeType.BLINK,
		AbstractNode.AttributeType.BOLD,
		AbstractNode.AttributeType.CENTURY,
		AbstractNode.AttributeType.COLOR,
		AbstractNode.AttributeType.COLOR_CONDITION,
		AbstractNode.AttributeType.COMMENT,
		AbstractNode.AttributeType.DIM,
		AbstractNode.AttributeType.FONT_PITCH,
		AbstractNode.AttributeType.FORMAT,
		AbstractNode.AttributeType.GRID_HEIGHT,
		AbstractNode.AttributeType.GRID_WIDTH,
		AbstractNode.AttributeType.HEIGHT,
		AbstractNode.AttributeType.HIDDEN,
		AbstractNode.AttributeType.IS_PASSWORD,
		AbstractNode.AttributeType.JUSTIFY,
		AbstractNode.AttributeType.KEYBOARD_HINT,
		AbstractNode.AttributeType.MAX_LENGTH,
		AbstractNode.AttributeType.NAME,
		AbstractNode.AttributeType.PICTURE,
		AbstractNode.AttributeType.POS_X,
		AbstractNode.AttributeType.POS_Y,
		AbstractNode.AttributeType.PROGRAM,
		AbstractNode.AttributeType.REVERSE,
		AbstractNode.AttributeType.SAMPLE,
		AbstractNode.AttributeType.SCROLL,
		AbstractNode.AttributeType.SHIFT,
		AbstractNode.AttributeType.SIZE_POLICY,
		AbstractNode.AttributeType.STEP,
		AbstractNode.AttributeType.STYLE,
		AbstractNode.AttributeType.TAG,
		AbstractNode.AttributeType.TEXT,
		AbstractNode.AttributeType.TTY_ATTR,
		AbstractNode.AttributeType.UNDERLINE,
		AbstractNode.AttributeType.VALUE_MAX,
		AbstractNode.AttributeType.VALUE_MIN,
		AbstractNode.AttributeType.VERIFY,
		AbstractNode.AttributeType.WIDTH
		};
	/**
	 * The default value when AuiValueMin and AuiValueMax are not set.
	 */
	public static final int DEFAULT_VALUE = 1073741823;
	
	/**
	 * Each value field keeps this initial value until setAttribute handles its type, and
	 * getAttribute returns that default text even while the matching has-flag is still false.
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
	private int mAuiGridHeight = 1;
	private int mAuiGridWidth = 1;
	private SizeAttribute mAuiHeight = new SizeAttribute();
	private AbstractNode.Visibility mAuiHidden = AbstractNode.Visibility.VISIBLE;
	private boolean mAuiIsPassword = false;
	private AbstractNode.TextJustify mAuiJustify = AbstractNode.TextJustify.LEFT;
	private AbstractNode.KeyboardHint mAuiKeyboardHint = AbstractNode.KeyboardHint.UNKNOWN;
	private int mAuiMaxLength = 0;
	private String mAuiName = "";
	private String mAuiPicture = "";
	private int mAuiPosX = 0;
	private int mAuiPosY = 0;
	private String mAuiProgram = "";
	private boolean mAuiReverse = false;
	private String mAuiSample = "";
	private boolean mAuiScroll = false;
	private AbstractNode.Shift mAuiShift = AbstractNode.Shift.NONE;
	private AbstractNode.SizePolicy mAuiSizePolicy = AbstractNode.SizePolicy.INITIAL;
	private int mAuiStep = 0;
	private String mAuiStyle = "";
	private String mAuiTag = "";
	private String mAuiText = "";
	private String mAuiTtyAttr = "";
	private boolean mAuiUnderline = false;
	/**
	 * Unless VALUE_MAX or VALUE_MIN is set, the range defaults to plus or minus DEFAULT_VALUE;
	 * setAttribute stores either bound as parsed and does not compare it with the other.
	 */
	private int mAuiValueMax = SpinEditNode.DEFAULT_VALUE;
	private int mAuiValueMin = -SpinEditNode.DEFAULT_VALUE;
	private boolean mAuiVerify = false;
	private SizeAttribute mAuiWidth = new SizeAttribute();
	/**
	 * Has-flags start false and only setAttribute sets them, always to true; nothing in this class
	 * clears them again. For example, setting COLOR to the name of black leaves mAuiColor
	 * unchanged but turns mHasAuiColor true.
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
	private boolean mHasAuiPosX = false;
	private boolean mHasAuiPosY = false;
	private boolean mHasAuiProgram = false;
	private boolean mHasAuiReverse = false;
	private boolean mHasAuiSample = false;
	private boolean mHasAuiScroll = false;
	private boolean mHasAuiShift = false;
	private boolean mHasAuiSizePolicy = false;
	private boolean mHasAuiStep = false;
	private boolean mHasAuiStyle = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiTtyAttr = false;
	private boolean mHasAuiUnderline = false;
	private boolean mHasAuiValueMax = false;
	private boolean mHasAuiValueMin = false;
	private boolean mHasAuiVerify = false;
	private boolean mHasAuiWidth = false;
	
	/**
	 * A new node starts with every attribute at its field default and every has-flag false; values
	 * arrive later through setAttribute.
	 */
	public SpinEditNode(Application app, int idRef, AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public SpinEditNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	/**
	 * Fixed node kind for this class, reported no matter which attributes are set.
	 */
	@Override
	public final NodeType getType() { return NodeType.SPIN_EDIT; }

	@Override
	public AttributeType[] getAttributeTypes() { return mAttributeTypes; }

	/**
	 * Reports only whether a value was explicitly supplied, not whether it differs from the
	 * default; types without a case here are answered by the parent class.
	 */
	@Override
	public final boolean hasAttribute(AttributeType attr) {
		switch (attr) {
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
		case POS_X: return mHasAuiPosX;
		case POS_Y: return mHasAuiPosY;
		case PROGRAM: return mHasAuiProgram;
		case REVERSE: return mHasAuiReverse;
		case SAMPLE: return mHasAuiSample;
		case SCROLL: return mHasAuiScroll;
		case SHIFT: return mHasAuiShift;
		case SIZE_POLICY: return mHasAuiSizePolicy;
		case STEP: return mHasAuiStep;
		case STYLE: return mHasAuiStyle;
		case TAG: return mHasAuiTag;
		case TEXT: return mHasAuiText;
		case TTY_ATTR: return mHasAuiTtyAttr;
		case UNDERLINE: return mHasAuiUnderline;
		case VALUE_MAX: return mHasAuiValueMax;
		case VALUE_MIN: return mHasAuiValueMin;
		case VERIFY: return mHasAuiVerify;
		case WIDTH: return mHasAuiWidth;
		default: return super.hasAttribute(attr); } }
	
	@Override
	public final String getAttribute(AttributeType attr) {
		// Converts stored values back to strings: booleans become "1" or "0", enums their Dvm
		// names, sizes the text of SizeAttribute.toString and ints decimal text. With nothing set,
		// VALUE_MIN yields "-1073741823" and COLOR the Dvm name of black.
		switch (attr) {
		case AUTO_NEXT: return mAuiAutoNext ? "1" : "0";
		case BLINK: return mAuiBlink ? "1" : "0";
		case BOLD: return mAuiBold ? "1" : "0";
		case CENTURY: return mAuiCentury;
		case COLOR: return mAuiColor.getDvmName();
		case COLOR_CONDITION: return mAuiColorCondition;
		case COMMENT: return mAuiComment;
		case DIM: return mAuiDim ? "1" : "0";
		case FONT_PITCH: return mAuiFontPitch.getDvmName();
		case FORMAT: return mAuiFormat;
		case GRID_HEIGHT: return Integer.toString(mAuiGridHeight);
		case GRID_WIDTH: return Integer.toString(mAuiGridWidth);
		case HEIGHT: return mAuiHeight.toString();
		case HIDDEN: return mAuiHidden.getDvmName();
		case IS_PASSWORD: return mAuiIsPassword ? "1" : "0";
		case JUSTIFY: return mAuiJustify.getDvmName();
		case KEYBOARD_HINT: return mAuiKeyboardHint.getDvmName();
		case MAX_LENGTH: return Integer.toString(mAuiMaxLength);
		case NAME: return mAuiName;
		case PICTURE: return mAuiPicture;
		case POS_X: return Integer.toString(mAuiPosX);
		case POS_Y: return Integer.toString(mAuiPosY);
		case PROGRAM: return mAuiProgram;
		case REVERSE: return mAuiReverse ? "1" : "0";
		case SAMPLE: return mAuiSample;
		case SCROLL: return mAuiScroll ? "1" : "0";
		case SHIFT: return mAuiShift.getDvmName();
		case SIZE_POLICY: return mAuiSizePolicy.getDvmName();
		case STEP: return Integer.toString(mAuiStep);
		case STYLE: return mAuiStyle;
		case TAG: return mAuiTag;
		case TEXT: return mAuiText;
		case TTY_ATTR: return mAuiTtyAttr;
		case UNDERLINE: return mAuiUnderline ? "1" : "0";
		case VALUE_MAX: return Integer.toString(mAuiValueMax);
		case VALUE_MIN: return Integer.toString(mAuiValueMin);
		case VERIFY: return mAuiVerify ? "1" : "0";
		case WIDTH: return mAuiWidth.toString();
		default: return super.getAttribute(attr); } }
	
	@Override
	public void setAttribute(AttributeType attr, String value) {
		// Types in the switch are parsed into their field here, and every type is then forwarded
		// to the parent, which therefore also sees the attributes this class stores.
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		switch (attr) {
		// Boolean attributes go through Integer.parseInt, so "0" gives false and any other integer
		// such as "1", "2" or "-1" gives true. A non-numeric or null value makes parseInt throw
		// NumberFormatException before the flag is set or the parent is called.
		case AUTO_NEXT: mAuiAutoNext = (Integer.parseInt(value) == 0) ? false : true; mHasAuiAutoNext = true; break;
		case BLINK: mAuiBlink = (Integer.parseInt(value) == 0) ? false : true; mHasAuiBlink = true; break;
		case BOLD: mAuiBold = (Integer.parseInt(value) == 0) ? false : true; mHasAuiBold = true; break;
			// String attributes are stored exactly as given with no parsing, so getAttribute later
			// returns the same reference.
			case CENTURY: mAuiCentury = value; mHasAuiCentury = true; break;
		// Enum attributes are resolved by Dvm name through the enum's fromDvmName, which is the
		// inverse of the getDvmName used in getAttribute.
		case COLOR: mAuiColor = AbstractNode.Color.fromDvmName(value); mHasAuiColor = true; break;
		case COLOR_CONDITION: mAuiColorCondition = value; mHasAuiColorCondition = true; break;
		case COMMENT: mAuiComment = value; mHasAuiComment = true; break;
		case DIM: mAuiDim = (Integer.parseInt(value) == 0) ? false : true; mHasAuiDim = true; break;
		case FONT_PITCH: mAuiFontPitch = AbstractNode.FontPitch.fromDvmName(value); mHasAuiFontPitch = true; break;
		case FORMAT: mAuiFormat = value; mHasAuiFormat = true; break;
		case GRID_HEIGHT: mAuiGridHeight = Integer.parseInt(value); mHasAuiGridHeight = true; break;
		case GRID_WIDTH: mAuiGridWidth = Integer.parseInt(value); mHasAuiGridWidth = true; break;
		// Size attributes are replaced by a fresh SizeAttribute built from the string, so a
		// reference obtained earlier from getAuiHeight or getHeight keeps the old size.
		case HEIGHT: mAuiHeight = new SizeAttribute(value); mHasAuiHeight = true; break;
		case HIDDEN: mAuiHidden = AbstractNode.Visibility.fromDvmName(value); mHasAuiHidden = true; break;
		case IS_PASSWORD: mAuiIsPassword = (Integer.parseInt(value) == 0) ? false : true; mHasAuiIsPassword = true; break;
		case JUSTIFY: mAuiJustify = AbstractNode.TextJustify.fromDvmName(value); mHasAuiJustify = true; break;
		case KEYBOARD_HINT: mAuiKeyboardHint = AbstractNode.KeyboardHint.fromDvmName(value); mHasAuiKeyboardHint = true; break;
		case MAX_LENGTH: mAuiMaxLength = Integer.parseInt(value); mHasAuiMaxLength = true; break;
		case NAME: mAuiName = value; mHasAuiName = true; break;
		case PICTURE: mAuiPicture = value; mHasAuiPicture = true; break;
		case POS_X: mAuiPosX = Integer.parseInt(value); mHasAuiPosX = true; break;
		case POS_Y: mAuiPosY = Integer.parseInt(value); mHasAuiPosY = true; break;
		case PROGRAM: mAuiProgram = value; mHasAuiProgram = true; break;
		case REVERSE: mAuiReverse = (Integer.parseInt(value) == 0) ? false : true; mHasAuiReverse = true; break;
		case SAMPLE: mAuiSample = value; mHasAuiSample = true; break;
		case SCROLL: mAuiScroll = (Integer.parseInt(value) == 0) ? false : true; mHasAuiScroll = true; break;
		case SHIFT: mAuiShift = AbstractNode.Shift.fromDvmName(value); mHasAuiShift = true; break;
		case SIZE_POLICY: mAuiSizePolicy = AbstractNode.SizePolicy.fromDvmName(value); mHasAuiSizePolicy = true; break;
		case STEP: mAuiStep = Integer.parseInt(value); mHasAuiStep = true; break;
		case STYLE: mAuiStyle = value; mHasAuiStyle = true; break;
		case TAG: mAuiTag = value; mHasAuiTag = true; break;
		case TEXT: mAuiText = value; mHasAuiText = true; break;
		case TTY_ATTR: mAuiTtyAttr = value; mHasAuiTtyAttr = true; break;
		case UNDERLINE: mAuiUnderline = (Integer.parseInt(value) == 0) ? false : true; mHasAuiUnderline = true; break;
		case VALUE_MAX: mAuiValueMax = Integer.parseInt(value); mHasAuiValueMax = true; break;
		case VALUE_MIN: mAuiValueMin = Integer.parseInt(value); mHasAuiValueMin = true; break;
		case VERIFY: mAuiVerify = (Integer.parseInt(value) == 0) ? false : true; mHasAuiVerify = true; break;
		case WIDTH: mAuiWidth = new SizeAttribute(value); mHasAuiWidth = true; break; }
		// Runs after the switch, so the local field and flag are already updated when the parent
		// handles the same attribute; types with no case here are handled only by the parent.
		super.setAttribute(attr, value); }
	
	/**
	 * Plain getters return the stored field, which is the field default when the attribute was
	 * never set; use the matching hasAui method to tell the two cases apart.
	 */
	public final boolean isAuiAutoNext() { return mAuiAutoNext; }
	public final boolean isAuiBlink() { return mAuiBlink; }
	@Override public final boolean isAuiBold() { return mAuiBold; }
	public final String getAuiCentury() { return mAuiCentury; }
	@Override public final AbstractNode.Color getAuiColor() { return mAuiColor; }
	public final String getAuiColorCondition() { return mAuiColorCondition; }
	public final String getAuiComment() { return mAuiComment; }
	public final boolean isAuiDim() { return mAuiDim; }
	@Override public final AbstractNode.FontPitch getAuiFontPitch() { return mAuiFontPitch; }
	public final String getAuiFormat() { return mAuiFormat; }
	@Override public final int getAuiGridHeight() { return mAuiGridHeight; }
	@Override public final int getAuiGridWidth() { return mAuiGridWidth; }
	@Override public final SizeAttribute getAuiHeight() { return mAuiHeight; }
	@Override public final AbstractNode.Visibility getAuiHidden() { return mAuiHidden; }
	@Override public final boolean isAuiIsPassword() { return mAuiIsPassword; }
	@Override public final AbstractNode.TextJustify getAuiJustify() { return mAuiJustify; }
	public final AbstractNode.KeyboardHint getAuiKeyboardHint() { return mAuiKeyboardHint; }
	public final int getAuiMaxLength() { return mAuiMaxLength; }
	public final String getAuiName() { return mAuiName; }
	public final String getAuiPicture() { return mAuiPicture; }
	@Override public final int getAuiPosX() { return mAuiPosX; }
	@Override public final int getAuiPosY() { return mAuiPosY; }
	public final String getAuiProgram() { return mAuiProgram; }
	@Override public final boolean isAuiReverse() { return mAuiReverse; }
	public final String getAuiSample() { return mAuiSample; }
	public final boolean isAuiScroll() { return mAuiScroll; }
	public final AbstractNode.Shift getAuiShift() { return mAuiShift; }
	public final AbstractNode.SizePolicy getAuiSizePolicy() { return mAuiSizePolicy; }
	public final int getAuiStep() { return mAuiStep; }
	public final String getAuiStyle() { return mAuiStyle; }
	public final String getAuiTag() { return mAuiTag; }
	public final String getAuiText() { return mAuiText; }
	public final String getAuiTtyAttr() { return mAuiTtyAttr; }
	@Override public final boolean isAuiUnderline() { return mAuiUnderline; }
	/**
	 * These getters return the raw bounds; neither this class nor setAttribute checks that the
	 * minimum stays at or below the maximum.
	 */
	public final int getAuiValueMax() { return mAuiValueMax; }
	public final int getAuiValueMin() { return mAuiValueMin; }
	public final boolean isAuiVerify() { return mAuiVerify; }
	@Override public final SizeAttribute getAuiWidth() { return mAuiWidth; }

	/**
	 * These mirror the has-flags read by hasAttribute, each one true only after setAttribute has
	 * handled that attribute type.
	 */
	public final boolean hasAuiAutoNext() { return mHasAuiAutoNext; }
	public final boolean hasAuiBlink() { return mHasAuiBlink; }
	@Override public final boolean hasAuiBold() { return mHasAuiBold; }
	public final boolean hasAuiCentury() { return mHasAuiCentury; }
	@Override public final boolean hasAuiColor() { return mHasAuiColor; }
	public final boolean hasAuiColorCondition() { return mHasAuiColorCondition; }
	public final boolean hasAuiComment() { return mHasAuiComment; }
	public final boolean hasAuiDim() { return mHasAuiDim; }
	@Override public final boolean hasAuiFontPitch() { return mHasAuiFontPitch; }
	public final boolean hasAuiFormat() { return mHasAuiFormat; }
	@Override public final boolean hasAuiGridHeight() { return mHasAuiGridHeight; }
	@Override public final boolean hasAuiGridWidth() { return mHasAuiGridWidth; }
	@Override public final boolean hasAuiHeight() { return mHasAuiHeight; }
	@Override public final boolean hasAuiHidden() { return mHasAuiHidden; }
	@Override public final boolean hasAuiIsPassword() { return mHasAuiIsPassword; }
	@Override public final boolean hasAuiJustify() { return mHasAuiJustify; }
	public final boolean hasAuiKeyboardHint() { return mHasAuiKeyboardHint; }
	public final boolean hasAuiMaxLength() { return mHasAuiMaxLength; }
	public final boolean hasAuiName() { return mHasAuiName; }
	public final boolean hasAuiPicture() { return mHasAuiPicture; }
	@Override public final boolean hasAuiPosX() { return mHasAuiPosX; }
	@Override public final boolean hasAuiPosY() { return mHasAuiPosY; }
	public final boolean hasAuiProgram() { return mHasAuiProgram; }
	@Override public final boolean hasAuiReverse() { return mHasAuiReverse; }
	public final boolean hasAuiSample() { return mHasAuiSample; }
	public final boolean hasAuiScroll() { return mHasAuiScroll; }
	public final boolean hasAuiShift() { return mHasAuiShift; }
	public final boolean hasAuiSizePolicy() { return mHasAuiSizePolicy; }
	public final boolean hasAuiStep() { return mHasAuiStep; }
	public final boolean hasAuiStyle() { return mHasAuiStyle; }
	public final boolean hasAuiTag() { return mHasAuiTag; }
	public final boolean hasAuiText() { return mHasAuiText; }
	public final boolean hasAuiTtyAttr() { return mHasAuiTtyAttr; }
	@Override public final boolean hasAuiUnderline() { return mHasAuiUnderline; }
	public final boolean hasAuiValueMax() { return mHasAuiValueMax; }
	public final boolean hasAuiValueMin() { return mHasAuiValueMin; }
	public final boolean hasAuiVerify() { return mHasAuiVerify; }
	@Override public final boolean hasAuiWidth() { return mHasAuiWidth; }

	/**
	 * The controller receives this node together with the value container and value node supplied
	 * by the caller.
	 */
	@Override
	public final SpinEditController createController(IValueContainerNode valueContainerNode, IValueNode valueNode) {
		// Logs the arguments before constructing the controller, matching the verbose tracing done
		// in the constructor and in setAttribute.
		Log.v("public SpinEditController createController(valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");
		return new SpinEditController(this, valueContainerNode, valueNode); }

	/**
	 * Returns the same SizeAttribute object as getAuiWidth, so the layout sees the default empty
	 * size until WIDTH is set.
	 */
	@Override
	public SizeAttribute getWidth() {
		return mAuiWidth;
	}

	/**
	 * Returns the same SizeAttribute object as getAuiHeight; setting HEIGHT replaces the object
	 * rather than changing this one.
	 */
	@Override
	public SizeAttribute getHeight() {
		return mAuiHeight;
	}

	/**
	 * Makes the step at least 1 whenever STEP is unset or not positive. When STEP is unset the
	 * field is 0, so the result is 1; with STEP "5" the result is 5; with STEP "-3" the result is
	 * 1.
	 */
	public int getStep() {
		return this.getAuiStep() > 0 ? this.getAuiStep() : 1;
	}

	@Override
	public int getGridWidthLayoutFlags() {
		// With SIZE_POLICY never set the result is 8, even though the field default is INITIAL,
		// which would otherwise give 4. With the policy set, DYNAMIC gives 3, INITIAL gives 4 and
		// any other policy gives 8.
		return (hasAuiSizePolicy()) ? ((mAuiSizePolicy == AbstractNode.SizePolicy.DYNAMIC) ? 3 : (mAuiSizePolicy == AbstractNode.SizePolicy.INITIAL) ? 4 : 8) : 8;
	}

	@Override
	public int getGridHeightLayoutFlags() {
		// Height flags are the constant 7, independent of SIZE_POLICY or any other attribute of
		// this node.
		return 7;
	}

	@Override
	public int getGridMinimumWidth() {
		// No grid minimum width is imposed, so the layout relies on the width attribute and the
		// width flags.
		return 0;
	}

	@Override
	public int getGridMinimumHeight() {
		// No grid minimum height is imposed; the value is constant whatever attributes are set.
		return 0;
	}

	@Override
	public int getStackHeightFlags() {
		// Stack height flags are fixed at 1 for every spin-edit node, whatever attributes it
		// carries.
		return 1;
	}

	@Override
	public int getStackMinimumHeight() {
		// No minimum stack height is imposed, so this node adds no height constraint of its own.
		return 0;
	}
}
