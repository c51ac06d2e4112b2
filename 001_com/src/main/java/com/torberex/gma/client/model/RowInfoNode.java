/*
 * Holds the selected state of a row-info node as a boolean, read and written as integer text
 * through the generic attribute methods, with a flag recording whether it was ever set. Other
 * attribute types are delegated to AbstractNode, which also receives every setAttribute call.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class RowInfoNode extends AbstractNode {
	private final static AbstractNode.AttributeType mAttributeTypes[] = {
			AbstractNode.AttributeType.SELECTED
	};
    private boolean mAuiSelected = false;

    private boolean mHasAuiSelected = false;

    public RowInfoNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);
        Log.v("public RowInfoNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
	public final AbstractNode.NodeType getType() {
        return AbstractNode.NodeType.ROW_INFO;
    }
    
    @Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
    public final boolean hasAttribute(AbstractNode.AttributeType attr) {
        switch (attr) {
            case SELECTED : return mHasAuiSelected;
			default	      : return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr) {
        switch (attr) {
            // Writes the state as "1" or "0" whatever text set it, so setting "2" or "-1" reads
            // back as "1".
            case SELECTED: return mAuiSelected ? "1" : "0";
			default		 : return super.getAttribute(attr);
        }
    }

    @Override
	public void setAttribute(AbstractNode.AttributeType attr, String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            // Any integer other than zero means selected; text that is not an integer makes
            // Integer.parseInt throw NumberFormatException before the flag is raised or super is
            // called.
            case SELECTED : mAuiSelected = Integer.parseInt(value) == 0 ? false : true; mHasAuiSelected      = true; break;
			default		   : break;
        }
        super.setAttribute(attr, value);
    }

    public final boolean isAuiSelected() { return mAuiSelected; }

    public final boolean  hasAuiSelected()       { return mHasAuiSelected; }
}
