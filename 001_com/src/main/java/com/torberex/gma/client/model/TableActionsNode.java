/*
 * Holds a table's action settings: an active switch, an accessory type and a detail-action number,
 * each with a set-flag. setAttribute parses the incoming strings into a boolean, an AccessoryType
 * and an int. getAttribute turns them back into strings, and hasAttribute reports the flags. Any
 * other attribute type is passed to AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Class TableActionsNode
 */
public final class TableActionsNode extends AbstractNode {


    /**
     * Shared static declared-type array, returned as is by getAttributeTypes.
     */
    private static final AttributeType[] mAttributeTypes = {
            AttributeType.ACTIVE,
            AttributeType.ACCESSORY_TYPE,
            AttributeType.DETAIL_ACTION
        };
    //--------------------------------------------------------------------------
    //  Members
    //--------------------------------------------------------------------------
    private boolean         mAuiActive = false;
    /**
     * Starts as DETAIL_BUTTON and as 0 for the detail action. These defaults are reported by the
     * getters and by getAttribute even while the matching has-flag is false.
     */
    private AccessoryType   mAuiAccessoryType = AccessoryType.DETAIL_BUTTON;
    private int             mAuiDetailAction = 0;
    /**
     * The flags start false and only a successful setAttribute raises them.
     */
    private boolean         mHasAuiActive = false;
    private boolean         mHasAuiAccessoryType = false;
    private boolean         mHasAuiDetailAction = false;

    public TableActionsNode(final Application applicationRef, final int idRef, final AbstractNode parent) {
        super(applicationRef, idRef, parent);
        
        Log.v("public TableActionsNode(app='", applicationRef, "', idRef='", idRef, "', parent='", parent, "')");
    }
    //--------------------------------------------------------------------------
    //  Accessors
    //--------------------------------------------------------------------------
    public final NodeType getType() {
        return NodeType.TABLE_ACTIONS;
    }

    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    public final boolean hasAttribute(final AttributeType attr) {
        switch (attr) {
            case ACTIVE:
                return mHasAuiActive;
            case ACCESSORY_TYPE:
                return mHasAuiAccessoryType;
            case DETAIL_ACTION:
                return mHasAuiDetailAction;
            default:
                return super.hasAttribute(attr);
        }
    }

    /**
     * ACTIVE is normalized to "1" or "0", and DETAIL_ACTION is printed with Integer.toString. So a
     * set value of "007" reads back as "7".
     */
    public final String getAttribute(final AttributeType attr) {
        switch (attr) {
            case ACTIVE:
                return mAuiActive ? "1" : "0";
            case ACCESSORY_TYPE:
                return mAuiAccessoryType.getDvmName();
            case DETAIL_ACTION:
                return Integer.toString(mAuiDetailAction);
            default:
                return super.getAttribute(attr);
        }
    }

    public void setAttribute(final AttributeType attr, final String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            case ACTIVE:
                // Non-zero means true. A non-numeric value makes Integer.parseInt throw before the
                // flag is set or the base class is called, leaving the old state unchanged.
                mAuiActive = Integer.parseInt(value) != 0;
                mHasAuiActive = true;
                break;
            case ACCESSORY_TYPE:
                mAuiAccessoryType = AccessoryType.fromDvmName(value);
                mHasAuiAccessoryType = true;
                break;
            case DETAIL_ACTION:
                // Same parse rule: text that is not an int throws, and nothing after it in this
                // method runs.
                mAuiDetailAction = Integer.parseInt(value);
                mHasAuiDetailAction = true;
                break;
        }
        // Reached for every type once the switch has succeeded, so the base class also sees the
        // three types stored here.
        super.setAttribute(attr, value);
    }

    public final boolean isAuiActive() {
        return mAuiActive;
    }
    public final AccessoryType getAuiAccessoryType() {
        return mAuiAccessoryType;
    }
    public final int getAuiDetailAction() {
        return mAuiDetailAction;
    }

    public final boolean hasAuiActive() {
        return mHasAuiActive;
    }
    public final boolean hasAuiAccessoryType() {
        return mHasAuiAccessoryType;
    }
    public final boolean hasAuiDetailAction() {
        return mHasAuiDetailAction;
    }

}
