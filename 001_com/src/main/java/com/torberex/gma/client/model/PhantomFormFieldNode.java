package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Node typed PHANTOM_FORM_FIELD: data the program keeps in the form without showing it. It has no controller.
 */
public final class PhantomFormFieldNode extends AbstractNode {
    private static final AttributeType[] mAttributeTypes = {
    };

    public PhantomFormFieldNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public PhantomFormFieldNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public NodeType getType() {
        return NodeType.PHANTOM_FORM_FIELD;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }
}
