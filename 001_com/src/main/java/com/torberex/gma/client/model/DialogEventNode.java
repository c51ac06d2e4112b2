/*
 * Holds the DIALOG_EVENT_TYPE, NAME and TAG attributes of a dialog-event node, each as a raw
 * string with a flag that records whether a value was ever received. setAttribute fills the
 * matching field and flag, then forwards the pair to AbstractNode for every type. hasAttribute and
 * getAttribute read the local fields for these three types and defer to AbstractNode for all
 * others. The typed getters and has-methods expose the same fields directly.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class DialogEventNode extends AbstractNode {

    private static final AttributeType[]   mAttributeTypes        = { AttributeType.DIALOG_EVENT_TYPE, AttributeType.NAME, AttributeType.TAG };
    // Configuration attributes
    private String                         mAuiDialogEventType    = "";
    private String                         mAuiName               = "";
    private String                         mAuiTag                = "";
    // Configuration attributes validity
    private boolean                        mHasAuiDialogEventType = false;
    private boolean                        mHasAuiName            = false;
    private boolean                        mHasAuiTag             = false;

    public DialogEventNode(Application application, int idRef, AbstractNode parent) {
        super(application, idRef, parent);
        Log.v("public DialogEventNode(app='", application, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.DIALOG_EVENT;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        switch (attr) {
            case DIALOG_EVENT_TYPE:
                return mHasAuiDialogEventType;
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            default:
                return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr) {
        switch (attr) {
            case DIALOG_EVENT_TYPE:
                return mAuiDialogEventType;
            case NAME:
                return mAuiName;
            case TAG:
                return mAuiTag;
            default:
                return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(AttributeType attr, String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        // Setting the same attribute twice keeps only the later value; the flag is already true
        // after the first.
        switch (attr) {
            case DIALOG_EVENT_TYPE:
                mAuiDialogEventType = value;
                mHasAuiDialogEventType = true;
                break;
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
            default:
                break;
        }
        // Forwarded for every attribute type, including the three stored above, so AbstractNode
        // also sees each assignment.
        super.setAttribute(attr, value);
    }

    public final String getAuiDialogEventType() {
        return mAuiDialogEventType;
    }

    public final String getAuiName() {
        return mAuiName;
    }

    public final String getAuiTag() {
        return mAuiTag;
    }

    public final boolean hasAuiDialogEventType() {
        return mHasAuiDialogEventType;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

}
