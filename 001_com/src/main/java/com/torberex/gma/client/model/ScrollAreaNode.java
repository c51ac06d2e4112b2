/*
 * Models a scroll area node with twelve attributes, using the same pattern as the other model
 * nodes. setAttribute parses each string into a typed field and raises a has-flag before passing
 * the call to the superclass. getAttribute turns the fields back into strings, and hasAttribute
 * reports the flags. ACTIVE is stored as a boolean and written back as "1" or "0". Once added to
 * the tree, onAdded creates a ScrollAreaController unless the enclosing window is a navigator, and
 * getController hands out that controller.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.ScrollAreaController;
import com.torberex.gma.core.android.Log;

public final class ScrollAreaNode extends AbstractNode {

    // @formatter:off

    private final static AttributeType[] mAttributeTypes = { //
        AttributeType.ACTIVE, //
        AttributeType.BUFFER_SIZE, //
        AttributeType.CURRENT_ROW, //
        AttributeType.GRID_HEIGHT, //
        AttributeType.GRID_WIDTH, //
        AttributeType.NAME, //
        AttributeType.OFFSET, //
        AttributeType.PAGE_SIZE, //
        AttributeType.POS_X, //
        AttributeType.POS_Y, //
        AttributeType.SIZE, //
        AttributeType.TAG
    };

    /**
     * These defaults are what getAttribute returns before any update; for example, CURRENT_ROW
     * reads as "-1" and ACTIVE as "0".
     */
    private boolean mAuiActive = false;
    private int mAuiBufferSize = 0;
    private int mAuiCurrentRow = -1;
    private int mAuiGridHeight = 1;
    private int mAuiGridWidth = 1;
    private String mAuiName = "";
    private int mAuiOffset = 0;
    private int mAuiPageSize = 0;
    private int mAuiPosX = 0;
    private int mAuiPosY = 0;
    private int mAuiSize = 0;
    private String mAuiTag = "";

    /**
     * Each flag turns true on the first setAttribute for its attribute and stays true;
     * hasAttribute and the hasAui methods read them.
     */
    private boolean mHasAuiActive = false;
    private boolean mHasAuiBufferSize = false;
    private boolean mHasAuiCurrentRow = false;
    private boolean mHasAuiGridHeight = false;
    private boolean mHasAuiGridWidth = false;
    private boolean mHasAuiName = false;
    private boolean mHasAuiOffset = false;
    private boolean mHasAuiPageSize = false;
    private boolean mHasAuiPosX = false;
    private boolean mHasAuiPosY = false;
    private boolean mHasAuiSize = false;
    private boolean mHasAuiTag = false;

    // @formatter:on

	public ScrollAreaNode(final Application app, final int idRef, final AbstractNode parent) {
		// Only forwards to the superclass and logs; the controller is created later, in onAdded.
		super(app, idRef, parent);
        Log.v("public ScrollAreaNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.SCROLL_AREA;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        // The same static array goes to every caller and every scroll area, so it must not be
        // modified in place.
        return ScrollAreaNode.mAttributeTypes;
    }

    /**
     * True only for attributes that were explicitly set. Attributes not listed here are answered
     * by the superclass.
     */
    @Override
    public final boolean hasAttribute(final AttributeType attr) {

        // @formatter:off

        switch (attr) {
            case ACTIVE:
                return mHasAuiActive;
            case BUFFER_SIZE:
                return mHasAuiBufferSize;
            case CURRENT_ROW:
                return mHasAuiCurrentRow;
            case GRID_HEIGHT:
                return mHasAuiGridHeight;
            case GRID_WIDTH:
                return mHasAuiGridWidth;
            case NAME:
                return mHasAuiName;
            case OFFSET:
                return mHasAuiOffset;
            case PAGE_SIZE:
                return mHasAuiPageSize;
            case POS_X:
                return mHasAuiPosX;
            case POS_Y:
                return mHasAuiPosY;
            case SIZE:
                return mHasAuiSize;
            case TAG:
                return mHasAuiTag;
            default:
                return super.hasAttribute(attr);
        }

        // @formatter:on
    }

    @Override
    public final String getAttribute(final AttributeType attr) {

        // @formatter:off

        switch (attr) {
            case ACTIVE:
                // ACTIVE is written in numeric form, so the boolean field reads back as "1" or
                // "0".
                return mAuiActive ? "1" : "0";
            case BUFFER_SIZE:
                return Integer.toString(mAuiBufferSize);
            case CURRENT_ROW:
                return Integer.toString(mAuiCurrentRow);
            case GRID_HEIGHT:
                return Integer.toString(mAuiGridHeight);
            case GRID_WIDTH:
                return Integer.toString(mAuiGridWidth);
            case NAME:
                return mAuiName;
            case OFFSET:
                return Integer.toString(mAuiOffset);
            case PAGE_SIZE:
                return Integer.toString(mAuiPageSize);
            case POS_X:
                return Integer.toString(mAuiPosX);
            case POS_Y:
                return Integer.toString(mAuiPosY);
            case SIZE:
                return Integer.toString(mAuiSize);
            case TAG:
                return mAuiTag;
            default:
                return super.getAttribute(attr);
        }

        // @formatter:on
    }

    /**
     * Every attribute except NAME and TAG goes through Integer.parseInt. A non-numeric or null
     * value throws before the field or flag changes, and super.setAttribute is then skipped.
     * Attributes without a case here change nothing locally.
     */
    @Override
    public void setAttribute(final AttributeType attr, final String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

        // @formatter:off

        switch (attr) {
            case ACTIVE:
                // Any non-zero integer counts as active, so "2" or "-1" becomes true and reads
                // back as "1"; "0" is the only inactive value.
                mAuiActive = Integer.parseInt(value) != 0;
                mHasAuiActive = true;
                break;

            case BUFFER_SIZE:
                mAuiBufferSize = Integer.parseInt(value);
                mHasAuiBufferSize = true;
                break;

            case CURRENT_ROW:
                // Stored exactly as given, with no check against SIZE, PAGE_SIZE or BUFFER_SIZE,
                // so a row outside those bounds is kept as-is.
                mAuiCurrentRow = Integer.parseInt(value);
                mHasAuiCurrentRow = true;
                break;

            case GRID_HEIGHT:
                mAuiGridHeight = Integer.parseInt(value);
                mHasAuiGridHeight = true;
                break;

            case GRID_WIDTH:
                mAuiGridWidth = Integer.parseInt(value);
                mHasAuiGridWidth = true;
                break;

            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;

            case OFFSET:
                // OFFSET and PAGE_SIZE are also taken unchecked; negative numbers parse and are
                // stored.
                mAuiOffset = Integer.parseInt(value);
                mHasAuiOffset = true;
                break;

            case PAGE_SIZE:
                mAuiPageSize = Integer.parseInt(value);
                mHasAuiPageSize = true;
                break;

            case POS_X:
                mAuiPosX = Integer.parseInt(value);
                mHasAuiPosX = true;
                break;

            case POS_Y:
                mAuiPosY = Integer.parseInt(value);
                mHasAuiPosY = true;
                break;

            case SIZE:
                mAuiSize = Integer.parseInt(value);
                mHasAuiSize = true;
                break;

            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
        }

        // @formatter:on

        super.setAttribute(attr, value);
    }

    public final boolean isAuiActive() {
        return mAuiActive;
    }

    public final int getAuiBufferSize() {
        return mAuiBufferSize;
    }

    public final int getAuiCurrentRow() {
        return mAuiCurrentRow;
    }

    public final int getAuiGridHeight() {
        return mAuiGridHeight;
    }

    public final int getAuiGridWidth() {
        return mAuiGridWidth;
    }

    public final String getAuiName() {
        return mAuiName;
    }

    public final int getAuiOffset() {
        return mAuiOffset;
    }

    public final int getAuiPageSize() {
        return mAuiPageSize;
    }

    public final int getAuiPosX() {
        return mAuiPosX;
    }

    public final int getAuiPosY() {
        return mAuiPosY;
    }

    public final int getAuiSize() {
        return mAuiSize;
    }

    public final String getAuiTag() {
        return mAuiTag;
    }

    public final boolean hasAuiActive() {
        return mHasAuiActive;
    }

    public final boolean hasAuiBufferSize() {
        return mHasAuiBufferSize;
    }

    public final boolean hasAuiCurrentRow() {
        return mHasAuiCurrentRow;
    }

    public final boolean hasAuiGridHeight() {
        return mHasAuiGridHeight;
    }

    public final boolean hasAuiGridWidth() {
        return mHasAuiGridWidth;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    public final boolean hasAuiOffset() {
        return mHasAuiOffset;
    }

    public final boolean hasAuiPageSize() {
        return mHasAuiPageSize;
    }

    public final boolean hasAuiPosX() {
        return mHasAuiPosX;
    }

    public final boolean hasAuiPosY() {
        return mHasAuiPosY;
    }

    public final boolean hasAuiSize() {
        return mHasAuiSize;
    }

    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

    /**
     * Null until onAdded creates it, and stays null when the node sits under a navigator window.
     */
    private ScrollAreaController mScrollAreaController;

    @Override
    public final void onAdded() {
        Log.v("public void onAdded()");

        // If we are added under a navigator window then we don't have to do anything.
        final WindowNode windowNode = getAncestor(WindowNode.class);

        // A navigator ancestor skips controller creation entirely, leaving getController returning
        // null.
        if ((windowNode != null) && windowNode.getAuiWindowType() == WindowType.NAVIGATOR) {
            return;
        }

        // Each call to onAdded builds a fresh controller and replaces any earlier one.
        mScrollAreaController= new ScrollAreaController(this);
    }

    /**
     * May return null, either before onAdded has run or when the node is under a navigator window.
     */
    @Override
    public ScrollAreaController getController() {
        return mScrollAreaController;
    }
}
