/*
 * Holds an item node with "name", "tag" and "text" attributes, each kept as a string with a
 * presence flag. setAttribute stores values as given, getAttribute and the getters read them back,
 * and toString returns the text. No controller is created for it in this class.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class ItemNode extends AbstractNode {

    private static final AttributeType[] mAttributeTypes = new AttributeType[] {
            AttributeType.NAME, AttributeType.TAG, AttributeType.TEXT };

    /**
     * Empty strings are the unset defaults; the has flags tell them apart from an explicit empty
     * value.
     */
    private String mAuiName = "";
    private String mAuiTag = "";
    private String mAuiText = "";

    private boolean mHasAuiName = false;
    private boolean mHasAuiTag = false;
    private boolean mHasAuiText = false;

    public ItemNode(Application app, int id, AbstractNode parent) {
        super( app, id, parent );
        Log.v("public ItemNode(app='", app, "', idRef='", id, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.ITEM;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute( AttributeType attr ) {
        // Own types answer from their flags; everything else goes to the superclass.
        switch( attr ) {
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            case TEXT:
                return mHasAuiText;
            default:
                return super.hasAttribute( attr );
        }
    }

    @Override
    public final String getAttribute( AttributeType attr ) {
        switch( attr ) {
            case NAME:
                return mAuiName;
            case TAG:
                return mAuiTag;
            case TEXT:
                return mAuiText;
            default:
                return super.getAttribute( attr );
        }
    }

    @Override
    public void setAttribute( AttributeType attr, String value ) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        // Values are stored verbatim with no conversion; other types reach only the superclass
        // call.
        switch( attr ) {
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
            case TEXT:
                mAuiText = value;
                mHasAuiText = true;
                break;
        }
        // Runs for every type after local storage, so the superclass also sees name, tag and text.
        super.setAttribute( attr, value );
    }

    /**
     * AUI "name" attribute
     */
    public final String getAuiName() {
        return mAuiName;
    }

    /**
     * AUI "tag" attribute
     */
    public final String getAuiTag() {
        return mAuiTag;
    }

    /**
     * AUI "text" attribute
     */
    public final String getAuiText() {
        return mAuiText;
    }

    /**
     * Returns whether or not the corresponding "name" AUI attribute exists
     */
    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    /**
     * Returns whether or not the corresponding "tag" AUI attribute exists
     */
    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

    /**
     * Returns whether or not the corresponding "text" AUI attribute exists
     */
    public final boolean hasAuiText() {
        return mHasAuiText;
    }

    @Override
    public String toString() {
        // Returns the text attribute, or an empty string if it was never set, so an item with only
        // a name prints as empty.
        return mAuiText;
    }
    
    
}
