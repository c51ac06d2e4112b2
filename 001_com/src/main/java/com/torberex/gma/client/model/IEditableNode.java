package com.torberex.gma.client.model;

/**
 * A field the user types text into (Edit, ButtonEdit, XEdit).
 */
public interface IEditableNode extends INode {

    /** AUI "maxLength" attribute: how many characters the field takes */
    int getAuiMaxLength();

    /** Returns whether or not the corresponding "maxLength" AUI attribute exists */
    boolean hasAuiMaxLength();
}
