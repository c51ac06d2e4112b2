package com.torberex.gma.client.model;

/**
 * A node the user can trigger: an action, a button, a menu entry, a page, an image...; its action
 * goes to the runtime as an ActionEvent.
 */
public interface IActionNode extends INode {

    /** Whether the action can be triggered now. */
    boolean isActionActive();

    boolean hasActionName();

    /** The action's name, e.g. "accept". */
    String getActionName();

    /** The action's name qualified by the dialog or sub-dialog that defines it. */
    String getQualifiedActionName();

    boolean hasActionText();

    /** The text that stands for the action. */
    String getActionText();
}
