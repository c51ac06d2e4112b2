/*
 * Abstract base for nodes placed in a grid layout. Subclasses supply a controller factory taking
 * the value container and value node, plus the position, span, size, minimum size, layout flags,
 * visibility and font pitch values, several with a matching has check. Attribute changes are
 * handled by AbstractNode unless the node is inside a scroll grid. In that case they are routed to
 * the controllers each line of the grid keeps for this node.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.MatrixLineController;
import com.torberex.gma.core.android.Log;

import java.util.List;

abstract public class AbstractGridLayoutableNode extends AbstractNode {
    public AbstractGridLayoutableNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public AbstractGridLayoutableNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    //==============================================================================
    // MEMBERS
    //==============================================================================
    public abstract AbstractController createController(IValueContainerNode formNode, IValueNode formFieldNode);
    
    //==============================================================================
    // ATTRIBUTES
    //==============================================================================
    public abstract FontPitch getAuiFontPitch();
    public abstract SizeAttribute getHeight();
    public abstract SizeAttribute getAuiHeight();
    public abstract Visibility getAuiHidden();
    public abstract int getAuiGridHeight();
    public abstract int getAuiGridWidth();
    public abstract int getAuiPosX();
    public abstract int getAuiPosY();
    public abstract SizeAttribute getWidth();
    public abstract SizeAttribute getAuiWidth();
    public abstract int getGridMinimumHeight();
    public abstract int getGridMinimumWidth();
    public abstract int getGridHeightLayoutFlags();
    public abstract int getGridWidthLayoutFlags();

    public abstract boolean hasAuiHeight();
    public abstract boolean hasAuiHidden();
    public abstract boolean hasAuiFontPitch();
    public abstract boolean hasAuiGridHeight();
    public abstract boolean hasAuiGridWidth();
    public abstract boolean hasAuiPosX();
    public abstract boolean hasAuiPosY();
    public abstract boolean hasAuiWidth();

    //==============================================================================
    // ABSTRACTNODE IMPLEMENTATION
    //==============================================================================
    @Override
    public void onSetAttributes(List<AttributeType> attributeTypes) {
    	Log.v("public void onSetAttributes(attributes='", attributeTypes ,"')");

        // Inside a scroll grid, each line controller holds its own controller for this node
        ScrollGridNode scrollGridParent = getAncestor(ScrollGridNode.class);
        if (scrollGridParent != null) {
            // Each line controller of the scroll grid is cast to MatrixLineController, so any
            // other kind throws ClassCastException. Lines whose map has no controller for this
            // node are skipped. With no lines at all the change goes nowhere, because super is not
            // called on this path.
            for (AbstractLineController lblc: scrollGridParent.getLineControllers()) {
                MatrixLineController lc = (MatrixLineController) lblc;
                AbstractController ac = lc.getGridLayoutableNodesControllers().get(this);
                if (ac != null) {
                    ac.onSetAttributes(attributeTypes);
                }
            }
        } else {
            super.onSetAttributes(attributeTypes);
        }
    }
}
