/*
 * Stores the name, tag and size of a completer element, each with a flag recording whether it was
 * set, so the defaults of empty string and 0 can be told apart from real values. Generic attribute
 * calls dispatch on AttributeType to these fields and defer other types to AbstractNode. After
 * insertion, onAdded links the node to its parent through a CompleterController.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.CompleterController;
import com.torberex.gma.core.android.Log;

/**
 * A completer node.
 * It creates a CompleterController for its parent when that parent is an ICompletableNode.
 */
public final class CompleterNode extends AbstractNode
{
    /**
     * Matches the three types the switches below handle locally; one static array serves all
     * instances.
     */
    private static final AttributeType[] mAttributeTypes = {
            AttributeType.NAME,
            AttributeType.TAG,
            AttributeType.SIZE
    };

    /**
     * Null unless onAdded found a suitable parent, so getController may return null.
     */
    private CompleterController mController;
    private String mAuiName = "";
    private String mAuiTag = "";
    private int mAuiSize = 0;
    private boolean mHasAuiName = false;
    private boolean mHasAuiTag = false;
    private boolean mHasAuiSize = false;

    public CompleterNode(Application app, int idRef, AbstractNode parent)
    {
        super(app, idRef, parent);
        Log.v("public CompleterNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.COMPLETER;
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
            case SIZE: return mHasAuiSize;
            case TAG: return mHasAuiTag;
            default: return super.hasAttribute(attr);
        }
    }

    /**
     * Unset attributes still read back as a value: "" for name and tag and "0" for size.
     */
    @Override
    public final String getAttribute(AttributeType attr )
    {
        switch( attr )
        {
            case NAME: return mAuiName;
            case SIZE: return Integer.toString(mAuiSize);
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
            case SIZE:
                // Parsing comes before the flag and the base call, so "abc", " 12" or null throws
                // NumberFormatException and leaves the old size, its flag and the base class
                // unchanged; "+12" is accepted and reads back from getAttribute as "12".
                mAuiSize = Integer.parseInt( value );
                mHasAuiSize = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
            default:
                break; // Nothing specific to process.
        }
        // Every type reaches AbstractNode, these three included; a repeated set overwrites the
        // field, and a flag never returns to false.
        super.setAttribute(attr, value);
    }

    public final String getAuiName() {
        return mAuiName;
    }

    public final int getAuiSize() {
        return mAuiSize;
    }

    public final String getAuiTag() {
        return mAuiTag;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    public final boolean hasAuiSize() {
        return mHasAuiSize;
    }

    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

    /**
     * Both conditions are checked only at this moment, so the parent's controller must already
     * exist; a later call that passes the checks replaces the earlier controller.
     */
    @Override
    public final void onAdded()
    {
        Log.v("public void onAdded()");
        // The controller is only created for a completable parent that already has its own controller.
        if (   (getParent() instanceof ICompletableNode )
            && (getParent().getController() != null) )
        {
            mController = new CompleterController( this, (ICompletableNode) getParent() );
        }
    }

    @Override
    public CompleterController getController() {
        return mController;
    }
}
