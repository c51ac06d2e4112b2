/*
 * Keeps every attribute of an image element as a typed field, each paired with a flag recording
 * whether a value was ever received. setAttribute parses an incoming string into the typed field,
 * sets the flag, and then always forwards the pair to the base class. getAttribute turns the typed
 * value back into a string: booleans become "1" or "0", ints use Integer.toString, and enums use
 * getDvmName. onAdded decides whether this node owns an ImageController, and onSetAttributes later
 * sends attribute notifications to that controller when it exists, or to the base class when it
 * does not. The remaining methods report grid and stack layout flags, size minimums, and action
 * name and text, all read from the same fields.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.ImageController;
import com.torberex.gma.core.android.Log;

import java.util.List;

public final class ImageNode extends AbstractDecorationNode
        implements IStackLayoutableNode, IStretchableNode, IActionNode {
     /**
      * The attribute list that getAttributeTypes returns. Every ImageNode hands out this same
      * array instance, and the list matches the cases handled in hasAttribute, getAttribute and
      * setAttribute.
      */
     private static final AttributeType[] mAttributeTypes = {
    		AttributeType.ACTION,
    		AttributeType.ACTION_ACTIVE,
    		AttributeType.ACTION_ID_REF,
    		AttributeType.AUTO_SCALE,
    		AttributeType.BLINK,
    		AttributeType.BOLD,
    		AttributeType.CLONE_COLUMNS,
    		AttributeType.CLONE_COUNT,
    		AttributeType.COLOR,
    		AttributeType.COLOR_CONDITION,
    		AttributeType.COMMENT,
    		AttributeType.DIM,
    		AttributeType.FONT_PITCH,
    		AttributeType.GRID_HEIGHT,
    		AttributeType.GRID_WIDTH,
    		AttributeType.HEIGHT,
    		AttributeType.HIDDEN,
    		AttributeType.IMAGE,
    		AttributeType.IS_PASSWORD,
    		AttributeType.JUSTIFY,
    		AttributeType.NAME,
    		AttributeType.POS_X,
    		AttributeType.POS_Y,
    		AttributeType.REVERSE,
    		AttributeType.SAMPLE,
    		AttributeType.SIZE_POLICY,
    		AttributeType.STEP_X,
    		AttributeType.STEP_Y,
    		AttributeType.STRETCH,
    		AttributeType.STYLE,
    		AttributeType.TAG,
    		AttributeType.TEXT,
    		AttributeType.TTY_ATTR,
    		AttributeType.UNDERLINE,
    		AttributeType.WIDTH
     };
    /**
     * Defaults used until setAttribute stores a value. Reading a field alone cannot tell a default
     * from a received value that happens to be equal, so callers check the matching mHas flag.
     */
    private String mAuiAction = "";
    private boolean mAuiActionActive = false;
    private int mAuiActionIdRef = -1;
    private boolean mAuiAutoScale = false;
    private boolean mAuiBlink = false;
    private boolean mAuiBold = false;
    private int mAuiCloneColumns = 0;
    private int mAuiCloneCount = 0;
    private Color mAuiColor = Color.BLACK;
    private String mAuiColorCondition = "";
    private String mAuiComment = "";
    private boolean mAuiDim = false;
    private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
    private int mAuiGridHeight = 1;
    private int mAuiGridWidth = 1;
    private SizeAttribute mAuiHeight = new SizeAttribute();
    private Visibility mAuiHidden = Visibility.VISIBLE;
    private String mAuiImage = "";
    private boolean mAuiIsPassword = false;
    private TextJustify mAuiJustify = TextJustify.LEFT;
    private String mAuiName = "";
    private int mAuiPosX = 0;
    private int mAuiPosY = 0;
    private boolean mAuiReverse = false;
    private String mAuiSample = "";
    private SizePolicy mAuiSizePolicy = SizePolicy.INITIAL;
    private int mAuiStepX = 0;
    private int mAuiStepY = 0;
    private Stretch mAuiStretch = Stretch.NONE;
    private String mAuiStyle = "";
    private String mAuiTag = "";
    private String mAuiText = "";
    private String mAuiTtyAttr = "";
    private boolean mAuiUnderline = false;
    private SizeAttribute mAuiWidth = new SizeAttribute();
    /**
     * Presence flags. Only setAttribute sets them, always to true, and no code here clears them.
     */
    private boolean mHasAuiAction = false;
    private boolean mHasAuiActionActive = false;
    private boolean mHasAuiActionIdRef = false;
    private boolean mHasAuiAutoScale = false;
    private boolean mHasAuiBlink = false;
    private boolean mHasAuiBold = false;
    private boolean mHasAuiCloneColumns = false;
    private boolean mHasAuiCloneCount = false;
    private boolean mHasAuiColor = false;
    private boolean mHasAuiColorCondition = false;
    private boolean mHasAuiComment = false;
    private boolean mHasAuiDim = false;
    private boolean mHasAuiFontPitch = false;
    private boolean mHasAuiGridHeight = false;
    private boolean mHasAuiGridWidth = false;
    private boolean mHasAuiHeight = false;
    private boolean mHasAuiHidden = false;
    private boolean mHasAuiImage = false;
    private boolean mHasAuiIsPassword = false;
    private boolean mHasAuiJustify = false;
    private boolean mHasAuiName = false;
    private boolean mHasAuiPosX = false;
    private boolean mHasAuiPosY = false;
    private boolean mHasAuiReverse = false;
    private boolean mHasAuiSample = false;
    private boolean mHasAuiSizePolicy = false;
    private boolean mHasAuiStepX = false;
    private boolean mHasAuiStepY = false;
    private boolean mHasAuiStretch = false;
    private boolean mHasAuiStyle = false;
    private boolean mHasAuiTag = false;
    private boolean mHasAuiText = false;
    private boolean mHasAuiTtyAttr = false;
    private boolean mHasAuiUnderline = false;
    private boolean mHasAuiWidth = false;
    /**
     * Null until onAdded creates a controller. It stays null when the node sits inside a NAVIGATOR
     * window or under an IValueContainerNode parent, and in that case onSetAttributes falls back
     * to the base class.
     */
    private ImageController mController;

    /**
     * Only logs and passes its arguments to the base class, so each attribute starts at its
     * default and each presence flag starts false.
     */
    public ImageNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public ImageNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.IMAGE;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    /**
     * Reports whether setAttribute has ever stored this attribute, not whether its value differs
     * from the default. Any attribute outside the list is answered by the base class.
     */
    @Override
    public final boolean hasAttribute(final AttributeType attr) {
        switch (attr) {
            case ACTION: return mHasAuiAction;
            case ACTION_ACTIVE: return mHasAuiActionActive;
            case ACTION_ID_REF: return mHasAuiActionIdRef;
            case AUTO_SCALE: return mHasAuiAutoScale;
            case BLINK: return mHasAuiBlink;
            case BOLD: return mHasAuiBold;
            case CLONE_COLUMNS: return mHasAuiCloneColumns;
            case CLONE_COUNT: return mHasAuiCloneCount;
            case COLOR: return mHasAuiColor;
            case COLOR_CONDITION: return mHasAuiColorCondition;
            case COMMENT: return mHasAuiComment;
            case DIM: return mHasAuiDim;
            case FONT_PITCH: return mHasAuiFontPitch;
            case GRID_HEIGHT: return mHasAuiGridHeight;
            case GRID_WIDTH: return mHasAuiGridWidth;
            case HEIGHT: return mHasAuiHeight;
            case HIDDEN: return mHasAuiHidden;
            case IMAGE: return mHasAuiImage;
            case IS_PASSWORD: return mHasAuiIsPassword;
            case JUSTIFY: return mHasAuiJustify;
            case NAME: return mHasAuiName;
            case POS_X: return mHasAuiPosX;
            case POS_Y: return mHasAuiPosY;
            case REVERSE: return mHasAuiReverse;
            case SAMPLE: return mHasAuiSample;
            case SIZE_POLICY: return mHasAuiSizePolicy;
            case STEP_X: return mHasAuiStepX;
            case STEP_Y: return mHasAuiStepY;
            case STRETCH: return mHasAuiStretch;
            case STYLE: return mHasAuiStyle;
            case TAG: return mHasAuiTag;
            case TEXT: return mHasAuiText;
            case TTY_ATTR: return mHasAuiTtyAttr;
            case UNDERLINE: return mHasAuiUnderline;
            case WIDTH: return mHasAuiWidth;
            default:
            	return super.hasAttribute(attr);
        }
    }

    /**
     * Serialises the current value, whether it was received or is still the default. ACTION_ID_REF
     * gives "-1" when never set. Because setAttribute maps any nonzero number to true, BOLD set
     * from "5" reads back as "1", so the string does not always round-trip.
     */
    @Override
    public final String getAttribute(final AttributeType attr) {
        switch (attr) {
            case ACTION: return mAuiAction;
            case ACTION_ACTIVE: return mAuiActionActive ? "1" : "0";
            case ACTION_ID_REF: return Integer.toString(mAuiActionIdRef);
            case AUTO_SCALE: return mAuiAutoScale ? "1" : "0";
            case BLINK: return mAuiBlink ? "1" : "0";
            case BOLD: return mAuiBold ? "1" : "0";
            case CLONE_COLUMNS: return Integer.toString(mAuiCloneColumns);
            case CLONE_COUNT: return Integer.toString(mAuiCloneCount);
            case COLOR: return mAuiColor.getDvmName();
            case COLOR_CONDITION: return mAuiColorCondition;
            case COMMENT: return mAuiComment;
            case DIM: return mAuiDim ? "1" : "0";
            case FONT_PITCH: return mAuiFontPitch.getDvmName();
            case GRID_HEIGHT: return Integer.toString(mAuiGridHeight);
            case GRID_WIDTH: return Integer.toString(mAuiGridWidth);
            case HEIGHT: return mAuiHeight.toString();
            case HIDDEN: return mAuiHidden.getDvmName();
            case IMAGE: return mAuiImage;
            case IS_PASSWORD: return mAuiIsPassword ? "1" : "0";
            case JUSTIFY: return mAuiJustify.getDvmName();
            case NAME: return mAuiName;
            case POS_X: return Integer.toString(mAuiPosX);
            case POS_Y: return Integer.toString(mAuiPosY);
            case REVERSE: return mAuiReverse ? "1" : "0";
            case SAMPLE: return mAuiSample;
            case SIZE_POLICY: return mAuiSizePolicy.getDvmName();
            case STEP_X: return Integer.toString(mAuiStepX);
            case STEP_Y: return Integer.toString(mAuiStepY);
            case STRETCH: return mAuiStretch.getDvmName();
            case STYLE: return mAuiStyle;
            case TAG: return mAuiTag;
            case TEXT: return mAuiText;
            case TTY_ATTR: return mAuiTtyAttr;
            case UNDERLINE: return mAuiUnderline ? "1" : "0";
            case WIDTH: return mAuiWidth.toString();
            default:
            	return super.getAttribute(attr);
        }
    }

    /**
     * Parses the string for the attributes listed here and then also passes the raw pair to the
     * base class. Numeric and flag attributes go through Integer.parseInt, which throws
     * NumberFormatException on input such as "" or "abc". When that happens the field and flag
     * keep their old values and the base class call is never reached.
     */
    @Override
    public void setAttribute(final AttributeType attr, final String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            case ACTION:
            	mAuiAction = value;
            	mHasAuiAction = true;
            	break;
            case ACTION_ACTIVE:
            	// Any nonzero integer counts as true, so "1", "2" and "-1" all set the flag, and
            	// only "0" clears it.
            	mAuiActionActive = Integer.parseInt(value) != 0;
            	mHasAuiActionActive = true;
            	break;
            case ACTION_ID_REF:
            	mAuiActionIdRef = Integer.parseInt(value);
            	mHasAuiActionIdRef = true;
            	break;
            case AUTO_SCALE:
            	mAuiAutoScale = Integer.parseInt(value) != 0;
            	mHasAuiAutoScale = true;
            	break;
            case BLINK:
            	mAuiBlink = Integer.parseInt(value) != 0;
            	mHasAuiBlink = true;
            	break;
            case BOLD:
            	mAuiBold = Integer.parseInt(value) != 0;
            	mHasAuiBold = true;
            	break;
            case CLONE_COLUMNS:
            	mAuiCloneColumns = Integer.parseInt(value);
            	mHasAuiCloneColumns = true;
            	break;
            case CLONE_COUNT:
            	mAuiCloneCount = Integer.parseInt(value);
            	mHasAuiCloneCount = true;
            	break;
            case COLOR:
            	// The enum cases take whatever fromDvmName returns for the string, and
            	// getAttribute writes it back with getDvmName.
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
            case GRID_HEIGHT:
            	mAuiGridHeight = Integer.parseInt(value);
            	mHasAuiGridHeight = true;
            	break;
            case GRID_WIDTH:
            	mAuiGridWidth = Integer.parseInt(value);
            	mHasAuiGridWidth = true;
            	break;
            case HEIGHT:
            	// Height and width replace the stored SizeAttribute with a new one built from the
            	// string, so a reference obtained earlier from getAuiHeight or getHeight keeps the
            	// old size.
            	mAuiHeight = new SizeAttribute(value);
            	mHasAuiHeight = true;
            	break;
            case HIDDEN:
            	mAuiHidden = Visibility.fromDvmName(value);
            	mHasAuiHidden = true;
            	break;
            case IMAGE:
            	mAuiImage = value;
            	mHasAuiImage = true;
            	break;
            case IS_PASSWORD:
            	mAuiIsPassword = Integer.parseInt(value) != 0;
            	mHasAuiIsPassword = true;
            	break;
            case JUSTIFY:
            	mAuiJustify = TextJustify.fromDvmName(value);
            	mHasAuiJustify = true;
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
            case REVERSE:
            	mAuiReverse = Integer.parseInt(value) != 0;
            	mHasAuiReverse = true;
            	break;
            case SAMPLE:
            	mAuiSample = value;
            	mHasAuiSample = true;
            	break;
            case SIZE_POLICY:
            	mAuiSizePolicy = SizePolicy.fromDvmName(value);
            	mHasAuiSizePolicy = true;
            	break;
            case STEP_X:
            	mAuiStepX = Integer.parseInt(value);
            	mHasAuiStepX = true;
            	break;
            case STEP_Y:
            	mAuiStepY = Integer.parseInt(value);
            	mHasAuiStepY = true;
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
            case WIDTH:
            	mAuiWidth = new SizeAttribute(value);
            	mHasAuiWidth = true;
            	break;
            // Attributes not handled here change no local field and reach only the base class call
            // below.
            default:
                break;
        }
        // Runs after a successful local update for each attribute, so the base class sees every
        // value this node accepted.
        super.setAttribute(attr, value);
    }

    /**
     * The typed getters return the current field, which is the default until setAttribute runs;
     * pair them with the matching hasAui method to know if a value was received.
     */
    public final String getAuiAction() {
        return mAuiAction;
    }

    public final boolean isAuiActionActive() {
        return mAuiActionActive;
    }

    public final int getAuiActionIdRef() {
        return mAuiActionIdRef;
    }

    public final boolean isAuiAutoScale() {
        return mAuiAutoScale;
    }

    public final boolean isAuiBlink() {
        return mAuiBlink;
    }

    @Override
    public final boolean isAuiBold() {
        return mAuiBold;
    }

    public final int getAuiCloneColumns() {
        return mAuiCloneColumns;
    }

    public final int getAuiCloneCount() {
        return mAuiCloneCount;
    }

    @Override
    public final Color getAuiColor() {
        return mAuiColor;
    }

    public final String getAuiColorCondition() {
        return mAuiColorCondition;
    }

    public final String getAuiComment() {
        return mAuiComment;
    }

    public final boolean isAuiDim() {
        return mAuiDim;
    }

    @Override
    public final FontPitch getAuiFontPitch() {
        return mAuiFontPitch;
    }

    @Override
    public final int getAuiGridHeight() {
        return mAuiGridHeight;
    }

    @Override
    public final int getAuiGridWidth() {
        return mAuiGridWidth;
    }

    @Override
    public final SizeAttribute getAuiHeight() {
        return mAuiHeight;
    }

    @Override
    public final Visibility getAuiHidden() {
        return mAuiHidden;
    }

    public final String getAuiImage() {
        return mAuiImage;
    }

    @Override
    public final boolean isAuiIsPassword() {
        return mAuiIsPassword;
    }

    @Override
    public final TextJustify getAuiJustify() {
        return mAuiJustify;
    }

    public final String getAuiName() {
        return mAuiName;
    }

    @Override
    public final int getAuiPosX() {
        return mAuiPosX;
    }

    @Override
    public final int getAuiPosY() {
        return mAuiPosY;
    }

    @Override
    public final boolean isAuiReverse() {
        return mAuiReverse;
    }

    public final String getAuiSample() {
        return mAuiSample;
    }

    public final SizePolicy getAuiSizePolicy() {
        return mAuiSizePolicy;
    }

    public final int getAuiStepX() {
        return mAuiStepX;
    }

    public final int getAuiStepY() {
        return mAuiStepY;
    }

    @Override
    public final Stretch getAuiStretch() {
        return mAuiStretch;
    }

    public final String getAuiStyle() {
        return mAuiStyle;
    }

    public final String getAuiTag() {
        return mAuiTag;
    }

    public final String getAuiText() {
        return mAuiText;
    }

    public final String getAuiTtyAttr() {
        return mAuiTtyAttr;
    }

    @Override
    public final boolean isAuiUnderline() {
        return mAuiUnderline;
    }

    @Override
    public final SizeAttribute getAuiWidth() {
        return mAuiWidth;
    }

    /**
     * The hasAui accessors return the same flags that hasAttribute reads, one per attribute.
     */
    public final boolean hasAuiAction() {
        return mHasAuiAction;
    }

    public final boolean hasAuiActionActive() {
        return mHasAuiActionActive;
    }

    public final boolean hasAuiActionIdRef() {
        return mHasAuiActionIdRef;
    }

    public final boolean hasAuiAutoScale() {
        return mHasAuiAutoScale;
    }

    public final boolean hasAuiBlink() {
        return mHasAuiBlink;
    }

    @Override
    public final boolean hasAuiBold() {
        return mHasAuiBold;
    }

    public final boolean hasAuiCloneColumns() {
        return mHasAuiCloneColumns;
    }

    public final boolean hasAuiCloneCount() {
        return mHasAuiCloneCount;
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

    public final boolean hasAuiImage() {
        return mHasAuiImage;
    }

    @Override
    public final boolean hasAuiIsPassword() {
        return mHasAuiIsPassword;
    }

    @Override
    public final boolean hasAuiJustify() {
        return mHasAuiJustify;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    @Override
    public final boolean hasAuiPosX() {
        return mHasAuiPosX;
    }

    @Override
    public final boolean hasAuiPosY() {
        return mHasAuiPosY;
    }

    @Override
    public final boolean hasAuiReverse() {
        return mHasAuiReverse;
    }

    public final boolean hasAuiSample() {
        return mHasAuiSample;
    }

    public final boolean hasAuiSizePolicy() {
        return mHasAuiSizePolicy;
    }

    public final boolean hasAuiStepX() {
        return mHasAuiStepX;
    }

    public final boolean hasAuiStepY() {
        return mHasAuiStepY;
    }

    @Override
    public final boolean hasAuiStretch() {
        return mHasAuiStretch;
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

    @Override
    public final boolean hasAuiWidth() {
        return mHasAuiWidth;
    }

    /**
     * Ownership is decided once, when the node is added. A controller is created only when there
     * is no WindowNode ancestor, or that window is not a NAVIGATOR, and the direct parent is not
     * an IValueContainerNode.
     */
    @Override
    public final void onAdded() {
        Log.v("public void onAdded()");
        WindowNode windowNode = getAncestor(WindowNode.class);
        if ((windowNode == null) || (windowNode.getAuiWindowType() != WindowType.NAVIGATOR)) {
            AbstractNode parent = getParent();
            if (!(parent instanceof IValueContainerNode)) {
                // Built with no value container or value node. It is the only controller kept in
                // mController, and it is what getController returns.
                mController = createController(null, null);
            }
        }
    }

    @Override
    public ImageController getController() {
        return mController;
    }

    /**
     * Each call builds a new controller and does not store it. Nodes created under an
     * IValueContainerNode parent must get their controller from a caller that passes the container
     * and value node.
     */
    @Override
    public ImageController createController(
            final IValueContainerNode valueContainerNode, final IValueNode valueNode) {
        Log.v("public ImageController createController(valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");
        return new ImageController(this, valueContainerNode, valueNode);
    }

    /**
     * Sends the list of changed attributes to the controller when this node owns one. Otherwise
     * the base class handles it, so the two paths never both run for one notification.
     */
    @Override
    public void onSetAttributes(final List<AttributeType> attributes) {
        Log.v("public void onSetAttributes(attributes='", attributes, "')");
        if (mController == null) {
            super.onSetAttributes(attributes);
        } else {
            mController.onSetAttributes(attributes);
        }
    }

    /**
     * Returns the same SizeAttribute instance as getAuiWidth, so layout code and attribute readers
     * see one object until the next WIDTH update replaces it.
     */
    @Override
    public SizeAttribute getWidth() {
        return mAuiWidth;
    }

    /**
     * Same sharing as getWidth, but for HEIGHT.
     */
    @Override
    public SizeAttribute getHeight() {
        return mAuiHeight;
    }

    /**
     * Starts from 8 when SIZE_POLICY was received as FIXED, otherwise from 3. It ORs in 0x10 when
     * STRETCH is X or BOTH, and always ORs in 0x100. Example: FIXED with BOTH gives 8 | 0x10 |
     * 0x100 = 0x118 (280); the defaults give 3 | 0x100 = 0x103 (259).
     */
    @Override
    public int getGridWidthLayoutFlags() {
        int flags;

        if (hasAuiSizePolicy() && (mAuiSizePolicy == SizePolicy.FIXED)) {
            flags = 8;
        } else {
            flags = 3;
        }

        // Stretch is tested by value alone, without hasAuiStretch. The default NONE adds nothing,
        // so the result changes only after a STRETCH of X or BOTH arrives.
        if ((mAuiStretch == Stretch.X) || (mAuiStretch == Stretch.BOTH)) {
            flags |= 0x10;
        }

        // The 0x100 bit is added only on the width side. getGridHeightLayoutFlags leaves it out.
        return flags | 0x100;
    }

    /**
     * Same base value as getGridWidthLayoutFlags, with 0x10 when STRETCH is Y or BOTH, and no 0x100. Example:
     * FIXED with Y gives 0x18 (24); the defaults give 3.
     */
    @Override
    public int getGridHeightLayoutFlags() {
        int flags;

        if (hasAuiSizePolicy() && (mAuiSizePolicy == SizePolicy.FIXED)) {
            flags = 8;
        } else {
            flags = 3;
        }

        // Mirrors the width check on the vertical axis: Y or BOTH adds 0x10, while X alone leaves
        // the height flags at their base value.
        if ((mAuiStretch == Stretch.Y) || (mAuiStretch == Stretch.BOTH)) {
            flags |= 0x10;
        }

        return flags;
    }

    /**
     * True only when the node is in a stacked layout and is the single layoutable node there. The
     * form-field check in canTakeFullScreen is not made here.
     */
    @Override
    public boolean canFormFieldTakeFullScreen() {
        Log.v("public boolean canFormFieldTakeFullScreen()");
        return (isInStackedLayout() && isSingleLayoutableNode());
    }

    /**
     * The same condition as canFormFieldTakeFullScreen, but it also returns false when the direct
     * parent is a FormFieldNode. An image under a form field can therefore fill the screen only
     * through the form-field path.
     */
    @Override
    public boolean canTakeFullScreen() {
        Log.v("public boolean canTakeFullScreen()");
        final AbstractNode parent = getParent();
        return !(parent instanceof FormFieldNode) && (isInStackedLayout() && isSingleLayoutableNode());
    }

    /**
     * Action presence comes from the NAME and TEXT flags. The ACTION attribute and its flag are
     * not consulted.
     */
    @Override
    public boolean hasActionName() {
        return mHasAuiName;
    }

    @Override
    public boolean hasActionText() {
        return mHasAuiText;
    }

    /**
     * For a dotted name, returns only the segment between the first dot and the next dot, if any.
     * For example "form.save" gives "save", and "a.b.c" gives "b". A name without a dot is
     * returned unchanged.
     */
    @Override
    public String getActionName() {
        if (mAuiName.contains(".")) {
            return mAuiName.split("\\.")[1];
        } else {
            return mAuiName;
        }
    }

    @Override
    public String getQualifiedActionName() {
        return mAuiName;
    }

    @Override
    public String getActionText() {
        return mAuiText;
    }

    /**
     * Reads the same field as isAuiActionActive, so it is false until an ACTION_ACTIVE of nonzero
     * arrives.
     */
    @Override
    public boolean isActionActive() {
        return mAuiActionActive;
    }

    /**
     * A fixed minimum that no attribute changes; getGridMinimumWidth returns the same 30.
     */
    @Override
    public int getGridMinimumHeight() {
        return 30;
    }

    @Override
    public int getGridMinimumWidth() {
        return 30;
    }

    /**
     * Constant stack flags, unaffected by SIZE_POLICY or STRETCH, unlike the grid flag methods
     * above.
     */
    @Override
    public int getStackHeightFlags() {
        return 2;
    }

    /**
     * Always 0, so this node sets no stack minimum height of its own, whatever its HEIGHT
     * attribute holds.
     */
    @Override
    public int getStackMinimumHeight() {
        return 0;
    }
}
