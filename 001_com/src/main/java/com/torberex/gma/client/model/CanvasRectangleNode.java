package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Node typed CANVAS_RECTANGLE: a shape of a canvas drawing. The client draws no canvas (see CanvasNode).
 */
public final class CanvasRectangleNode extends AbstractNode {
    private static final AttributeType[] mAttributeTypes = {
    };

    public CanvasRectangleNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public CanvasRectangleNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public NodeType getType() {
        return NodeType.CANVAS_RECTANGLE;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }
}
