/*
 * Holds an image font node with "name" and "href" attributes, each stored as a string with a
 * presence flag, written through setAttribute and read back unchanged through getAttribute.
 * onAdded builds an ImageFontController for the node, which getController then returns.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.ImageFontController;
import com.torberex.gma.core.android.Log;

public final class ImageFontNode extends AbstractNode {

    private static final AttributeType[] mAttributeTypes = new AttributeType[] {
            AttributeType.NAME, AttributeType.HREF };

    /**
     * Empty strings stand for unset values; hasAuiName and hasAuiHref tell them apart from an
     * explicitly sent empty string.
     */
    private String mAuiName = "";
    private String mAuiHref = "";

    private boolean mHasAuiName = false;
    private boolean mHasAuiHref = false;

    /**
     * Stays null until onAdded has run.
     */
    private ImageFontController mImageFontController;

    public ImageFontNode(Application app, int id, AbstractNode parent) {
        super(app, id, parent);
        Log.v("public ImageFontNode(app='", app, "', idRef='", id, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.IMAGE_FONT;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        switch (attr) {
            case NAME:
                return mHasAuiName;
            case HREF:
                return mHasAuiHref;
            default:
                return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr) {
        switch (attr) {
            case NAME:
                return mAuiName;
            case HREF:
                return mAuiHref;
            default:
                return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(AttributeType attr, String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        // Name and href are stored as given, with no parsing step; other attribute types skip the
        // local fields and only reach the superclass call below.
        switch (attr) {
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case HREF:
                mAuiHref = value;
                mHasAuiHref = true;
                break;
        }
        // Runs for every type, including name and href, after local storage.
        super.setAttribute(attr, value);
    }

    /**
     * AUI "name" attribute
     */
    public final String getAuiName() {
        return mAuiName;
    }

    /**
     * AUI "href" attribute
     */
    public final String getAuiHref() {
        return mAuiHref;
    }

    /**
     * Returns whether or not the corresponding "name" AUI attribute exists
     */
    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    /**
     * Returns whether or not the corresponding "href" AUI attribute exists
     */
    public final boolean hasAuiHref() {
        return mHasAuiHref;
    }

    @Override
    public final void onAdded() {
        Log.v("public void onAdded()");
        // Each call creates a new controller, replacing any earlier one.
        mImageFontController = new ImageFontController(this);
    }

    @Override
    public final ImageFontController getController() {
        return mImageFontController;
    }
}
