/*
 * Keeps the name and tag of a configuration element, each with a flag that records whether it was
 * set, since both default to the empty string. Generic attribute calls dispatch on AttributeType
 * to these two fields and defer every other type to AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * A configuration node.
 */
public final class ConfigNode extends AbstractNode
{
    /**
     * Names exactly the two types the switches below store locally; one static array is shared by
     * all instances.
     */
    private static final AttributeType[] mAttributeTypes = {
            AttributeType.NAME,
            AttributeType.TAG
    };

    private String mAuiName = "";
    private String mAuiTag = "";
    private boolean mHasAuiName = false;
    private boolean mHasAuiTag = false;

    public ConfigNode(Application app, int idRef, AbstractNode parent)
    {
        super(app, idRef, parent);
        Log.v("public ConfigNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.CONFIG;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr )
    {
        switch( attr )
        {
            case NAME: return mHasAuiName;
            case TAG: return mHasAuiTag;
            default: return super.hasAttribute(attr);
        }
    }

    /**
     * An unset name or tag reads back as "", and a null passed to setAttribute reads back as null,
     * so only hasAttribute tells set from unset.
     */
    @Override
    public final String getAttribute(AttributeType attr )
    {
        switch( attr )
        {
            case NAME: return mAuiName;
            case TAG: return mAuiTag;
            default: return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(AttributeType attr, String value )
    {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch( attr )
        {
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
            default:
                break; // Nothing specific to process.
        }
        // Runs for every type, so the base class sees NAME and TAG too; setting twice overwrites
        // the value, and a flag once true stays true.
        super.setAttribute(attr, value);
    }

    public final String getAuiName() {
        return mAuiName;
    }

    public final String getAuiTag() {
        return mAuiTag;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

}
