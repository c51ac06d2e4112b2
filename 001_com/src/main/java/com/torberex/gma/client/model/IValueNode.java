package com.torberex.gma.client.model;

/**
 * The node that holds a field's current value: a ValueNode under a ValueList (tables, matrices),
 * or the FormField itself.
 */
public interface IValueNode extends INode {

    /** AUI "value" attribute */
    String getAuiValue();

    /** Returns whether or not the corresponding "value" AUI attribute exists */
    boolean hasAuiValue();

    /** AUI "name" attribute */
    String getAuiName();

    /** Returns whether or not the corresponding "name" AUI attribute exists */
    boolean hasAuiName();
}
