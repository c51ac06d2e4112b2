package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Node typed PHANTOM_COLUMN: data the program keeps in the form without showing it. It has no controller.
 */
public final class PhantomColumnNode extends AbstractNode {
    private static final AttributeType[] mAttributeTypes = {
    };

    public PhantomColumnNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public PhantomColumnNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public NodeType getType() {
        return NodeType.PHANTOM_COLUMN;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }
}
