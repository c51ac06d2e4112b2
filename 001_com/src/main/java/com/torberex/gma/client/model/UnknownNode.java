/*
 * A fallback node that reports NodeType.UNKNOWN and declares no attributes of its own, so all
 * attribute handling stays with AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public class UnknownNode extends AbstractNode {
    /**
     * getAttributeTypes returns this empty array, so no attribute types are listed for this node.
     */
    private static final AttributeType[] mAttributeTypes = {
    };

    public UnknownNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public UnknownNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public NodeType getType() {
        return NodeType.UNKNOWN;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }
}
