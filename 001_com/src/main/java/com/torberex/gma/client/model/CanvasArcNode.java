package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Node typed CANVAS_ARC: a shape of a canvas drawing. The client draws no canvas (see CanvasNode).
 */
public final class CanvasArcNode extends AbstractNode {
    private static final AttributeType[] mAttributeTypes = {
    };

    public CanvasArcNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public CanvasArcNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public NodeType getType() {
        return NodeType.CANVAS_ARC;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }
}
