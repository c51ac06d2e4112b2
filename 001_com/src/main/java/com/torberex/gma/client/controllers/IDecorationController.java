package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IAttributeNode;

/**
 * A field's widget controller, shown once for each value node (a form field, or each line of a
 * table or matrix). Attributes reach it with the node that carries them, instead of through
 * onSetAttribute(AttributeType).
 */
public interface IDecorationController {

    /** The attribute changed on that node: the field's decoration node or a line's value node. */
    void onSetAttribute(IAttributeNode attributeNode, AbstractNode.AttributeType attributeType);
}
