package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Node typed CANVAS_LINE: a shape of a canvas drawing. The client draws no canvas (see CanvasNode).
 */
public final class CanvasLineNode extends AbstractNode {
    private static final AttributeType[] mAttributeTypes = {
    };

    public CanvasLineNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public CanvasLineNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public NodeType getType() {
        return NodeType.CANVAS_LINE;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }
}
