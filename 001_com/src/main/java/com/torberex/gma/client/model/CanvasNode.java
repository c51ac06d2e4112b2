package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Node typed CANVAS: a drawing area. The client does not draw canvases: adding one reports the
 * feature as unsupported.
 */
public final class CanvasNode extends AbstractNode {
    private static final AttributeType[] mAttributeTypes = {
    };

    public CanvasNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public CanvasNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public NodeType getType() {
        return NodeType.CANVAS;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public void onAdded() {
        Log.v("public void onAdded()");
        getApplication().throwUnsupportedOperationException("Canvas");
    }
}
