/*
 * Holds a style list's file name, name and tag, and keeps the application's style mapping in step
 * with the list. The attribute methods store and report the three strings with set-flags and defer
 * other types to AbstractNode. When the node is added, it rebuilds the mapping at once and
 * registers a callback that rebuilds it again on every change to its children. On removal, it
 * rebuilds the mapping and drops that callback.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Class StyleListNode
 */
public final class StyleListNode extends AbstractNode {


    private static final AttributeType[] mAttributeTypes = {
            AttributeType.FILE_NAME,
            AttributeType.NAME,
            AttributeType.TAG
        };
    //--------------------------------------------------------------------------
    //  Members
    //--------------------------------------------------------------------------
    private String     mAuiFileName = "";
    private String     mAuiName = "";
    private String     mAuiTag = "";
    /**
     * Flags start false and are set only by setAttribute, so a value received as "" still counts
     * as present.
     */
    private boolean    mHasAuiFileName = false;
    private boolean    mHasAuiName = false;
    private boolean    mHasAuiTag = false;

    public StyleListNode(final Application applicationRef, final int idRef, final AbstractNode parent) {
        super(applicationRef, idRef, parent);
        
        Log.v("public StyleListNode(app='", applicationRef, "', idRef='", idRef, "', parent='", parent, "')");
    }
    //--------------------------------------------------------------------------
    //  Accessors
    //--------------------------------------------------------------------------
    public final NodeType getType() {
        return NodeType.STYLE_LIST;
    }

    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    /**
     * FILE_NAME, NAME and TAG answer from the flags. Other types defer to AbstractNode.
     */
    @Override
    public final boolean hasAttribute(final AttributeType attr) {
        switch (attr) {
            case FILE_NAME:
                return mHasAuiFileName;
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            default:
                return super.hasAttribute(attr);
        }
    }

    /**
     * An unset own attribute returns "".
     */
    @Override
    public final String getAttribute(final AttributeType attr) {
        switch (attr) {
            case FILE_NAME:
                return mAuiFileName;
            case NAME:
                return mAuiName;
            case TAG:
                return mAuiTag;
            default:
                return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(final AttributeType attr, final String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            case FILE_NAME:
                mAuiFileName = value;
                mHasAuiFileName = true;
                break;
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
        }
        // Forwards every value to the base class after the local switch, including the three types
        // kept here.
        super.setAttribute(attr, value);
    }

    public final String getAuiFileName() {
        return mAuiFileName;
    }
    public final String getAuiName() {
        return mAuiName;
    }
    public final String getAuiTag() {
        return mAuiTag;
    }

    public final boolean hasAuiFileName() {
        return mHasAuiFileName;
    }
    public final boolean hasAuiName() {
        return mHasAuiName;
    }
    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

    @Override
    public void onAdded() {
        // The base class's add handling runs first, before the style mapping is rebuilt from this
        // node.
        super.onAdded();
        Log.v("public void onAdded()");

        /*
         * Force an immediate update to the styles mapping.
         */
        getApplication().updateNodeStyleMappingRecursively();

        // Following the immediate rebuild, this keeps the mapping current as styles are added to
        // or removed from the list later. Each child change triggers a full recursive rebuild.
        registerForChildrenChanges(new OnChildrenChangedCallback() {
            @Override
            public void onChanged() {
                Log.v("public void onChanged()");
                getApplication().updateNodeStyleMappingRecursively();
            }
        });
    }

    @Override
    public void onRemoved() {
        // As in onAdded, the base class runs first.
        super.onRemoved();
        Log.v("public void onRemoved()");

        // The mapping is rebuilt once more when the list goes away. Only after that is the
        // children callback dropped, so later child changes no longer cause rebuilds.
        getApplication().updateNodeStyleMappingRecursively();
        unregisterFromChildrenChanged();
    }
}
