/*
 * Holds a table action's attributes: active, action id, name, hidden, text, image and row-bound,
 * each with a set-flag. It exposes them through the IActionNode methods. setAttribute parses the
 * incoming strings into booleans, an int and a Visibility. getAttribute turns them back into
 * strings, so the values it returns are normalized forms of what was set. Types not listed go to
 * AbstractNode. getActionName strips a qualifier from a dotted name.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Class TableActionNode
 */
public final class TableActionNode extends AbstractNode implements IActionNode {


    /**
     * One static array shared by all instances and returned without copying by getAttributeTypes.
     */
    private static final AttributeType[] mAttributeTypes = {
            AttributeType.ACTIVE,
            AttributeType.ACTION_ID_REF,
            AttributeType.NAME,
            AttributeType.HIDDEN,
            AttributeType.TEXT,
            AttributeType.IMAGE,
            AttributeType.ROW_BOUND
        };
    //--------------------------------------------------------------------------
    //  Members
    //--------------------------------------------------------------------------
    private boolean    mAuiActive = false;
    /**
     * Defaults to -1 until ACTION_ID_REF is set. getAttribute then reports "-1".
     */
    private int        mAuiActionIdRef = -1;
    private String     mAuiName = "";
    /**
     * Starts visible. hasAuiHidden shows whether this default was ever replaced.
     */
    private Visibility mAuiHidden = Visibility.VISIBLE;
    private String     mAuiImage = "";
    private boolean    mAuiRowBound = false;
    private String     mAuiText = "";
    /**
     * Every flag starts false and only setAttribute raises it. The typed getters still return the
     * defaults when a flag is false.
     */
    private boolean    mHasAuiActive = false;
    private boolean    mHasAuiActionIdRef = false;
    private boolean    mHasAuiName = false;
    private boolean    mHasAuiHidden = false;
    private boolean    mHasAuiText = false;
    private boolean    mHasAuiRowBound = false;
    private boolean    mHasAuiImage = false;

    public TableActionNode(final Application applicationRef, final int idRef, final AbstractNode parent) {
        super(applicationRef, idRef, parent);
        
        Log.v("public TableActionNode(app='", applicationRef, "', idRef='", idRef, "', parent='", parent, "')");
    }
    //--------------------------------------------------------------------------
    //  Accessors
    //--------------------------------------------------------------------------
    public final NodeType getType() {
        return NodeType.TABLE_ACTION;
    }

    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    public final boolean hasAttribute(final AttributeType attr) {
        switch (attr) {
            case ACTIVE:
                return mHasAuiActive;
            case ACTION_ID_REF:
                return mHasAuiActionIdRef;
            case NAME:
                return mHasAuiName;
            case HIDDEN:
                return mHasAuiHidden;
            case ROW_BOUND:
                return mHasAuiRowBound;
            case IMAGE:
                return mHasAuiImage;
            case TEXT:
                return mHasAuiText;
            default:
                return super.hasAttribute(attr);
        }
    }

    /**
     * Booleans come back as "1" or "0" whatever text set them. For example, ACTIVE set from "5"
     * parses as true and reads back as "1".
     */
    public final String getAttribute(final AttributeType attr) {
        switch (attr) {
            case ACTIVE:
                return mAuiActive ? "1" : "0";
            case ACTION_ID_REF:
                return Integer.toString(mAuiActionIdRef);
            case NAME:
                return mAuiName;
            case HIDDEN:
                return mAuiHidden.getDvmName();
            case ROW_BOUND:
                return mAuiRowBound ? "1" : "0";
            case IMAGE:
                return mAuiImage;
            case TEXT:
                return mAuiText;
            default:
                return super.getAttribute(attr);
        }
    }

    public void setAttribute(final AttributeType attr, final String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            case ACTIVE:
                // Any non-zero integer means true, "0" means false. Integer.parseInt throws
                // NumberFormatException on text like "true" or "". The throw happens before the
                // flag line, so the field and flag keep their old values and super.setAttribute is
                // not reached.
                mAuiActive = Integer.parseInt(value) != 0;
                mHasAuiActive = true;
                break;
            case ACTION_ID_REF:
                // Parses with Integer.parseInt, so non-numeric text throws before the flag or the
                // base class is updated.
                mAuiActionIdRef = Integer.parseInt(value);
                mHasAuiActionIdRef = true;
                break;
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case HIDDEN:
                mAuiHidden = Visibility.fromDvmName(value);
                mHasAuiHidden = true;
                break;
            case ROW_BOUND:
                // Same integer-to-boolean rule as ACTIVE: non-zero is true.
                mAuiRowBound = Integer.parseInt(value) != 0;
                mHasAuiRowBound = true;
                break;
            case IMAGE:
                mAuiImage = value;
                mHasAuiImage = true;
                break;
            case TEXT:
                mAuiText = value;
                mHasAuiText = true;
                break;
        }
        // The base class gets every value, including those stored here, but only if parsing above
        // succeeded.
        super.setAttribute(attr, value);
    }

    public final boolean isAuiActive() {
        return mAuiActive;
    }
    public final int getAuiActionIdRef() {
        return mAuiActionIdRef;
    }
    public final String getAuiName() {
        return mAuiName;
    }
    public final Visibility getAuiHidden() {
        return mAuiHidden;
    }
    public final String getAuiText() {
        return mAuiText;
    }
    public final String getAuiImage() {
        return mAuiImage;
    }
    public final boolean isAuiRowBound() {
        return mAuiRowBound;
    }

    public final boolean hasAuiActive() {
        return mHasAuiActive;
    }
    public final boolean hasAuiActionIdRef() {
        return mHasAuiActionIdRef;
    }
    public final boolean hasAuiName() {
        return mHasAuiName;
    }
    public final boolean hasAuiHidden() {
        return mHasAuiHidden;
    }
    public final boolean hasAuiImage() {
        return mHasAuiImage;
    }
    public final boolean hasAuiText() {
        return mHasAuiText;
    }
    public final boolean hasAuiRowBound() {
        return mHasAuiRowBound;
    }

    @Override
    public boolean isActionActive() {
        return mAuiActive;
    }

    @Override
    public boolean hasActionName() {
        return mHasAuiName;
    }

    @Override
    public boolean hasActionText() {
        return mHasAuiText;
    }

    /**
     * For a dotted name this returns only the second segment. "table.edit" gives "edit", and
     * "a.b.c" gives "b". The split takes a regex, hence the escaped dot. A name without a dot
     * comes back unchanged.
     */
    @Override
    public String getActionName() {
        
        if (mAuiName.contains(".")) {
            String[] nameArray = mAuiName.split("\\.");
            return nameArray[1];
        }
        
        return mAuiName;
    }

    @Override
    public String getQualifiedActionName() {
        return mAuiName;
    }

    @Override
    public String getActionText() {
        return mAuiText;
    }
}
