package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.NodesManager;
import com.torberex.gma.client.controllers.AbstractController;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the AUI tree that the runtime sends, as the rest of the client sees it: its place in
 * the tree, its attributes and styles, and the controller that shows it.
 */
public interface INode {

    /** The node's AUI id. */
    int getIdRef();

    Application getApplication();

    NodesManager getNodesManager();

    AbstractNode getParent();

    /** The nearest ancestor of that type, or null. */
    <T> T getAncestor(Class<T> ancestorClass);

    /** The children whose controller is of that type. */
    <C> Iterable<AbstractNode> getChildrenWithControllerType(Class<C> type);

    /** The descendants whose controller is of that type. */
    <C> List<AbstractNode> getDescendantsWithControllerType(Class<C> type);

    /** The node's position among its parent's children. */
    int getIndex();

    /** The node's position among its parent's children of its own type. */
    int getSameTypeIndex();

    ArrayList<AbstractNode> getChildren();

    /** The children of that type, in their order. */
    <T> List<T> getChildren(Class<T> type);

    ArrayList<AbstractNode> getDescendants();

    <T> List<T> getDescendants(Class<T> type);

    <T> T getFirstChild(Class<T> klass);

    <T> T getLastChild(Class<T> klass);

    /** The value of the style attribute that applies to the node, or null. */
    String getStyleAttributeString(String attrAuiName);

    /** As getStyleAttributeString(String), but null for nodes under an ancestor of that type. */
    String getStyleAttributeString(String attrAuiName, Class<?> deactivateFor);

    String getStyleAttributeString(String attrAuiName, String fallback);

    int getStyleAttributeInt(String attrAuiName, int fallback);

    boolean getStyleAttributeBool(String attrAuiName, boolean fallback);

    String getAttribute(AbstractNode.AttributeType type);

    boolean hasAttribute(AbstractNode.AttributeType attributeType);

    /** Sends every attribute of the node to its controller again. */
    void resetAttributes();

    boolean isFocused();

    AbstractController getController();
}
