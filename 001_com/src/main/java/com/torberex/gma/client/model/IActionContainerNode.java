package com.torberex.gma.client.model;

/**
 * A node whose children are actions: a dialog, a menu, a toolbar, a table or a scroll grid.
 */
public interface IActionContainerNode extends INode {

    /** The action of that qualified name, or null. */
    IMenuActionNode getActionNode(String qualifiedActionName);

    /** Whether some of its actions show an image. */
    boolean containsActionWithImage();

    /** Whether the container is the one the user interacts with now. */
    boolean isActive();

    /** AUI "name" attribute */
    String getAuiName();

    /** Returns whether or not the corresponding "name" AUI attribute exists */
    boolean hasAuiName();
}
