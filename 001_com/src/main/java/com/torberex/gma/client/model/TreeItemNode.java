/*
 * Models a tree-item node with three attributes: an expanded flag, a has-children flag and a row
 * number. Each attribute is kept in a typed field paired with a flag recording whether it was ever
 * set. setAttribute parses the incoming string into the field, marks it present and then passes
 * the pair to the base class. getAttribute turns the field back into a string, booleans as "1" or
 * "0" and the row as a decimal integer. hasAttribute reports the presence flags, and in all three
 * methods any other attribute type falls through to AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class TreeItemNode extends AbstractNode {
    /**
     * getAttributeTypes returns this one static array to every caller on every instance, so
     * changing its elements would change the list for all TreeItemNodes.
     */
    private static final AttributeType[] mAttributeTypes = {
        AttributeType.EXPANDED,
        AttributeType.HAS_CHILDREN,
        AttributeType.ROW
    };
    /**
     * The fields hold false or 0 until setAttribute stores a value, and the mHas flags below tell
     * that default apart from a value actually received. For example, a row of 0 that was set
     * explicitly has mHasAuiRow true, while an unset row has it false.
     */
    private boolean mAuiExpanded = false;
    private boolean mAuiHasChildren = false;
    private int mAuiRow = 0;
    private boolean mHasAuiExpanded = false;
    private boolean mHasAuiHasChildren = false;
    private boolean mHasAuiRow = false;

    public TreeItemNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public TreeItemNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.TREE_ITEM;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        switch(attr) {
            case EXPANDED:
                return mHasAuiExpanded;
            case HAS_CHILDREN:
                return mHasAuiHasChildren;
            case ROW:
                return mHasAuiRow;
            default:
                return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr)
    {
        switch(attr) {
            case EXPANDED: {
                // Booleans are written back as "1" or "0", so a round trip of "5" for EXPANDED
                // reads back as "1".
                String expAuiExpanded = (mAuiExpanded
                    ? "1"
                    : "0");

                return expAuiExpanded;
            }
            case HAS_CHILDREN: {
                String expAuiHasChildren = (mAuiHasChildren
                    ? "1"
                    : "0");

                return expAuiHasChildren;
            }
            case ROW: {
                String expAuiRow = Integer.toString(mAuiRow);

                return expAuiRow;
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
            case EXPANDED:
                // Any nonzero integer counts as true, so "2" gives true and "0" gives false. A
                // non-numeric value makes Integer.parseInt throw NumberFormatException before the
                // presence flag is set, which leaves both fields unchanged.
                mAuiExpanded = Integer.parseInt(value) != 0;
                mHasAuiExpanded = true;
                break;
            case HAS_CHILDREN:
                mAuiHasChildren = Integer.parseInt(value) != 0;
                mHasAuiHasChildren = true;
                break;
            case ROW:
                mAuiRow = Integer.parseInt(value);
                mHasAuiRow = true;
                break;
        }

        // Every attribute, including the three handled above, is passed on to the base class after
        // the typed copy is stored.
        super.setAttribute(attr, value);
    }

    public final boolean isAuiExpanded() {
        return mAuiExpanded;
    }

    public final boolean isAuiHasChildren() {
        return mAuiHasChildren;
    }

    public final int getAuiRow() {
        return mAuiRow;
    }

    /**
     * Each of these is true only once setAttribute has received the matching attribute, and
     * nothing in this class clears them again.
     */
    public final boolean hasAuiExpanded() { return mHasAuiExpanded; }
    public final boolean hasAuiHasChildren() { return mHasAuiHasChildren; }
    public final boolean hasAuiRow() { return mHasAuiRow; }
}
