package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Node typed CANVAS_POLYGON: a shape of a canvas drawing. The client draws no canvas (see CanvasNode).
 */
public final class CanvasPolygonNode extends AbstractNode {
    private static final AttributeType[] mAttributeTypes = {
    };

    public CanvasPolygonNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public CanvasPolygonNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public NodeType getType() {
        return NodeType.CANVAS_POLYGON;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }
}
