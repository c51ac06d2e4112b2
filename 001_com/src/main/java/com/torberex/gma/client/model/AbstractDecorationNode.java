/*
 * Base for decoration widgets that have no controller of their own and reuse their parent's. When
 * such a widget sits in a table column, a matrix or another value container, attribute and style
 * changes are not applied to the widget itself. Instead they are relayed to each ValueNode of the
 * parent's ValueListNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.core.android.Log;

import java.util.List;

public abstract class AbstractDecorationNode extends AbstractGridLayoutableNode implements IWidgetNode {
    //==============================================================================
    // CONSTRUCTOR
    //==============================================================================
    public AbstractDecorationNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public AbstractDecorationNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    //==============================================================================
    // ABSTRACTNODE IMPLEMENTATION
    //==============================================================================
    @Override
    public AbstractController getController() {
        // Returns whatever the parent returns, so this needs a parent to be set.
        return getParent().getController();
    }

    public boolean canFormFieldTakeFullScreen() {
    	Log.v("public boolean canFormFieldTakeFullScreen()");
        return false;
    }

    @Override
    public void onSetAttributes(List<AttributeType> attributeTypes) {
    	Log.v("public void onSetAttributes(attributes='", attributeTypes ,"')");
    	
        // In a table column or matrix the change goes to every value node, with this node as the
        // source. If the parent has no ValueListNode nothing is updated, and super is not called
        // either.
        if ( getParent() instanceof TableColumnNode || getParent() instanceof MatrixNode ) {
            ValueListNode parentVln = getParent().getFirstChild(ValueListNode.class);
            if (parentVln != null) {
                for (ValueNode vn : parentVln.getChildren(ValueNode.class) ) {
                    vn.onSetAttributes(this, attributeTypes);
                }
            }
        }
        else {
            super.onSetAttributes(attributeTypes);
        }
    }

    @Override
    public void onUpdateStyles() {
    	Log.v("public void onUpdateStyles()");
    	
        // Style updates use the wider IValueContainerNode test. Unlike attribute changes, a
        // container without a ValueListNode falls back to restyling the parent itself.
        if (getParent() instanceof IValueContainerNode) {
            ValueListNode parentVln = getParent().getFirstChild(ValueListNode.class);
            if (parentVln != null) {
                for (ValueNode vn : parentVln.getChildren(ValueNode.class) ) {
                    vn.onUpdateStylesFromDecorationNode();
                }
            } else {
                getParent().onUpdateStyles();
            }
        } else {
            super.onUpdateStyles();
        }
    }
}
