/*
 * Models a scrolling grid element in the client's UI node tree. Attribute values arrive as strings
 * through setAttribute, which parses them into typed fields and raises a matching "has" flag, so
 * callers can tell a supplied value from a default. getAttribute turns the typed fields back into
 * strings: "1"/"0" for flags, decimal text for numbers, and unit-suffixed text for sizes. onAdded
 * checks the page-size setting and builds the ScrollGridController that getController returns.
 * Layout queries prefer the grid width and height, in character units, over the plain width and
 * height, and the double-click value also serves as this node's action name.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.MatrixLineController;
import com.torberex.gma.client.controllers.ScrollGridController;
import com.torberex.gma.core.android.Log;

public final
class ScrollGridNode
    extends AbstractMultipleValuesContainerNode
    implements IStackLayoutableNode, IActionContainerNode, IActionNode {

    /**
     * Attribute types this node declares through getAttributeTypes. Every entry has its own typed
     * field and has-flag below, and is handled in all three switches of hasAttribute, getAttribute
     * and setAttribute, so a new entry needs a case in each.
     */
    private static final
    AttributeType[] mAttributeTypes = {
        AttributeType.ACTIVE,
        AttributeType.BUFFER_SIZE,
        AttributeType.COMMENT,
        AttributeType.CURRENT_ROW,
        AttributeType.WANT_FIXED_PAGE_SIZE,
        AttributeType.DOUBLE_CLICK,
        AttributeType.FONT_PITCH,
        AttributeType.GRID_CHILDREN_IN_PARENT,
        AttributeType.GRID_HEIGHT,
        AttributeType.GRID_WIDTH,
        AttributeType.FILTER,
        AttributeType.NO_FILTER,
        AttributeType.HEIGHT,
        AttributeType.HIDDEN,
        AttributeType.NAME,
        AttributeType.OFFSET,
        AttributeType.PAGE_SIZE,
        AttributeType.POS_X,
        AttributeType.POS_Y,
        AttributeType.SAMPLE,
        AttributeType.SIZE,
        AttributeType.STYLE,
        AttributeType.TAG,
        AttributeType.TEXT,
        AttributeType.WIDTH
    };

    /**
     * Set by onAdded or createController, whichever ran last; null until one of them has run.
     */
    private ScrollGridController mController;

    /**
     * Stored as given by setGridMinimumHeight, with no conversion; zero until that is called.
     */
    private int mGridMinimumHeight;

    /**
     * Typed attribute values, holding these defaults until setAttribute replaces them; CURRENT_ROW
     * starts at -1, the grid sizes at 1, and both SizeAttribute defaults mean 1 character.
     */
    private boolean mAuiActive = false;
    private int mAuiBufferSize = 0;
    private String mAuiComment = "";
    private int mAuiCurrentRow = -1;
    private String mAuiDoubleClick = "";
    private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
    private boolean mAuiGridChildrenInParent = false;
    private int mAuiGridHeight = 1;
    private int mAuiGridWidth = 1;
    private SizeAttribute mAuiHeight = new SizeAttribute();
    private Visibility mAuiHidden = Visibility.VISIBLE;
    private String mAuiFilter = "";
    private boolean mAuiNoFilter = false;
    private String mAuiName = "";
    private int mAuiOffset = 0;
    private int mAuiPageSize = 0;
    private int mAuiPosX = 0;
    private int mAuiPosY = 0;
    private String mAuiSample = "";
    private int mAuiSize = 0;
    private String mAuiStyle = "";
    private String mAuiTag = "";
    private String mAuiText = "";
    private boolean mAuiWantFixedPageSize = false;
    private SizeAttribute mAuiWidth = new SizeAttribute();

    /**
     * One flag per attribute. Each is set true only by its case in setAttribute and is never
     * cleared in this class, so it stays true after the first successful set.
     */
    private boolean mHasAuiActive = false;
    private boolean mHasAuiBufferSize = false;
    private boolean mHasAuiComment = false;
    private boolean mHasAuiCurrentRow = false;
    private boolean mHasAuiDoubleClick = false;
    private boolean mHasAuiFilter = false;
    private boolean mHasAuiNoFilter = false;
    private boolean mHasAuiFontPitch = false;
    private boolean mHasAuiGridChildrenInParent = false;
    private boolean mHasAuiGridHeight = false;
    private boolean mHasAuiGridWidth = false;
    private boolean mHasAuiHeight = false;
    private boolean mHasAuiHidden = false;
    private boolean mHasAuiName = false;
    private boolean mHasAuiOffset = false;
    private boolean mHasAuiPageSize = false;
    private boolean mHasAuiPosX = false;
    private boolean mHasAuiPosY = false;
    private boolean mHasAuiSample = false;
    private boolean mHasAuiSize = false;
    private boolean mHasAuiStyle = false;
    private boolean mHasAuiTag = false;
    private boolean mHasAuiText = false;
    private boolean mHasAuiWantFixedPageSize = false;
    private boolean mHasAuiWidth = false;

    public ScrollGridNode(final Application app, final int idRef, final AbstractNode parent) {
        super(app, idRef, parent);
        Log.v("public ScrollGridNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.SCROLL_GRID;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(final AttributeType attribute) {
        // Attribute types not listed here are answered by the superclass.
        switch (attribute) {
            case ACTIVE: return mHasAuiActive;
            case BUFFER_SIZE: return mHasAuiBufferSize;
            case COMMENT: return mHasAuiComment;
            case CURRENT_ROW: return mHasAuiCurrentRow;
            case DOUBLE_CLICK: return mHasAuiDoubleClick;
            case FILTER: return mHasAuiFilter;
            case NO_FILTER: return mHasAuiNoFilter;
            case FONT_PITCH: return mHasAuiFontPitch;
            case GRID_CHILDREN_IN_PARENT: return mHasAuiGridChildrenInParent;
            case GRID_HEIGHT: return mHasAuiGridHeight;
            case GRID_WIDTH: return mHasAuiGridWidth;
            case HEIGHT: return mHasAuiHeight;
            case HIDDEN: return mHasAuiHidden;
            case NAME: return mHasAuiName;
            case OFFSET: return mHasAuiOffset;
            case PAGE_SIZE: return mHasAuiPageSize;
            case POS_X: return mHasAuiPosX;
            case POS_Y: return mHasAuiPosY;
            case SAMPLE: return mHasAuiSample;
            case SIZE: return mHasAuiSize;
            case STYLE: return mHasAuiStyle;
            case TAG: return mHasAuiTag;
            case TEXT: return mHasAuiText;
            case WIDTH: return mHasAuiWidth;
            case WANT_FIXED_PAGE_SIZE: return mHasAuiWantFixedPageSize;
        }

        return super.hasAttribute(attribute);
    }

    @Override
    public final String getAttribute(final AttributeType attribute) {
        // Booleans are encoded as "1" or "0", so a stored true reads back as "1" whatever nonzero
        // text set it. Sizes come back through SizeAttribute.toString, for example "30px", or a
        // bare "12" for characters.
        switch (attribute) {
            case ACTIVE: return mAuiActive ? "1" : "0";
            case BUFFER_SIZE: return Integer.toString(mAuiBufferSize);
            case COMMENT: return mAuiComment;
            case CURRENT_ROW: return Integer.toString(mAuiCurrentRow);
            case DOUBLE_CLICK: return mAuiDoubleClick;
            case FILTER: return mAuiFilter;
            case NO_FILTER: return mAuiNoFilter ? "1" : "0";
            case FONT_PITCH: return mAuiFontPitch.getDvmName();
            case GRID_CHILDREN_IN_PARENT: return mAuiGridChildrenInParent ? "1" : "0";
            case GRID_HEIGHT: return Integer.toString(mAuiGridHeight);
            case GRID_WIDTH: return Integer.toString(mAuiGridWidth);
            case HEIGHT: return mAuiHeight.toString();
            case HIDDEN: return mAuiHidden.getDvmName();
            case NAME: return mAuiName;
            case OFFSET: return Integer.toString(mAuiOffset);
            case PAGE_SIZE: return Integer.toString(mAuiPageSize);
            case POS_X: return Integer.toString(mAuiPosX);
            case POS_Y: return Integer.toString(mAuiPosY);
            case SAMPLE: return mAuiSample;
            case SIZE: return Integer.toString(mAuiSize);
            case STYLE: return mAuiStyle;
            case TAG: return mAuiTag;
            case TEXT: return mAuiText;
            case WIDTH: return mAuiWidth.toString();
            case WANT_FIXED_PAGE_SIZE: return mAuiWantFixedPageSize ? "1" : "0";
        }

        return super.getAttribute(attribute);
    }

    @Override
    public void setAttribute(final AttributeType attribute, final String value) {
        Log.v("public void setAttribute(attr='", attribute, "', value='", value, "')");

        // Integer.parseInt throws NumberFormatException on text that is not a whole number, such
        // as "" or "1.5". The exception leaves the old field value and its flag unchanged and
        // skips the super call below. Boolean attributes treat any nonzero integer as true, so "2"
        // is later read back as "1".
        switch (attribute) {
            case ACTIVE: {
                mAuiActive = Integer.parseInt(value) != 0;
                mHasAuiActive = true;
                break;
            }

            case BUFFER_SIZE: {
                mAuiBufferSize = Integer.parseInt(value);
                mHasAuiBufferSize = true;
                break;
            }

            case COMMENT: {
                mAuiComment = value;
                mHasAuiComment = true;
                break;
            }

            case CURRENT_ROW: {
                mAuiCurrentRow = Integer.parseInt(value);
                mHasAuiCurrentRow = true;
                break;
            }

            case DOUBLE_CLICK: {
                mAuiDoubleClick = value;
                mHasAuiDoubleClick = true;
                break;
            }

            case FILTER: {
                mAuiFilter = value;
                mHasAuiFilter = true;
                break;
            }

            case NO_FILTER: {
                mAuiNoFilter = Integer.parseInt(value) != 0;
                mHasAuiNoFilter = true;
                break;
            }

            case FONT_PITCH: {
                mAuiFontPitch = FontPitch.fromDvmName(value);
                mHasAuiFontPitch = true;
                break;
            }

            case GRID_CHILDREN_IN_PARENT: {
                mAuiGridChildrenInParent = Integer.parseInt(value) != 0;
                mHasAuiGridChildrenInParent = true;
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

            // SizeAttribute parses unit-suffixed text, so "30px" stores 30 PIXEL and "12" stores
            // 12 CHARACTER.
            case HEIGHT: {
                mAuiHeight = new SizeAttribute(value);
                mHasAuiHeight = true;
                break;
            }

            case HIDDEN: {
                mAuiHidden = Visibility.fromDvmName(value);
                mHasAuiHidden = true;
                break;
            }

            case NAME: {
                mAuiName = value;
                mHasAuiName = true;
                break;
            }

            case OFFSET: {
                mAuiOffset = Integer.parseInt(value);
                mHasAuiOffset = true;
                break;
            }

            case PAGE_SIZE: {
                mAuiPageSize = Integer.parseInt(value);
                mHasAuiPageSize = true;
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

            case SAMPLE: {
                mAuiSample = value;
                mHasAuiSample = true;
                break;
            }

            case SIZE: {
                mAuiSize = Integer.parseInt(value);
                mHasAuiSize = true;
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

            case WANT_FIXED_PAGE_SIZE: {
                mAuiWantFixedPageSize = Integer.parseInt(value) != 0;
                mHasAuiWantFixedPageSize = true;
                break;
            }

            case WIDTH: {
                mAuiWidth = new SizeAttribute(value);
                mHasAuiWidth = true;
                break;
            }
        }

        // Reached for every attribute, including those handled above, so the superclass also
        // receives each value.
        super.setAttribute(attribute, value);
    }

    /**
     * Getters return the stored typed value, which is the default until setAttribute supplies one.
     * Pair them with the hasAui accessors below to tell the two apart.
     */
    @Override
    public final boolean isAuiActive() {
        return mAuiActive;
    }

    public final int getAuiBufferSize() {
        return mAuiBufferSize;
    }

    public final String getAuiComment() {
        return mAuiComment;
    }

    @Override
    public final int getAuiCurrentRow() {
        return mAuiCurrentRow;
    }

    public final String getAuiDoubleClick() {
        return mAuiDoubleClick;
    }

    @Override
    public final FontPitch getAuiFontPitch() {
        return mAuiFontPitch;
    }

    public final boolean isAuiGridChildrenInParent() {
        return mAuiGridChildrenInParent;
    }

    public final boolean isAuiWantFixedPageSize() {
        return mAuiWantFixedPageSize;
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

    @Override
    public final String getAuiName() {
        return mAuiName;
    }

    @Override
    public final String getAuiFilter() {
        return mAuiFilter;
    }

    @Override
    public final boolean isAuiNoFilter() {
        return mAuiNoFilter;
    }

    @Override
    public final int getAuiOffset() {
        return mAuiOffset;
    }

    public final int getAuiPageSize() {
        return mAuiPageSize;
    }

    @Override
    public final int getAuiPosX() {
        return mAuiPosX;
    }

    @Override
    public final int getAuiPosY() {
        return mAuiPosY;
    }

    public final String getAuiSample() {
        return mAuiSample;
    }

    public final int getAuiSize() {
        return mAuiSize;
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

    @Override
    public final SizeAttribute getAuiWidth() {
        return mAuiWidth;
    }

    /**
     * These report the flags from setAttribute, so a supplied value equal to its default, such as
     * CURRENT_ROW "-1", still reads as present.
     */
    public final boolean hasAuiActive() {
        return mHasAuiActive;
    }

    public final boolean hasAuiBufferSize() {
        return mHasAuiBufferSize;
    }

    public final boolean hasAuiComment() {
        return mHasAuiComment;
    }

    public final boolean hasAuiCurrentRow() {
        return mHasAuiCurrentRow;
    }

    public final boolean hasAuiDoubleClick() {
        return mHasAuiDoubleClick;
    }

    public final boolean hasAuiFilter() {
        return mHasAuiFilter;
    }

    public final boolean hasAuiNoFilter() {
        return mHasAuiNoFilter;
    }

    @Override
    public final boolean hasAuiFontPitch() {
        return mHasAuiFontPitch;
    }

    public final boolean hasAuiGridChildrenInParent() {
        return mHasAuiGridChildrenInParent;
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
    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    public final boolean hasAuiOffset() {
        return mHasAuiOffset;
    }

    public final boolean hasAuiPageSize() {
        return mHasAuiPageSize;
    }

    @Override
    public final boolean hasAuiPosX() {
        return mHasAuiPosX;
    }

    @Override
    public final boolean hasAuiPosY() {
        return mHasAuiPosY;
    }

    public final boolean hasAuiSample() {
        return mHasAuiSample;
    }

    public final boolean hasAuiSize() {
        return mHasAuiSize;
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

    @Override
    public final boolean hasAuiWidth() {
        return mHasAuiWidth;
    }

    public final boolean hasAuiWantFixedPageSize() {
        return mHasAuiWantFixedPageSize;
    }

    /**
     * Mirrors ACTIVE, as do isAuiActive and isActionActive.
     */
    @Override
    public boolean isActive() {
        return mAuiActive;
    }

    @Override
    public boolean containsActionWithImage() {
        Log.v("public boolean containsActionWithImage()");
        return false;
    }

    @Override
    public AbstractController createController(final IValueContainerNode valueContainer, final IValueNode focusableNode) {
        Log.v("public AbstractController createController(valueContainerNode='", valueContainer, "', valueNode='", focusableNode, "')");

        mController = new ScrollGridController(this);
        return mController;
    }

    @Override
    public void onAdded() {
        Log.v("public void onAdded()");

        // Only rejects the setting when WANT_FIXED_PAGE_SIZE was both supplied and nonzero. The
        // exception is thrown before the controller is built, so mController keeps its previous
        // value.
        if (hasAuiWantFixedPageSize() && isAuiWantFixedPageSize())
            throw new UnsupportedOperationException("ScrollGrid with WANTFIXEDPAGESIZE=true. Only WANTFIXEDPAGESIZE=false (resizable ScrollGrid).");

        mController = new ScrollGridController(this);
    }

    @Override
    public ScrollGridController getController() {
        return mController;
    }

    @Override
    public boolean isFocusOnField() {
        for (MatrixNode it : getChildrenRecursively(MatrixNode.class)) {
            if (it.getAuiCurrentRow() == -1) {
                return true;
            }
        }

        return false;
    }

    @Override
    public AbstractLineController createLineController(final ValueNode valueNode) {
        Log.v("public AbstractLineController createLineController(valueNode='", valueNode, "')");
        return new MatrixLineController(valueNode);
    }

    @Override
    public SizeAttribute getWidth() {
        // A supplied GRID_WIDTH wins over WIDTH: GRID_WIDTH "40" gives a new 40-character size
        // even if WIDTH is "300px". Otherwise the stored WIDTH object itself is returned,
        // defaulting to 1 character.
        return mHasAuiGridWidth ? new SizeAttribute(mAuiGridWidth, SizeAttribute.Unit.CHARACTER) : mAuiWidth;
    }

    @Override
    public SizeAttribute getHeight() {
        // Same rule as getWidth, using GRID_HEIGHT over HEIGHT.
        return mHasAuiGridHeight ? new SizeAttribute(mAuiGridHeight, SizeAttribute.Unit.CHARACTER) : mAuiHeight;
    }

    @Override
    public int getGridWidthLayoutFlags() {
        // Constant, independent of any attribute.
        return 3;
    }

    @Override
    public int getGridHeightLayoutFlags() {
        // layout flag bits; the variant depends on whether this is the only layoutable node
        final int weightFill = !isSingleLayoutableNode() ? 19 : 16;
        // With other layoutable nodes present this gives 0x100 | 19 = 275; as the single
        // layoutable node it gives 0x100 | 16 = 272.
        return 0x100 | weightFill;
    }

    @Override
    public int getStackHeightFlags() {
        return 1;
    }

    @Override
    public int getStackMinimumHeight() {
        return 0;
    }

    @Override
    public int getGridMinimumWidth() {
        // Read from the Android dimension resource on every call; getDimensionPixelSize returns it
        // as whole pixels.
        return getApplication().getActivity().getResources().getDimensionPixelSize(com.torberex.gma.core.R.dimen.scrollgrid_grid_minimum_width);
    }

    @Override
    public int getGridMinimumHeight() {
        // Returns whatever setGridMinimumHeight last stored, or zero.
        return mGridMinimumHeight;
    }

    public void setGridMinimumHeight(final int minimumHeight) {
        Log.v("public void setGridMinimumHeight(minimumHeight='", minimumHeight, "')");
        mGridMinimumHeight = minimumHeight;
    }

    @Override
    public boolean hasActionName() {
        // True once DOUBLE_CLICK has been set, even to an empty string.
        return mHasAuiDoubleClick;
    }

    @Override
    public String getActionName() {
        // Drops everything up to and including the first dot: "list.open" gives "open", "a.b.c"
        // gives "b.c", and a value without a dot is returned whole.
        int it = mAuiDoubleClick.indexOf(".");
        return it != -1 ? mAuiDoubleClick.substring(it + 1) : mAuiDoubleClick;
    }

    @Override
    public String getQualifiedActionName() {
        return mAuiDoubleClick;
    }

    @Override
    public boolean hasActionText() {
        // Reports no action text, while getActionText still returns the full double-click value.
        return false;
    }

    @Override
    public String getActionText() {
        return mAuiDoubleClick;
    }

    @Override
    public boolean isActionActive() {
        return mAuiActive;
    }

    @Override
    public boolean canTakeFullScreen() {
        Log.v("public boolean canTakeFullScreen()");
        // Full screen is allowed only when this is the single layoutable node.
        return isSingleLayoutableNode();
    }

    @Override
    public boolean isFocused() {
        // Focus belongs to the nearest UserInterfaceNode ancestor. This node counts as focused
        // when that node's focused node is among its descendants, and as not focused when no such
        // ancestor exists.
        final UserInterfaceNode uiNode = getAncestor(UserInterfaceNode.class);

        if (uiNode != null) {
            final AbstractNode focusedNode = uiNode.getFocusedNode();
            return getDescendants().contains(focusedNode);
        }

        return false;
    }
}
