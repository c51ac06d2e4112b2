package com.torberex.gma.client.model;

/**
 * A widget that can stretch with its container (Image, TextEdit, WebComponent).
 */
public interface IStretchableNode {

    /** AUI "stretch" attribute */
    AbstractNode.Stretch getAuiStretch();

    /** Returns whether or not the corresponding "stretch" AUI attribute exists */
    boolean hasAuiStretch();
}
