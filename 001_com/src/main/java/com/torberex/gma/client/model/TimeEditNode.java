/*
 * Keeps the AUI attribute state of one 'TimeEdit' DVM node and exposes it both as strings and as
 * typed values. Incoming updates enter through setAttribute, which parses the string into a typed
 * field, raises the matching has-flag and then passes the same pair on to the superclass.
 * getAttribute turns a field back into its string form and hasAttribute reports the flag; both
 * defer to the superclass for types this node does not handle. Rendering and layout code read the
 * typed getters and the layout flag methods, and createController builds a TimeEditController
 * bound to this node.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.TimeEditController;
import com.torberex.gma.core.android.Log;

/**
 * Model of 'TimeEdit' DVM node.
 */
public final class TimeEditNode extends AbstractDecorationNode implements IStackLayoutableNode, IAttributeNode {
    /**
     * This array is the exhaustive list of AUI attributes applying to 'TimeEdit' nodes in the DVM.
     */
    private static final AttributeType[] mAttributeTypes = {AttributeType.AUTO_NEXT,
        AttributeType.BLINK, AttributeType.BOLD, AttributeType.CENTURY, AttributeType.COLOR,
        AttributeType.COLOR_CONDITION, AttributeType.COMMENT, AttributeType.DIM, AttributeType.FONT_PITCH,
        AttributeType.FORMAT, AttributeType.GRID_HEIGHT, AttributeType.GRID_WIDTH, AttributeType.HEIGHT,
        AttributeType.HIDDEN, AttributeType.IS_PASSWORD, AttributeType.JUSTIFY, AttributeType.KEYBOARD_HINT,
        AttributeType.MAX_LENGTH, AttributeType.NAME, AttributeType.PICTURE, AttributeType.POS_X, AttributeType.POS_Y,
        AttributeType.PROGRAM, AttributeType.REVERSE, AttributeType.SAMPLE, AttributeType.SCROLL, AttributeType.SHIFT,
        AttributeType.SIZE_POLICY, AttributeType.STYLE, AttributeType.TAG, AttributeType.TEXT, AttributeType.TTY_ATTR,
        AttributeType.UNDERLINE, AttributeType.VERIFY, AttributeType.WIDTH, AttributeType.PLACEHOLDER };

    // @formatter:off
    private boolean mAuiAutoNext = false,
                    mAuiBlink = false,
                    mAuiBold = false;
    /**
     * The century string is stored and returned verbatim; nothing in this class interprets it.
     */
    private String  mAuiCentury = "";
    /**
     * Holds BLACK until a COLOR update arrives, so getAttribute(COLOR) yields the DVM name of
     * BLACK even while hasAttribute(COLOR) is false. The same holds for every value field here,
     * which is why the separate has-flags exist.
     */
    private Color   mAuiColor = Color.BLACK;
    private String  mAuiColorCondition = "",
                    mAuiComment = "";
    private boolean mAuiDim = false;
    private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
    private String  mAuiFormat = "";
    /**
     * Grid spans start at 1 rather than 0, so an unset grid height or width still reads as 1
     * through getAuiGridHeight and getAuiGridWidth.
     */
    private int     mAuiGridHeight = 1,
                    mAuiGridWidth = 1;
    /**
     * Built with the no-argument SizeAttribute constructor. setAttribute assigns a newly parsed
     * object instead of changing this one, so a reference taken from getAuiHeight or getHeight
     * before an update keeps the older size.
     */
    private SizeAttribute mAuiHeight = new SizeAttribute();
    private Visibility mAuiHidden = Visibility.VISIBLE;
    private boolean mAuiIsPassword = false;
    private TextJustify mAuiJustify = TextJustify.LEFT;
    private KeyboardHint mAuiKeyboardHint = KeyboardHint.UNKNOWN;
    /**
     * 0 is only the default; setAttribute stores whatever integer arrives, negatives included,
     * with no range check.
     */
    private int     mAuiMaxLength = 0;
    private String  mAuiName = "",
                    mAuiPicture = "";
    private int     mAuiPosX = 0;
    private int     mAuiPosY = 0;
    private String  mAuiProgram = "";
    private boolean mAuiReverse = false;
    private String  mAuiSample = "";
    private boolean mAuiScroll = false;
    private Shift   mAuiShift = Shift.NONE;
    /**
     * Defaults to INITIAL, the same value that getGridWidthLayoutFlags maps to 4. That method
     * checks mHasAuiSizePolicy first, so this default on its own does not select 4.
     */
    private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;
    private String  mAuiStyle = "",
                    mAuiTag = "",
                    mAuiText = "",
                    mAuiTtyAttr = "";
    private boolean mAuiUnderline = false,
                    mAuiVerify = false;
    /**
     * Listed last in mAttributeTypes and stored verbatim like the other plain string attributes,
     * so an empty string set explicitly is distinct from never having been set.
     */
    private String mAuiPlaceHolder = "";
    private SizeAttribute mAuiWidth = new SizeAttribute();

    /**
     * Each has-flag records that the matching attribute arrived through setAttribute at least
     * once. Only setAttribute sets them and nothing here clears them, so a flag stays true even if
     * a later update carries the default value.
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
    private boolean mHasAuiStyle = false;
    private boolean mHasAuiTag = false;
    private boolean mHasAuiText = false;
    private boolean mHasAuiTtyAttr = false;
    private boolean mHasAuiUnderline = false;
    private boolean mHasAuiVerify = false;
    private boolean mHasAuiWidth = false;
    private boolean mHasAuiPlaceholder = false;
    // @formatter:on

    /**
     * Creates new 'TimeEdit' node.
     *
     * @param app
     *            Application model.
     * @param idRef
     *            Node IDREF.
     * @param parent
     *            Parent node instance.
     */
    public TimeEditNode(Application app, int idRef, AbstractNode parent) {
        // All attribute fields begin at their declared defaults with every has-flag false; real
        // values arrive later through setAttribute.
        super(app, idRef, parent);

        Log.v("public TimeEditNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        // The same constant for every instance, independent of any attribute.
        return NodeType.TIME_EDIT;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        // Hands out the single static array shared by all instances as is, not a copy, so a caller
        // writing into it would change the list seen by every TimeEdit node. Each of its 36
        // entries has a case in hasAttribute, getAttribute and setAttribute.
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        // Answers from the has-flags rather than from the values, so an attribute reads as present
        // only after setAttribute stored it.
        final boolean has;
        switch (attr) {
            case AUTO_NEXT:
                has = mHasAuiAutoNext;
                break;
            case BLINK:
                has = mHasAuiBlink;
                break;
            case BOLD:
                has = mHasAuiBold;
                break;
            case CENTURY:
                has = mHasAuiCentury;
                break;
            case COLOR:
                has = mHasAuiColor;
                break;
            case COLOR_CONDITION:
                has = mHasAuiColorCondition;
                break;
            case COMMENT:
                has = mHasAuiComment;
                break;
            case DIM:
                has = mHasAuiDim;
                break;
            case FONT_PITCH:
                has = mHasAuiFontPitch;
                break;
            case FORMAT:
                has = mHasAuiFormat;
                break;
            case GRID_HEIGHT:
                has = mHasAuiGridHeight;
                break;
            case GRID_WIDTH:
                has = mHasAuiGridWidth;
                break;
            case HEIGHT:
                has = mHasAuiHeight;
                break;
            case HIDDEN:
                has = mHasAuiHidden;
                break;
            case IS_PASSWORD:
                has = mHasAuiIsPassword;
                break;
            case JUSTIFY:
                has = mHasAuiJustify;
                break;
            case KEYBOARD_HINT:
                has = mHasAuiKeyboardHint;
                break;
            case MAX_LENGTH:
                has = mHasAuiMaxLength;
                break;
            case NAME:
                has = mHasAuiName;
                break;
            case PLACEHOLDER:
                has = mHasAuiPlaceholder;
                break;
            case PICTURE:
                has = mHasAuiPicture;
                break;
            case POS_X:
                has = mHasAuiPosX;
                break;
            case POS_Y:
                has = mHasAuiPosY;
                break;
            case PROGRAM:
                has = mHasAuiProgram;
                break;
            case REVERSE:
                has = mHasAuiReverse;
                break;
            case SAMPLE:
                has = mHasAuiSample;
                break;
            case SCROLL:
                has = mHasAuiScroll;
                break;
            case SHIFT:
                has = mHasAuiShift;
                break;
            case SIZE_POLICY:
                has = mHasAuiSizePolicy;
                break;
            case STYLE:
                has = mHasAuiStyle;
                break;
            case TAG:
                has = mHasAuiTag;
                break;
            case TEXT:
                has = mHasAuiText;
                break;
            case TTY_ATTR:
                has = mHasAuiTtyAttr;
                break;
            case UNDERLINE:
                has = mHasAuiUnderline;
                break;
            case VERIFY:
                has = mHasAuiVerify;
                break;
            case WIDTH:
                has = mHasAuiWidth;
                break;
            default:
                // Types outside mAttributeTypes fall through to the superclass.
                has = super.hasAttribute(attr);
                break;
        }

        return has;
    }

    @Override
    public final String getAttribute(AttributeType attr) {
        // Serializes each typed field back to the string form setAttribute accepts: booleans as
        // "1" or "0", ints in decimal, enums by their DVM name and sizes through
        // SizeAttribute.toString. It reads the field whether or not the attribute was set, so it
        // returns defaults such as "0" for AUTO_NEXT before any update; pair it with hasAttribute
        // to tell the cases apart.
        final String result;
        switch (attr) {
            case AUTO_NEXT:
                // A stored "2" or "-1" was read as true, so it comes back as "1". Booleans
                // round-trip in normalized form, not verbatim.
                result = mAuiAutoNext ? "1" : "0";
                break;
            case BLINK:
                result = mAuiBlink ? "1" : "0";
                break;
            case BOLD:
                result = mAuiBold ? "1" : "0";
                break;
            case CENTURY:
                result = mAuiCentury;
                break;
            case COLOR:
                result = mAuiColor.getDvmName();
                break;
            case COLOR_CONDITION:
                result = mAuiColorCondition;
                break;
            case COMMENT:
                result = mAuiComment;
                break;
            case DIM:
                result = mAuiDim ? "1" : "0";
                break;
            case FONT_PITCH:
                result = mAuiFontPitch.getDvmName();
                break;
            case FORMAT:
                result = mAuiFormat;
                break;
            case GRID_HEIGHT:
                // For example, a GRID_HEIGHT of "03" was parsed to 3 and is returned as "3".
                result = Integer.toString(mAuiGridHeight);
                break;
            case GRID_WIDTH:
                result = Integer.toString(mAuiGridWidth);
                break;
            case HEIGHT:
                result = mAuiHeight.toString();
                break;
            case HIDDEN:
                result = mAuiHidden.getDvmName();
                break;
            case IS_PASSWORD:
                result = mAuiIsPassword ? "1" : "0";
                break;
            case JUSTIFY:
                result = mAuiJustify.getDvmName();
                break;
            case KEYBOARD_HINT:
                result = mAuiKeyboardHint.getDvmName();
                break;
            case MAX_LENGTH:
                result = Integer.toString(mAuiMaxLength);
                break;
            case NAME:
                result = mAuiName;
                break;
            case PICTURE:
                result = mAuiPicture;
                break;
            case PLACEHOLDER:
                result = mAuiPlaceHolder;
                break;
            case POS_X:
                result = Integer.toString(mAuiPosX);
                break;
            case POS_Y:
                result = Integer.toString(mAuiPosY);
                break;
            case PROGRAM:
                result = mAuiProgram;
                break;
            case REVERSE:
                result = mAuiReverse ? "1" : "0";
                break;
            case SAMPLE:
                result = mAuiSample;
                break;
            case SCROLL:
                result = mAuiScroll ? "1" : "0";
                break;
            case SHIFT:
                result = mAuiShift.getDvmName();
                break;
            case SIZE_POLICY:
                result = mAuiSizePolicy.getDvmName();
                break;
            case STYLE:
                result = mAuiStyle;
                break;
            case TAG:
                result = mAuiTag;
                break;
            case TEXT:
                result = mAuiText;
                break;
            case TTY_ATTR:
                result = mAuiTtyAttr;
                break;
            case UNDERLINE:
                result = mAuiUnderline ? "1" : "0";
                break;
            case VERIFY:
                result = mAuiVerify ? "1" : "0";
                break;
            case WIDTH:
                result = mAuiWidth.toString();
                break;
            default:
                result = super.getAttribute(attr);
                break;
        }

        return result;
    }

    @Override
    public void setAttribute(AttributeType attr, String value) {
        // For a handled type this updates the typed field and its has-flag, then forwards the same
        // pair to super.setAttribute. The superclass therefore sees every update, including those
        // this class already stored; unhandled types reach only the superclass.
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            case AUTO_NEXT:
                // Integer.parseInt accepts only a decimal integer, so "1", "2" and "-1" become
                // true and "0" becomes false. "true", an empty string or null throws
                // NumberFormatException before the has-flag line and before super.setAttribute,
                // leaving the old value, its flag and the superclass unchanged. Every boolean and
                // int case below follows the same pattern.
                mAuiAutoNext = Integer.parseInt(value) != 0 ? true : false;
                mHasAuiAutoNext = true;
                break;
            case BLINK:
                mAuiBlink = Integer.parseInt(value) != 0 ? true : false;
                mHasAuiBlink = true;
                break;
            case BOLD:
                mAuiBold = Integer.parseInt(value) != 0 ? true : false;
                mHasAuiBold = true;
                break;
            case CENTURY:
                mAuiCentury = value;
                mHasAuiCentury = true;
                break;
            case COLOR:
                // Enum attributes are converted through each type's fromDvmName. What that returns
                // for an unrecognised name is decided there, and the has-flag is set whatever it
                // returned.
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
                mAuiDim = Integer.parseInt(value) != 0 ? true : false;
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
                // A fresh SizeAttribute replaces the old object, so sizes handed out earlier by
                // getAuiHeight or getHeight are not updated in place.
                mAuiHeight = new SizeAttribute(value);
                mHasAuiHeight = true;
                break;
            case HIDDEN:
                mAuiHidden = Visibility.fromDvmName(value);
                mHasAuiHidden = true;
                break;
            case IS_PASSWORD:
                mAuiIsPassword = Integer.parseInt(value) != 0 ? true : false;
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
            case PLACEHOLDER:
                // Plain string attributes are stored verbatim with no parsing, so they cannot fail
                // here, and an empty string still counts as present for hasAttribute.
                mAuiPlaceHolder = value;
                mHasAuiPlaceholder = true;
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
                mAuiReverse = Integer.parseInt(value) != 0 ? true : false;
                mHasAuiReverse = true;
                break;
            case SAMPLE:
                mAuiSample = value;
                mHasAuiSample = true;
                break;
            case SCROLL:
                mAuiScroll = Integer.parseInt(value) != 0 ? true : false;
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
                mAuiUnderline = Integer.parseInt(value) != 0 ? true : false;
                mHasAuiUnderline = true;
                break;
            case VERIFY:
                mAuiVerify = Integer.parseInt(value) != 0 ? true : false;
                mHasAuiVerify = true;
                break;
            case WIDTH:
                mAuiWidth = new SizeAttribute(value);
                mHasAuiWidth = true;
                break;
            default:
                break;
        }

        // Reached after every handled case and after the empty default alike, but not when a parse
        // in the switch threw.
        super.setAttribute(attr, value);
    }

    /**
     * 'autoNext' AUI attribute.
     */
    public final boolean isAuiAutoNext() {
        // Reads false both when AUTO_NEXT was never set and when it was set to "0"; hasAuiAutoNext
        // separates the two.
        return mAuiAutoNext;
    }

    /**
     * 'blink' AUI attribute.
     */
    public final boolean isAuiBlink() {
        return mAuiBlink;
    }

    /**
     * 'bold' AUI attribute.
     */
    @Override
    public final boolean isAuiBold() {
        return mAuiBold;
    }

    /**
     * 'century' AUI attribute.
     */
    public final String getAuiCentury() {
        return mAuiCentury;
    }

    /**
     * 'color' AUI attribute.
     */
    @Override
    public final Color getAuiColor() {
        // BLACK until a COLOR update arrives; check hasAuiColor to know whether the color was
        // given explicitly.
        return mAuiColor;
    }

    /**
     * 'colorCondition' AUI attribute.
     */
    public final String getAuiColorCondition() {
        return mAuiColorCondition;
    }

    /**
     * 'comment' AUI attribute.
     */
    public final String getAuiComment() {
        return mAuiComment;
    }

    /**
     * 'dim' AUI attribute.
     */
    public final boolean isAuiDim() {
        return mAuiDim;
    }

    /**
     * 'fontPitch' AUI attribute.
     */
    @Override
    public final FontPitch getAuiFontPitch() {
        return mAuiFontPitch;
    }

    /**
     * 'format' AUI attribute.
     */
    public final String getAuiFormat() {
        return mAuiFormat;
    }

    /**
     * 'gridHeight' AUI attribute.
     */
    @Override
    public final int getAuiGridHeight() {
        // 1 until GRID_HEIGHT arrives; after that any parsed integer is kept, zero and negatives
        // included.
        return mAuiGridHeight;
    }

    /**
     * 'gridWidth' AUI attribute.
     */
    @Override
    public final int getAuiGridWidth() {
        return mAuiGridWidth;
    }

    /**
     * 'height' AUI attribute.
     */
    @Override
    public final SizeAttribute getAuiHeight() {
        // The same object that getHeight returns; each HEIGHT update replaces it rather than
        // modifying it.
        return mAuiHeight;
    }

    /**
     * 'hidden' AUI attribute.
     */
    @Override
    public final Visibility getAuiHidden() {
        // VISIBLE by default, so a node with no HIDDEN attribute reads as shown.
        return mAuiHidden;
    }

    /**
     * 'isPassword' AUI attribute.
     */
    @Override
    public final boolean isAuiIsPassword() {
        return mAuiIsPassword;
    }

    /**
     * 'justify' AUI attribute.
     */
    @Override
    public final TextJustify getAuiJustify() {
        return mAuiJustify;
    }

    /**
     * 'keyboardHint' AUI attribute.
     */
    public final KeyboardHint getAuiKeyboardHint() {
        // UNKNOWN until KEYBOARD_HINT is set.
        return mAuiKeyboardHint;
    }

    /**
     * 'maxLength' AUI attribute.
     */
    public final int getAuiMaxLength() {
        // 0 until MAX_LENGTH is set; the stored value is whatever integer arrived.
        return mAuiMaxLength;
    }

    /**
     * 'name' AUI attribute.
     */
    public final String getAuiName() {
        return mAuiName;
    }

    /**
     * 'picture' AUI attribute.
     */
    public final String getAuiPicture() {
        return mAuiPicture;
    }

    /**
     * 'placeholder' AUI attribute.
     */
    public final String getAuiPlaceHolder() {
        return mAuiPlaceHolder;
    }

    /**
     * 'posX' AUI attribute.
     */
    @Override
    public final int getAuiPosX() {
        // POS_X and POS_Y both default to 0, so an unplaced node reads as sitting at 0,0;
        // hasAuiPosX and hasAuiPosY tell whether a position was given.
        return mAuiPosX;
    }

    /**
     * 'posY' AUI attribute.
     */
    @Override
    public final int getAuiPosY() {
        return mAuiPosY;
    }

    /**
     * 'program' AUI attribute.
     */
    public final String getAuiProgram() {
        return mAuiProgram;
    }

    /**
     * 'reverse' AUI attribute.
     */
    @Override
    public final boolean isAuiReverse() {
        return mAuiReverse;
    }

    /**
     * 'sample' AUI attribute.
     */
    public final String getAuiSample() {
        return mAuiSample;
    }

    /**
     * 'scroll' AUI attribute.
     */
    public final boolean isAuiScroll() {
        return mAuiScroll;
    }

    /**
     * 'shift' AUI Attribute.
     */
    public final Shift getAuiShift() {
        return mAuiShift;
    }

    /**
     * 'sizePolicy' AUI attribute
     */
    public final SizePolicy getAuiSizePolicy() {
        // INITIAL until SIZE_POLICY is set, and getGridWidthLayoutFlags does not treat this
        // default as an explicit INITIAL.
        return mAuiSizePolicy;
    }

    /**
     * 'style' AUI attribute.
     */
    public final String getAuiStyle() {
        return mAuiStyle;
    }

    /**
     * 'tag' AUI attribute.
     */
    public final String getAuiTag() {
        return mAuiTag;
    }

    /**
     * 'text' AUI attribute.
     */
    public final String getAuiText() {
        return mAuiText;
    }

    /**
     * 'ttyAttr' AUI attribute.
     */
    public final String getAuiTtyAttr() {
        return mAuiTtyAttr;
    }

    /**
     * 'underline' AUI attribute.
     */
    @Override
    public final boolean isAuiUnderline() {
        return mAuiUnderline;
    }

    /**
     * 'verify' AUI attribute.
     */
    public final boolean isAuiVerify() {
        return mAuiVerify;
    }

    /**
     * 'width' AUI attribute.
     */
    @Override
    public final SizeAttribute getAuiWidth() {
        // The same object that getWidth returns.
        return mAuiWidth;
    }

    public final boolean hasAuiAutoNext() {
        // This and the has-methods that follow return the flags that setAttribute raises; once a
        // flag is set, it never returns to false.
        return mHasAuiAutoNext;
    }

    public final boolean hasAuiBlink() {
        return mHasAuiBlink;
    }

    @Override
    public final boolean hasAuiBold() {
        return mHasAuiBold;
    }

    public final boolean hasAuiCentury() {
        return mHasAuiCentury;
    }

    @Override
    public final boolean hasAuiColor() {
        return mHasAuiColor;
    }

    public final boolean hasAuiColorCondition() {
        return mHasAuiColorCondition;
    }

    public final boolean hasAuiComment() {
        return mHasAuiComment;
    }

    public final boolean hasAuiDim() {
        return mHasAuiDim;
    }

    @Override
    public final boolean hasAuiFontPitch() {
        return mHasAuiFontPitch;
    }

    public final boolean hasAuiFormat() {
        return mHasAuiFormat;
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

    @Override
    public final boolean hasAuiIsPassword() {
        return mHasAuiIsPassword;
    }

    @Override
    public final boolean hasAuiJustify() {
        return mHasAuiJustify;
    }

    public final boolean hasAuiKeyboardHint() {
        return mHasAuiKeyboardHint;
    }

    public final boolean hasAuiMaxLength() {
        return mHasAuiMaxLength;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    public final boolean hasAuiPicture() {
        return mHasAuiPicture;
    }

    public final boolean hasAuiPlaceHolder() {
        // Reads mHasAuiPlaceholder, the flag raised by the PLACEHOLDER case of setAttribute.
        return mHasAuiPlaceholder;
    }

    @Override
    public final boolean hasAuiPosX() {
        return mHasAuiPosX;
    }

    @Override
    public final boolean hasAuiPosY() {
        return mHasAuiPosY;
    }

    public final boolean hasAuiProgram() {
        return mHasAuiProgram;
    }

    @Override
    public final boolean hasAuiReverse() {
        return mHasAuiReverse;
    }

    public final boolean hasAuiSample() {
        return mHasAuiSample;
    }

    public final boolean hasAuiScroll() {
        return mHasAuiScroll;
    }

    public final boolean hasAuiShift() {
        return mHasAuiShift;
    }

    public final boolean hasAuiSizePolicy() {
        return mHasAuiSizePolicy;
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

    public final boolean hasAuiTtyAttr() {
        return mHasAuiTtyAttr;
    }

    @Override
    public final boolean hasAuiUnderline() {
        return mHasAuiUnderline;
    }

    public final boolean hasAuiVerify() {
        return mHasAuiVerify;
    }

    @Override
    public final boolean hasAuiWidth() {
        return mHasAuiWidth;
    }

    @Override
    public final TimeEditController createController(IValueContainerNode valueContainerNode, IValueNode valueNode) {
        // Builds a new TimeEditController on each call from this node, the given value container
        // and the value node. Nothing is cached, so calling it twice yields two controllers on the
        // same node.
        Log.v("public TimeEditController createController(valueContainerNode='", valueContainerNode, "', valueNode='",
                valueNode, "')");

        return new TimeEditController(this, valueContainerNode, valueNode);
    }

    @Override
    public SizeAttribute getWidth() {
        // Layout reads width and height through these methods. They return the same objects as
        // getAuiWidth and getAuiHeight, including the no-argument SizeAttribute when no size was
        // set.
        return mAuiWidth;
    }

    @Override
    public SizeAttribute getHeight() {
        return mAuiHeight;
    }

    @Override
    public int getGridWidthLayoutFlags() {
        // Layout flags depend on the 'sizePolicy' attribute when it is set
        int result = 8;
        // The flag check matters because mAuiSizePolicy starts as INITIAL; without it, an unset
        // policy would give 4 instead of 8.
        if (hasAuiSizePolicy()) {
            if (mAuiSizePolicy == SizePolicy.DYNAMIC) {
                // A policy set to DYNAMIC gives 3 and one set to INITIAL gives 4. Any other
                // SizePolicy value keeps 8, as does an unset policy.
                result = 3;
            } else if (mAuiSizePolicy == SizePolicy.INITIAL) {
                result = 4;
            }
        }
        return result;
    }

    @Override
    public int getGridHeightLayoutFlags() {
        // Unlike the width flags, the height flags ignore sizePolicy and every other attribute.
        return 7;
    }

    @Override
    public int getStackHeightFlags() {
        // Fixed, regardless of attributes.
        return 1;
    }

    @Override
    public int getGridMinimumWidth() {
        // The minimum sizes here are all 0, so this node sets no lower bound for grid or stack
        // layout.
        return 0;
    }

    @Override
    public int getGridMinimumHeight() {
        return 0;
    }

    @Override
    public int getStackMinimumHeight() {
        // Stack layout gets no minimum height from this node either.
        return 0;
    }
}
