/*
 * Represents an image fonts node that declares no attributes of its own, so getAttributeTypes
 * returns an empty array and all attribute handling stays with the superclass.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class ImageFontsNode extends AbstractNode {

    private static final AttributeType[] mAttributeTypes = new AttributeType[] {};

    public ImageFontsNode(Application app, int id, AbstractNode parent) {
        super(app, id, parent);
        Log.v("public ImageFontsNode(app='", app, "', idRef='", id, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.IMAGE_FONTS;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }
}
