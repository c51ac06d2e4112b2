/*
 * Models a screen element in a tree of nodes and works out its own size from its children. It
 * keeps fourteen attributes, each with a flag that records whether it was ever set. setAttribute
 * parses the incoming string into a typed field, raises the flag, then passes the call on to the
 * superclass; getAttribute turns the field back into a string, and hasAttribute reports the flag.
 * When the node is added to the tree, onAdded picks a controller based on the enclosing window,
 * except under a navigator window. getWidth and getHeight find the far edge of the laid-out
 * children and widen it by any explicit size, giving the result in characters.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ScreenGeneroController;
import com.torberex.gma.client.controllers.ScreenPromptController;
import com.torberex.gma.core.android.Log;

public final class ScreenNode extends AbstractGridLayoutableNode {

    // @formatter:off

    private final static AttributeType[] mAttributeTypes = { //
        AttributeType.COMMENT, //
        AttributeType.FONT_PITCH, //
        AttributeType.GRID_HEIGHT, //
        AttributeType.GRID_WIDTH, //
        AttributeType.HEIGHT, //
        AttributeType.HIDDEN, //
        AttributeType.NAME, //
        AttributeType.POS_X, //
        AttributeType.POS_Y, //
        AttributeType.SAMPLE, //
        AttributeType.STYLE, //
        AttributeType.TAG, //
        AttributeType.TEXT, //
        AttributeType.WIDTH
    };

    /**
     * These defaults hold until setAttribute runs, and getAttribute returns them even while the
     * matching flag is false; for example, GRID_WIDTH reads back as "1" on a fresh node.
     */
    private String mAuiComment = "";
    private FontPitch mAuiFontPitch = FontPitch.DEFAULT;
    private int mAuiGridHeight = 1;
    private int mAuiGridWidth = 1;
    private SizeAttribute mAuiHeight = new SizeAttribute();
    private Visibility mAuiHidden = Visibility.VISIBLE;
    private String mAuiName = "";
    private int mAuiPosX = 0;
    private int mAuiPosY = 0;
    private String mAuiSample = "";
    private String mAuiStyle = "";
    private String mAuiTag = "";
    private String mAuiText = "";
    private SizeAttribute mAuiWidth = new SizeAttribute();

    /**
     * A flag turns true the first time its attribute is set and nothing in this class turns it
     * back to false. getWidth and getHeight read these flags to decide whether an explicit size or
     * grid span counts at all.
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

    // @formatter:on

    private AbstractController mController;

    /**
     * Only passes the arguments up and logs them; attributes keep the defaults above until
     * setAttribute is called.
     */
    public ScreenNode(final Application app, final int idRef, final AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public ScreenNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.SCREEN;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        // Every caller and every ScreenNode gets the same static array, so changing its contents
        // would change what all screens report.
        return ScreenNode.mAttributeTypes;
    }

    /**
     * Reports whether the attribute was explicitly set, not whether it has a value. Attributes
     * outside the fourteen handled here fall through to the superclass.
     */
    @Override
    public final boolean hasAttribute(final AttributeType attr) {

        // @formatter:off

        switch (attr) {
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
                return super.hasAttribute(attr);
        }

        // @formatter:on
    }

    /**
     * Turns the typed fields back into strings: enums through getDvmName, integers through
     * Integer.toString and sizes through SizeAttribute.toString. POS_X set to "5" is stored as 5
     * and read back as "5".
     */
    @Override
    public final String getAttribute(final AttributeType attr) {

        // @formatter:off

        switch (attr) {
            case COMMENT:
                return mAuiComment;
            case FONT_PITCH:
                return mAuiFontPitch.getDvmName();
            case GRID_HEIGHT:
                return Integer.toString(mAuiGridHeight);
            case GRID_WIDTH:
                return Integer.toString(mAuiGridWidth);
            case HEIGHT:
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
                return super.getAttribute(attr);
        }

        // @formatter:on
    }

    /**
     * The typed field is assigned before its flag is raised. If Integer.parseInt throws for a
     * value such as "abc", both the field and the flag stay as they were, and super.setAttribute
     * is not reached. Attributes with no case here change nothing locally and go only to the
     * superclass.
     */
    @Override
    public void setAttribute(final AttributeType attr, final String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

        // @formatter:off

        switch (attr) {
            case COMMENT:
                mAuiComment = value;
                mHasAuiComment = true;
                break;

            case FONT_PITCH:
                mAuiFontPitch = FontPitch.fromDvmName(value);
                mHasAuiFontPitch = true;
                break;

            case GRID_HEIGHT:
                // "3" gives a span of 3 rows. A null or non-numeric string throws
                // NumberFormatException.
                mAuiGridHeight = Integer.parseInt(value);
                mHasAuiGridHeight = true;
                break;

            case GRID_WIDTH:
                mAuiGridWidth = Integer.parseInt(value);
                mHasAuiGridWidth = true;
                break;

            case HEIGHT:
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

        // @formatter:on

        super.setAttribute(attr, value);
    }

    /**
     * The plain getters return the defaults when the matching has-method is false, so callers that
     * need to tell "unset" from "set to default" must check the flag first.
     */
    public final String getAuiComment() {
        return mAuiComment;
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

    /**
     * These mirror the flags that hasAttribute reports, one method per attribute.
     */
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
        return mHasAuiWidth;
    }

    /**
     * Uses the WindowNode ancestor found by getAncestor. A prompt window gets
     * ScreenPromptController; any other window, or no window at all, gets ScreenGeneroController.
     * The result is stored in mController, which getController returns, and each call replaces the
     * previous controller. vcNode and valueNode are only logged.
     */
    @Override
    public AbstractController createController(final IValueContainerNode vcNode, final IValueNode valueNode) {
        Log.v("public AbstractController createController(valueContainerNode='", vcNode, "', valueNode='", valueNode,
                "')");

        final WindowNode windowNode = getAncestor(WindowNode.class);

        if ((windowNode != null) && windowNode.isPromptWindow()) {
            mController = new ScreenPromptController(this);
        } else {
            mController = new ScreenGeneroController(this);
        }

        return mController;
    }

    @Override
    public final void onAdded() {
        Log.v("public void onAdded()");

        // If we are added under a navigator window then we don't have to do anything.
        final WindowNode windowNode = getAncestor(WindowNode.class);

        // Under a navigator window no controller is created, so getController keeps returning null
        // for that screen.
        if ((windowNode != null) && (windowNode.getAuiWindowType() == WindowType.NAVIGATOR)) {
            return;
        }

        // Passing nulls is harmless because createController only logs these arguments.
        createController(null, null);
    }

    @Override
    public AbstractController getController() {
        // Null until createController has run, and null for good when the screen sits under a
        // navigator window.
        return mController;
    }

    @Override
    public SizeAttribute getWidth() {
        // Starts at 0. That value is returned unchanged when there are no children
        // and neither width nor grid width was set.
        int dvmWidth = 0;

        // Each directly laid-out child adds its right edge, posX plus grid width. Children at posX
        // 2 with width 5 and at posX 10 with width 3 give max(7, 13) = 13.
        for (final AbstractGridLayoutableNode layoutableChild : getChildren(AbstractGridLayoutableNode.class)) {
            dvmWidth = Math.max(dvmWidth, layoutableChild.getAuiPosX() + layoutableChild.getAuiGridWidth());
        }

        // A value container is not measured itself; the first layoutable child inside it supplies
        // the edge instead. Containers without such a child add nothing.
        for (final IValueContainerNode vcChild : getChildren(IValueContainerNode.class)) {
            final AbstractGridLayoutableNode vcLayoutableChild = vcChild.getFirstChild(AbstractGridLayoutableNode.class);

            if (vcLayoutableChild != null) {
                dvmWidth = Math.max(dvmWidth,
                        vcLayoutableChild.getAuiPosX() + vcLayoutableChild.getAuiGridWidth());
            }
        }

        // An explicit WIDTH takes priority, and GRID_WIDTH is consulted only when WIDTH was never
        // set. Either one can only enlarge the width: with children reaching 13 and WIDTH 20 the
        // result is 20, and with WIDTH 8 it stays 13.
        if (hasAuiWidth()) {
            dvmWidth = Math.max(dvmWidth, mAuiWidth.getValue());
        } else if (hasAuiGridWidth()) {
            dvmWidth = Math.max(dvmWidth, mAuiGridWidth);
        }

        return new SizeAttribute(dvmWidth, SizeAttribute.Unit.CHARACTER);
    }

    @Override
    public SizeAttribute getHeight() {
        // Same steps as getWidth on the vertical axis: posY plus grid height for each child, then
        // HEIGHT or, failing that, GRID_HEIGHT. With no children and neither attribute set the
        // result is 0.
        int dvmHeight = 0;

        for (final AbstractGridLayoutableNode layoutableChild : getChildren(AbstractGridLayoutableNode.class)) {
            dvmHeight = Math.max(dvmHeight, layoutableChild.getAuiPosY() + layoutableChild.getAuiGridHeight());
        }

        // The first layoutable child of each value container gives its bottom edge; empty
        // containers are skipped.
        for (final IValueContainerNode vcChild : getChildren(IValueContainerNode.class)) {
            final AbstractGridLayoutableNode vcLayoutableChild = vcChild.getFirstChild(AbstractGridLayoutableNode.class);

            if (vcLayoutableChild != null) {
                dvmHeight = Math.max(dvmHeight,
                        vcLayoutableChild.getAuiPosY() + vcLayoutableChild.getAuiGridHeight());
            }
        }

        // HEIGHT wins over GRID_HEIGHT, and neither can make the result smaller than the
        // children's extent.
        if (hasAuiHeight()) {
            dvmHeight = Math.max(dvmHeight, mAuiHeight.getValue());
        } else if (hasAuiGridHeight()) {
            dvmHeight = Math.max(dvmHeight, mAuiGridHeight);
        }

        return new SizeAttribute(dvmHeight, SizeAttribute.Unit.CHARACTER);
    }

    @Override
    public int getGridWidthLayoutFlags() {
        // The two lowest bits are always set on top of whatever getDescendentFlexibleFlags reports
        // for the horizontal axis.
        return getDescendentFlexibleFlags(AbstractNode.Orientation.HORIZONTAL) | 3;
    }

    @Override
    public int getGridHeightLayoutFlags() {
        // Same combination for the vertical axis: the descendants' flags with the two lowest bits
        // forced on.
        return getDescendentFlexibleFlags(AbstractNode.Orientation.VERTICAL) | 3;
    }

    @Override
    public int getGridMinimumWidth() {
        // A screen adds no minimum size of its own; its size comes from getWidth and getHeight.
        return 0;
    }

    @Override
    public int getGridMinimumHeight() {
        return 0;
    }
}
