/*
 * Models a value-list node with two string attributes, name and tag, each kept with a flag
 * recording whether it has been set. setAttribute stores the raw string unchanged, marks it
 * present and forwards the pair to the base class. getAttribute returns the stored string, and
 * hasAttribute returns the flag. Attribute types other than these two are delegated to
 * AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class ValueListNode extends AbstractNode {
    private static final AttributeType[] mAttributeTypes = {
        AttributeType.NAME,
        AttributeType.TAG
    };
    /**
     * These start as empty strings, so getAttribute returns "" for an unset name or tag. Use
     * hasAttribute or hasAuiName/hasAuiTag to tell "never set" from "set to empty".
     */
    private String mAuiName = "";
    private String mAuiTag = "";
    private boolean mHasAuiName = false;
    private boolean mHasAuiTag = false;

    public ValueListNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public ValueListNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.VALUE_LIST;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        switch(attr) {
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            default:
                return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr)
    {
        switch(attr) {
            case NAME: {
                return mAuiName;
            }
            case TAG: {
                return mAuiTag;
            }
            default:
                return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(AttributeType attr, String value)
    {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

        switch(attr) {
            case NAME:
                // The value is stored without any parsing, so unlike the numeric attributes in
                // other nodes, this branch cannot throw on malformed text.
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
        }

        // After the local copy is updated, the base class receives every attribute, NAME and TAG
        // included.
        super.setAttribute(attr, value);
    }

    public final String getAuiName() {
        return mAuiName;
    }

    public final String getAuiTag() {
        return mAuiTag;
    }

    /**
     * Each becomes true on the first matching setAttribute call and stays true.
     */
    public final boolean hasAuiName() { return mHasAuiName; }
    public final boolean hasAuiTag() { return mHasAuiTag; }
}
