/*
 * Models a text edit node in a tree of nodes. For each of its attribute types it keeps a typed
 * value and a flag that records whether the value was set. setAttribute parses incoming string
 * pairs into those fields, and getAttribute turns them back into strings, while typed getters
 * expose the raw values to layout and rendering code. Attribute types outside this node's list go
 * to AbstractDecorationNode, and setAttribute also passes every pair to it after storing it here.
 * Layout flags come from the size policy, stretch and parent type, and createController makes a
 * TextEditController bound to this node.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.TextEditController;
import com.torberex.gma.core.android.Log;

public final class TextEditNode extends AbstractDecorationNode implements IStackLayoutableNode,
        IStretchableNode, IAttributeNode
{
    /**
     * Attribute types this node accepts. getAttributeTypes returns this same array instance on
     * every call. Each entry has a matching case in hasAttribute, getAttribute and setAttribute,
     * so adding a type here means adding it to all three switches, to a value field and to a
     * has-flag. Otherwise the type falls through to the superclass.
     */
    private static final AttributeType[] mAttributeTypes = { AttributeType.AUTO_NEXT, AttributeType.BLINK,
            AttributeType.BOLD, AttributeType.CENTURY, AttributeType.COLOR, AttributeType.COLOR_CONDITION,
            AttributeType.COMMENT, AttributeType.COMPRESS, AttributeType.DIM, AttributeType.FONT_PITCH,
            AttributeType.FORMAT, AttributeType.GRID_HEIGHT, AttributeType.GRID_WIDTH, AttributeType.HEIGHT,
            AttributeType.HIDDEN, AttributeType.IS_PASSWORD, AttributeType.JUSTIFY, AttributeType.KEYBOARD_HINT,
            AttributeType.MAX_LENGTH, AttributeType.NAME, AttributeType.PICTURE, AttributeType.POS_X,
            AttributeType.POS_Y, AttributeType.PROGRAM, AttributeType.REVERSE, AttributeType.SAMPLE,
            AttributeType.SCROLL, AttributeType.SCROLL_BARS, AttributeType.SHIFT, AttributeType.SIZE_POLICY,
            AttributeType.STRETCH, AttributeType.STYLE, AttributeType.TAG, AttributeType.TEXT,
            AttributeType.TTY_ATTR, AttributeType.UNDERLINE, AttributeType.VERIFY, AttributeType.WANT_RETURNS,
            AttributeType.WANT_TABS, AttributeType.WIDTH, AttributeType.PLACEHOLDER };

    /**
     * Typed attribute values. Each keeps its initial default until setAttribute overwrites it.
     * Most booleans start false, but mAuiWantReturns starts true. Grid width and height start at
     * 1, and strings start empty. Getters and getAttribute return these values whether or not the
     * matching has-flag is set, so an unset attribute reads back as its default.
     */
    private boolean mAuiAutoNext = false;
    private boolean mAuiBlink = false;
    private boolean mAuiBold = false;
    private String  mAuiCentury = "";
    private Color   mAuiColor = Color.BLACK;
    private String  mAuiColorCondition = "";
    private String  mAuiComment = "";
    private boolean mAuiCompress = false;
    private boolean mAuiDim = false;
    private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
    private String  mAuiFormat = "";
    private int     mAuiGridHeight = 1;
    private int     mAuiGridWidth = 1;
    private SizeAttribute mAuiHeight = new SizeAttribute();
    private Visibility mAuiHidden = Visibility.VISIBLE;
    private boolean mAuiIsPassword = false;
    private TextJustify mAuiJustify = TextJustify.LEFT;
    private KeyboardHint mAuiKeyboardHint = KeyboardHint.UNKNOWN;
    private int     mAuiMaxLength = 0;
    private String  mAuiName = "";
    private String  mAuiPicture = "";
    private String  mAuiPlaceHolder = "";
    private int     mAuiPosX = 0;
    private int     mAuiPosY = 0;
    private String  mAuiProgram = "";
    private boolean mAuiReverse = false;
    private String  mAuiSample = "";
    private boolean mAuiScroll = false;
    private ScrollBars mAuiScrollBars = ScrollBars.BOTH;
    private Shift   mAuiShift = Shift.NONE;
    private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;
    private Stretch mAuiStretch = Stretch.NONE;
    private String  mAuiStyle = "";
    private String  mAuiTag = "";
    private String  mAuiText = "";
    private String  mAuiTtyAttr = "";
    private boolean mAuiUnderline = false;
    private boolean mAuiVerify = false;
    private boolean mAuiWantReturns = true;
    private boolean mAuiWantTabs = false;
    private SizeAttribute mAuiWidth = new SizeAttribute();

    /**
     * Has-flags, one per value field. setAttribute sets a flag to true only after the value has
     * been parsed and stored. Nothing in this class sets a flag back to false, so once true it
     * stays true for the life of the node. Callers use these flags to tell an explicit value from
     * a default one.
     */
    private boolean mHasAuiAutoNext = false;
    private boolean mHasAuiBlink = false;
    private boolean mHasAuiBold = false;
    private boolean mHasAuiCentury = false;
    private boolean mHasAuiColor = false;
    private boolean mHasAuiColorCondition = false;
    private boolean mHasAuiComment = false;
    private boolean mHasAuiCompress = false;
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
    private boolean mHasAuiScrollBars = false;
    private boolean mHasAuiShift = false;
    private boolean mHasAuiSizePolicy = false;
    private boolean mHasAuiStretch = false;
    private boolean mHasAuiStyle = false;
    private boolean mHasAuiTag = false;
    private boolean mHasAuiText = false;
    private boolean mHasAuiTtyAttr = false;
    private boolean mHasAuiUnderline = false;
    private boolean mHasAuiVerify = false;
    private boolean mHasAuiWantReturns = false;
    private boolean mHasAuiWantTabs = false;
    private boolean mHasAuiWidth = false;

    /**
     * Hands app, idRef and parent to AbstractDecorationNode first, then logs the arguments. Every
     * attribute keeps its field default until setAttribute is called.
     */
    public TextEditNode(final Application app, final int idRef, final AbstractNode parent)
    {
        super(app, idRef, parent);
        Log.v("public TextEditNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    /**
     * Fixed node type. It does not depend on any attribute.
     */
    public final @Override NodeType getType()
    {
        return NodeType.TEXT_EDIT;
    }

    /**
     * Returns the shared static array itself, so each instance of this node reports the same list.
     */
    public @Override AttributeType[] getAttributeTypes()
    {
        return mAttributeTypes;
    }

    /**
     * Answers from the has-flag for each listed type and hands any other type to the superclass.
     * So hasAttribute(AUTO_NEXT) is false until setAttribute(AUTO_NEXT, ...) succeeds, even though
     * getAttribute(AUTO_NEXT) already returns "0" before then.
     */
    public final @Override boolean hasAttribute(final AttributeType attr)
    {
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
        case COMPRESS:
            return mHasAuiCompress;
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
        case SCROLL_BARS:
            return mHasAuiScrollBars;
        case SHIFT:
            return mHasAuiShift;
        case SIZE_POLICY:
            return mHasAuiSizePolicy;
        case STRETCH:
            return mHasAuiStretch;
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
        case WANT_RETURNS:
            return mHasAuiWantReturns;
        case WANT_TABS:
            return mHasAuiWantTabs;
        case WIDTH:
            return mHasAuiWidth;
        case PLACEHOLDER:
            return mHasAuiPlaceHolder;
        default:
            return super.hasAttribute(attr);
        }
    }

    /**
     * Turns each typed field back into the string form that setAttribute reads. Booleans become
     * "1" or "0", integers use Integer.toString, enum-like values use getDvmName, and
     * SizeAttribute uses toString. The round trip normalises values: setting BOLD to "5" stores
     * true, so getAttribute then returns "1". Unlisted types are answered by the superclass.
     */
    public final @Override String getAttribute(final AttributeType attr)
    {
        switch (attr) {
        case AUTO_NEXT:
            // Unset booleans report their default. Here that is "0", but WANT_RETURNS reports "1"
            // because its field starts true.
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
        case COMPRESS:
            return mAuiCompress ? "1" : "0";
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
        case SCROLL_BARS:
            return mAuiScrollBars.getDvmName();
        case SHIFT:
            return mAuiShift.getDvmName();
        case SIZE_POLICY:
            return mAuiSizePolicy.getDvmName();
        case STRETCH:
            return mAuiStretch.getDvmName();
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
        case WANT_RETURNS:
            return mAuiWantReturns ? "1" : "0";
        case WANT_TABS:
            return mAuiWantTabs ? "1" : "0";
        case WIDTH:
            return mAuiWidth.toString();
        case PLACEHOLDER:
            return mAuiPlaceHolder;
        default:
            return super.getAttribute(attr);
        }
    }

    /**
     * Parses value by attribute type, stores it, marks it as set, and always forwards the same
     * pair to the superclass at the end. For boolean and integer types Integer.parseInt throws
     * NumberFormatException on non-numeric or null text, such as "true". In that case the field,
     * its has-flag and the superclass call are all skipped, so the node stays as it was.
     */
    public @Override void setAttribute(final AttributeType attr, final String value)
    {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
        case AUTO_NEXT:
            // Any non-zero integer counts as true. For example "1" and "-3" both give true, and
            // "0" gives false.
            mAuiAutoNext = Integer.parseInt(value) != 0;
            // The has-flag is set only after the assignment above, so a failed parse never marks
            // the attribute as present.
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
        case COMPRESS:
            mAuiCompress = Integer.parseInt(value) != 0;
            mHasAuiCompress = true;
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
            // Replaces the SizeAttribute with a new object instead of changing the old one.
            // References taken earlier from getAuiHeight or getHeight still point to the previous
            // object.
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
        case SCROLL_BARS:
            mAuiScrollBars = ScrollBars.fromDvmName(value);
            mHasAuiScrollBars = true;
            break;
        case SHIFT:
            mAuiShift = Shift.fromDvmName(value);
            mHasAuiShift = true;
            break;
        case SIZE_POLICY:
            mAuiSizePolicy = SizePolicy.fromDvmName(value);
            mHasAuiSizePolicy = true;
            break;
        case STRETCH:
            mAuiStretch = Stretch.fromDvmName(value);
            mHasAuiStretch = true;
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
        case WANT_RETURNS:
            mAuiWantReturns = Integer.parseInt(value) != 0;
            mHasAuiWantReturns = true;
            break;
        case WANT_TABS:
            mAuiWantTabs = Integer.parseInt(value) != 0;
            mHasAuiWantTabs = true;
            break;
        case WIDTH:
            // Same replacement pattern as HEIGHT. Earlier references from getAuiWidth or getWidth
            // keep the old SizeAttribute.
            mAuiWidth = new SizeAttribute(value);
            mHasAuiWidth = true;
            break;
        case PLACEHOLDER:
            mAuiPlaceHolder = value;
            mHasAuiPlaceHolder = true;
            break;
        // Types outside the list change no field here and only reach the superclass call below.
        default:
            break;
        }
        // Runs for listed and unlisted types alike, so the superclass sees every attribute that
        // was parsed here successfully.
        super.setAttribute(attr, value);
    }

    /**
     * Typed getters return the stored field without checking its has-flag, so they give the
     * default until setAttribute assigns a value. Pair them with the has methods below when the
     * caller needs to know whether a value was explicit.
     */
    public final boolean isAuiAutoNext()
    {
        return mAuiAutoNext;
    }

    public final boolean isAuiBlink()
    {
        return mAuiBlink;
    }

    public final @Override boolean isAuiBold()
    {
        return mAuiBold;
    }

    public final String getAuiCentury()
    {
        return mAuiCentury;
    }

    public final @Override Color getAuiColor()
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

    public final boolean isAuiCompress()
    {
        return mAuiCompress;
    }

    public final boolean isAuiDim()
    {
        return mAuiDim;
    }

    public final @Override FontPitch getAuiFontPitch()
    {
        return mAuiFontPitch;
    }

    public final String getAuiFormat()
    {
        return mAuiFormat;
    }

    public final @Override int getAuiGridHeight()
    {
        return mAuiGridHeight;
    }

    public final @Override int getAuiGridWidth()
    {
        return mAuiGridWidth;
    }

    /**
     * Returns the same SizeAttribute instance that getHeight returns.
     */
    public final @Override SizeAttribute getAuiHeight()
    {
        return mAuiHeight;
    }

    public final @Override Visibility getAuiHidden()
    {
        return mAuiHidden;
    }

    public final @Override boolean isAuiIsPassword()
    {
        return mAuiIsPassword;
    }

    @Override
    public final TextJustify getAuiJustify() {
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

    public final String getAuiPlaceHolder() {
        return mAuiPlaceHolder;
    }

    public final String getAui()
    {
        return mAuiPicture;
    }

    public final @Override int getAuiPosX()
    {
        return mAuiPosX;
    }

    public final @Override int getAuiPosY()
    {
        return mAuiPosY;
    }

    public final String getAuiProgram()
    {
        return mAuiProgram;
    }

    public final @Override boolean isAuiReverse()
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

    public final ScrollBars getAuiScrollBars()
    {
        return mAuiScrollBars;
    }

    public final Shift getAuiShift()
    {
        return mAuiShift;
    }

    public final SizePolicy getAuiSizePolicy()
    {
        return mAuiSizePolicy;
    }

    public final @Override Stretch getAuiStretch()
    {
        return mAuiStretch;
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

    public final @Override boolean isAuiUnderline()
    {
        return mAuiUnderline;
    }

    public final boolean isAuiVerify()
    {
        return mAuiVerify;
    }

    public final boolean isAuiWantReturns()
    {
        return mAuiWantReturns;
    }

    public final boolean isAuiWantTabs()
    {
        return mAuiWantTabs;
    }

    /**
     * Returns the same SizeAttribute instance that getWidth returns.
     */
    public final @Override SizeAttribute getAuiWidth()
    {
        return mAuiWidth;
    }

    /**
     * Each has method reports the flag that setAttribute raised, which matches what hasAttribute
     * returns for the same type.
     */
    public final boolean hasAuiAutoNext()
    {
        return mHasAuiAutoNext;
    }

    public final boolean hasAuiBlink()
    {
        return mHasAuiBlink;
    }

    public final @Override boolean hasAuiBold()
    {
        return mHasAuiBold;
    }

    public final boolean hasAuiCentury()
    {
        return mHasAuiCentury;
    }

    public final @Override boolean hasAuiColor()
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

    public final boolean hasAuiCompress()
    {
        return mHasAuiCompress;
    }

    public final boolean hasAuiDim()
    {
        return mHasAuiDim;
    }

    public final @Override boolean hasAuiFontPitch()
    {
        return mHasAuiFontPitch;
    }

    public final boolean hasAuiFormat()
    {
        return mHasAuiFormat;
    }

    public final @Override boolean hasAuiGridHeight()
    {
        return mHasAuiGridHeight;
    }

    public final @Override boolean hasAuiGridWidth()
    {
        return mHasAuiGridWidth;
    }

    public final @Override boolean hasAuiHeight()
    {
        return mHasAuiHeight;
    }

    public final @Override boolean hasAuiHidden()
    {
        return mHasAuiHidden;
    }

    public final @Override boolean hasAuiIsPassword()
    {
        return mHasAuiIsPassword;
    }

    public final @Override boolean hasAuiJustify()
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

    public final boolean hasAuiPlaceHolder() {
        return mHasAuiPlaceHolder;
    }

    public final @Override boolean hasAuiPosX()
    {
        return mHasAuiPosX;
    }

    public final @Override boolean hasAuiPosY()
    {
        return mHasAuiPosY;
    }

    public final boolean hasAuiProgram()
    {
        return mHasAuiProgram;
    }

    public final @Override boolean hasAuiReverse()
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

    public final boolean hasAuiScrollBars()
    {
        return mHasAuiScrollBars;
    }

    public final boolean hasAuiShift()
    {
        return mHasAuiShift;
    }

    /**
     * True only after an explicit SIZE_POLICY. Both grid flag methods check this first, because
     * mAuiSizePolicy starts as INITIAL even when nothing was set.
     */
    public final boolean hasAuiSizePolicy()
    {
        return mHasAuiSizePolicy;
    }

    public final @Override boolean hasAuiStretch()
    {
        return mHasAuiStretch;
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

    public final @Override boolean hasAuiUnderline()
    {
        return mHasAuiUnderline;
    }

    public final boolean hasAuiVerify()
    {
        return mHasAuiVerify;
    }

    public final boolean hasAuiWantReturns()
    {
        return mHasAuiWantReturns;
    }

    public final boolean hasAuiWantTabs()
    {
        return mHasAuiWantTabs;
    }

    public final @Override boolean hasAuiWidth()
    {
        return mHasAuiWidth;
    }

    /**
     * True only when both inherited checks hold: the node sits in a stacked layout and it is the
     * single layoutable node there. If either check is false, the result is false.
     */
    public @Override boolean canFormFieldTakeFullScreen()
    {
        Log.v("public boolean canFormFieldTakeFullScreen()");
        return isInStackedLayout() && isSingleLayoutableNode();
    }

    /**
     * The layout width is the WIDTH attribute. Until WIDTH is set it is a SizeAttribute made with
     * no arguments.
     */
    public @Override SizeAttribute getWidth()
    {
        return mAuiWidth;
    }

    /**
     * Stack minimum height and stack height flags are constants. No attribute of this node changes
     * them.
     */
    public @Override int getStackMinimumHeight()
    {
        return 0;
    }

    public @Override int getStackHeightFlags()
    {
        return 1;
    }

    /**
     * The layout height is the HEIGHT attribute, with the same default and replace-on-set
     * behaviour as width.
     */
    public @Override SizeAttribute getHeight()
    {
        return mAuiHeight;
    }

    /**
     * Grid minimum sizes are always 0 for this node, whatever its attributes.
     */
    public @Override int getGridMinimumWidth()
    {
        return 0;
    }

    public @Override int getGridMinimumHeight()
    {
        return 0;
    }

    /**
     * Builds width flags from the size policy and then adds 16 for horizontal stretch. The base is
     * 3 for DYNAMIC, 4 for INITIAL, and 8 for any other explicit policy or when no policy was set.
     * Example: an explicit DYNAMIC policy with STRETCH set to BOTH gives 3 | 16 = 19.
     */
    public @Override int getGridWidthLayoutFlags()
    {
        int flags;
        // Checking the has-flag matters here. Without it, the default INITIAL would give 4, but an
        // unset policy must give 8.
        if (hasAuiSizePolicy()) {
            if (mAuiSizePolicy == SizePolicy.DYNAMIC) {
                flags = 3;
            }
            else
            if (mAuiSizePolicy == SizePolicy.INITIAL) {
                flags = 4;
            }
            else {
                flags = 8;
            }
        }
        else {
            flags = 8;
        }
        // Reads the stretch field directly. Its default NONE adds nothing, so an unset stretch
        // leaves the flags unchanged. Y alone does not add 16 here.
        if (mAuiStretch == Stretch.X || mAuiStretch == Stretch.BOTH) {
            flags |= 16;
        }
        return flags;
    }

    /**
     * Height flags start from a base chosen by the parent: 8 when the parent is a MatrixNode,
     * otherwise 3. An explicit policy of DYNAMIC, INITIAL or FIXED replaces the base with 3, 4 or
     * 8. Example: a MatrixNode parent, no policy and STRETCH set to Y gives 8 | 16 = 24.
     */
    public @Override int getGridHeightLayoutFlags()
    {
        int flags = getParent() instanceof MatrixNode
            ? 8
            : 3;
        // An explicit policy other than the three tested below leaves the parent-based base in
        // place. Unlike the width method, which falls to 8, this method keeps 3 or 8 depending on
        // the parent.
        if (hasAuiSizePolicy()) {
            if (mAuiSizePolicy == SizePolicy.DYNAMIC) {
                flags = 3;
            }
            else
            if (mAuiSizePolicy == SizePolicy.INITIAL) {
                flags = 4;
            }
            else
            if (mAuiSizePolicy == SizePolicy.FIXED) {
                flags = 8;
            }
        }
        // Vertical counterpart of the width check. Y or BOTH adds 16, and X alone does not.
        if (mAuiStretch == Stretch.Y || mAuiStretch == Stretch.BOTH) {
            flags |= 16;
        }
        return flags;
    }

    /**
     * Makes a new TextEditController on each call, passing this node together with the given
     * container and value nodes. Nothing here caches or reuses a controller.
     */
    public @Override AbstractController createController(final IValueContainerNode parentNode,
                                                        final IValueNode valueNode)
    {
        Log.v("public AbstractController createController(valueContainerNode='", parentNode, "', valueNode='", valueNode, "')");
        return new TextEditController(this, parentNode, valueNode);
    }
}
