/*
 * Holds the DIALOG_TYPE, NAME and TAG attributes of a dialog-info node, each with a flag that
 * records whether a value was received. The dialog type is stored as a DialogType constant:
 * setAttribute converts the incoming string with fromDvmName, and getAttribute converts it back
 * with getDvmName. Every setAttribute call ends by forwarding the pair to AbstractNode, and types
 * not listed here are answered by AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class DialogInfoNode extends AbstractNode {

    private static final AttributeType[]   mAttributeTypes    = { AttributeType.DIALOG_TYPE, AttributeType.NAME, AttributeType.TAG };
    // Configuration attributes
    private DialogType                     mAuiDialogType     = DialogType.NONE;
    private String                         mAuiName           = "";
    private String                         mAuiTag            = "";
    // Configuration attributes validity
    private boolean                        mHasAuiDialogType  = false;
    private boolean                        mHasAuiName        = false;
    private boolean                        mHasAuiTag         = false;

    public DialogInfoNode(Application application, int idRef, AbstractNode parent) {
        super(application, idRef, parent);
        Log.v("public DialogInfoNode(app='", application, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.DIALOG_INFO;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        switch (attr) {
            case DIALOG_TYPE:
                return mHasAuiDialogType;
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
            case DIALOG_TYPE:
                // The string is computed from the stored constant on every call, so it is whatever
                // DialogType gives for that constant rather than the text that was passed in.
                return mAuiDialogType.getDvmName();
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
        switch (attr) {
            case DIALOG_TYPE:
                // The flag is raised only after the conversion, so if fromDvmName throws, both the
                // field and the flag keep their earlier values.
                mAuiDialogType = DialogType.fromDvmName(value);
                mHasAuiDialogType = true;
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
        super.setAttribute(attr, value);
    }

    public final DialogType getAuiDialogType() {
        return mAuiDialogType;
    }

    public final String getAuiName() {
        return mAuiName;
    }

    public final String getAuiTag() {
        return mAuiTag;
    }

    public final boolean hasAuiDialogType() {
        return mHasAuiDialogType;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

}
