package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Node typed PHANTOM_EDIT: data the program keeps in the form without showing it. It has no controller.
 */
public final class PhantomEditNode extends AbstractNode {
    private static final AttributeType[] mAttributeTypes = {
    };

    public PhantomEditNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public PhantomEditNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public NodeType getType() {
        return NodeType.PHANTOM_EDIT;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }
}
