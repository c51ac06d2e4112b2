/*
 * Models a folder element that keeps fourteen display attributes as typed fields, each with a
 * presence flag, and reports grid and stack layout metrics. setAttribute parses each string into
 * its field (ints through Integer.parseInt, enums through fromDvmName, sizes through
 * SizeAttribute) and then forwards the call to the parent class. getAttribute turns the fields
 * back into strings. When the node is added, onAdded creates a FolderController unless the
 * WindowNode ancestor is a navigator, and getController returns the most recently created one. The
 * reported width and height come from the PageNode children rather than from the node's own size
 * attributes.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.FolderController;
import com.torberex.gma.core.android.Log;

public final class FolderNode extends AbstractGridLayoutableNode implements IStackLayoutableNode {
    /**
     * The fourteen attribute types handled by the switches below; any other type falls through to
     * the parent class.
     */
    private static final AttributeType[] mAttributeTypes = new AttributeType[] {
            AttributeType.COMMENT, AttributeType.FONT_PITCH, AttributeType.GRID_HEIGHT, AttributeType.GRID_WIDTH,
            AttributeType.HEIGHT, AttributeType.HIDDEN, AttributeType.NAME, AttributeType.POS_X, AttributeType.POS_Y,
            AttributeType.SAMPLE, AttributeType.STYLE, AttributeType.TAG, AttributeType.TEXT, AttributeType.WIDTH };

    // /////////////////////////////////////////////////////////////////////////
    // fields
    //
    private String mAuiComment = ""; //$NON-NLS-1$
    /**
     * These defaults are what the getters and getAttribute return before setAttribute is called;
     * grid width and height start at 1, not 0.
     */
    private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
    private int mAuiGridHeight = 1;
    private int mAuiGridWidth = 1;
    private SizeAttribute mAuiHeight = new SizeAttribute();
    private Visibility mAuiHidden = Visibility.VISIBLE;
    private String mAuiName = ""; //$NON-NLS-1$
    private int mAuiPosX = 0;
    private int mAuiPosY = 0;
    private String mAuiSample = ""; //$NON-NLS-1$
    private String mAuiStyle = ""; //$NON-NLS-1$
    private String mAuiTag = ""; //$NON-NLS-1$
    private String mAuiText = ""; //$NON-NLS-1$
    private SizeAttribute mAuiWidth = new SizeAttribute();

    /**
     * One flag per attribute, set only by setAttribute, so callers can tell an explicit value from
     * a default such as grid width 1.
     */
    private boolean mHasAuiComment = false;
    private boolean mHasAuiFontPitch = false;
    private boolean mHasAuiGridHeight = false;
    private boolean mHasAuiGridWidth = false;
    private boolean mHasAuiHeight = false;
    private boolean mHasAuiHidden = false;
    private boolean mHasAuiName = false;
    private boolean mHasAuiPosX = false;
    private boolean mHasAuiPosY = false;
    private boolean mHasAuiSample = false;
    private boolean mHasAuiStyle = false;
    private boolean mHasAuiTag = false;
    private boolean mHasAuiText = false;
    private boolean mHasAuiWidth = false;

    /**
     * Null until createController runs; it stays null when onAdded skips creation inside a
     * navigator window.
     */
    private FolderController mController;

    // /////////////////////////////////////////////////////////////////////////
    // methods: init
    //
    public FolderNode(final Application app, final int id, final AbstractNode parent) {
        super(app, id, parent);
        Log.v("public FolderNode(app='", app, "', idRef='", id, "', parent='", parent, "')"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public final NodeType getType() {
        return NodeType.FOLDER;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(final AttributeType attrType) {
        switch (attrType) {
        case COMMENT:
            return mHasAuiComment;
        case FONT_PITCH:
            return mHasAuiFontPitch;
        case GRID_HEIGHT:
            return mHasAuiGridHeight;
        case GRID_WIDTH:
            return mHasAuiGridWidth;
        case HEIGHT:
            return mHasAuiHeight;
        case HIDDEN:
            return mHasAuiHidden;
        case NAME:
            return mHasAuiName;
        case POS_X:
            return mHasAuiPosX;
        case POS_Y:
            return mHasAuiPosY;
        case SAMPLE:
            return mHasAuiSample;
        case STYLE:
            return mHasAuiStyle;
        case TAG:
            return mHasAuiTag;
        case TEXT:
            return mHasAuiText;
        case WIDTH:
            return mHasAuiWidth;
        default:
            return super.hasAttribute(attrType);
        }
    }

    @Override
    public final String getAttribute(final AttributeType attrType) {
        switch (attrType) {
        case COMMENT:
            return mAuiComment;
        case FONT_PITCH:
            // Enum attributes are written back through getDvmName, the counterpart of the
            // fromDvmName parse in setAttribute.
            return mAuiFontPitch.getDvmName();
        case GRID_HEIGHT:
            return Integer.toString(mAuiGridHeight);
        case GRID_WIDTH:
            return Integer.toString(mAuiGridWidth);
        case HEIGHT:
            // Returns the stored height attribute, not the page-derived size that getHeight
            // computes; the same split holds for WIDTH and getWidth.
            return mAuiHeight.toString();
        case HIDDEN:
            return mAuiHidden.getDvmName();
        case NAME:
            return mAuiName;
        case POS_X:
            return Integer.toString(mAuiPosX);
        case POS_Y:
            return Integer.toString(mAuiPosY);
        case SAMPLE:
            return mAuiSample;
        case STYLE:
            return mAuiStyle;
        case TAG:
            return mAuiTag;
        case TEXT:
            return mAuiText;
        case WIDTH:
            return mAuiWidth.toString();
        default:
            return super.getAttribute(attrType);
        }
    }

    @Override
    public void setAttribute(final AttributeType attrType, final String value) {
        Log.v("public void setAttribute(attr='", attrType, "', value='", value, "')"); //$NON-NLS-1$ //$NON-NLS-2$
        switch (attrType) {
        case COMMENT:
            this.mAuiComment = value;
            mHasAuiComment = true;
            break;
        case FONT_PITCH:
            mAuiFontPitch = FontPitch.fromDvmName(value);
            mHasAuiFontPitch = true;
            break;
        case GRID_HEIGHT:
            // Integer.parseInt throws NumberFormatException on non-numeric text, for example "2x";
            // the matching flag is then not set and super.setAttribute is not reached.
            mAuiGridHeight = Integer.parseInt(value);
            mHasAuiGridHeight = true;
            break;
        case GRID_WIDTH:
            mAuiGridWidth = Integer.parseInt(value);
            mHasAuiGridWidth = true;
            break;
        case HEIGHT:
            // A new SizeAttribute replaces the reference, so objects returned earlier by
            // getAuiHeight are not touched by this assignment.
            mAuiHeight = new SizeAttribute(value);
            mHasAuiHeight = true;
            break;
        case HIDDEN:
            mAuiHidden = Visibility.fromDvmName(value);
            mHasAuiHidden = true;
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
        case SAMPLE:
            mAuiSample = value;
            mHasAuiSample = true;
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
        case WIDTH:
            mAuiWidth = new SizeAttribute(value);
            mHasAuiWidth = true;
            break;
        }
        // Called for every attribute type, including any that no case above matches, after the
        // local field and flag are updated.
        super.setAttribute(attrType, value);
    }

    // /////////////////////////////////////////////////////////////////////////
    // methods: getters & setters
    //
    public final String getAuiComment() {
        return mAuiComment;
    }

    @Override
    public final FontPitch getAuiFontPitch() {
        return mAuiFontPitch;
    }

    @Override
    public final int getAuiGridHeight() {
        return this.mAuiGridHeight;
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

    public final String getAuiSample() {
        return mAuiSample;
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

    public final boolean hasAuiComment() {
        return mHasAuiComment;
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
        return this.mHasAuiGridWidth;
    }

    @Override
    public final boolean hasAuiHeight() {
        return mHasAuiHeight;
    }

    @Override
    public final boolean hasAuiHidden() {
        return mHasAuiHidden;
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

    public final boolean hasAuiSample() {
        return mHasAuiSample;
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
        return this.mHasAuiWidth;
    }

    @Override
    public AbstractController createController(final IValueContainerNode vcNode, final IValueNode valueNode) {
        Log.v("public AbstractController createController(valueContainerNode='", vcNode, "', valueNode='", valueNode,
                "')"); //$NON-NLS-1$ //$NON-NLS-2$
        // Both arguments are ignored, and each call builds a fresh FolderController that replaces
        // the held one. A second call therefore leaves getController returning the newer instance.
        mController = new FolderController(this);
        return mController;
    }

    @Override
    public boolean canTakeFullScreen() {
        Log.v("public boolean canTakeFullScreen()"); //$NON-NLS-1$
        // The answer rests entirely on the inherited isSingleLayoutableNode check; no folder
        // attribute takes part.
        return isSingleLayoutableNode();
    }

    @Override
    public final void onAdded() {
        Log.v("public void onAdded()"); //$NON-NLS-1$

        // Inside a navigator window, don't create a controller
        final WindowNode rootWindowNode = getAncestor(WindowNode.class);
        // A null ancestor, meaning no enclosing WindowNode, still gets a controller. Only the
        // navigator window type stops creation and leaves getController returning null.
        if (rootWindowNode != null && rootWindowNode.getAuiWindowType() == WindowType.NAVIGATOR) {
            return;
        }
        // Passing nulls works because createController never reads its arguments.
        createController(null, null);
    }

    @Override
    public final FolderController getController() {
        return mController;
    }

    @Override
    public final SizeAttribute getWidth() {
        // Width is the largest width among PageNode children, expressed in the unit of this node's
        // own width attribute, whose numeric value is unused. Pages 120 and 300 wide give 300 in
        // mAuiWidth's unit; with no pages the result is 0.
        int maxWidth = 0;
        for (PageNode pageNode : getChildren(PageNode.class)) {
            maxWidth = Math.max(maxWidth, pageNode.getWidth().getValue());
        }
        return new SizeAttribute(maxWidth, mAuiWidth.getUnit());
    }

    @Override
    public SizeAttribute getHeight() {
        // Mirrors getWidth on the vertical axis: pages 80 and 200 tall give 200 in mAuiHeight's
        // unit, and no pages give 0.
        int maxHeight = 0;
        for (PageNode pageNode : getChildren(PageNode.class)) {
            maxHeight = Math.max(maxHeight, pageNode.getHeight().getValue());
        }
        return new SizeAttribute(maxHeight, mAuiHeight.getUnit());
    }

    @Override
    public int getGridWidthLayoutFlags() {
        // The bits of 3 are always present and are ORed with the horizontal flags gathered from
        // descendants, so descendants can add bits but never clear these two.
        return 3 | getDescendentFlexibleFlags(Orientation.HORIZONTAL);
    }

    @Override
    public int getGridHeightLayoutFlags() {
        // Same combination as the width flags, using the vertical flags gathered from descendants.
        return 3 | getDescendentFlexibleFlags(Orientation.VERTICAL);
    }

    @Override
    public int getGridMinimumWidth() {
        // The minimum grid width and height are both fixed at zero, whatever the children or the
        // stored size attributes.
        return 0;
    }

    @Override
    public int getGridMinimumHeight() {
        return 0;
    }

    @Override
    public int getStackHeightFlags() {
        // The stack flags are fixed at 1 and the minimum stack height at 0, independent of
        // children and attributes.
        return 1;
    }

    @Override
    public int getStackMinimumHeight() {
        return 0;
    }
}
