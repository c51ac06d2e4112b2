package com.torberex.gma.client.model;

/**
 * The source of a value's display attributes: the decoration node of a single field, or the
 * ValueNode of a table or matrix line, which carries its own colour and reverse attributes.
 */
public interface IAttributeNode {

    /** AUI "color" attribute */
    AbstractNode.Color getAuiColor();

    /** AUI "isPassword" attribute */
    boolean isAuiIsPassword();

    /** AUI "reverse" attribute */
    boolean isAuiReverse();

    /** AUI "underline" attribute */
    boolean isAuiUnderline();
}
