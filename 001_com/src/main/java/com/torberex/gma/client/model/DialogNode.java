/*
 * Represents a dialog in the model tree: it stores ACTIVE, NAME and TAG with has-flags, and acts
 * as an action container for its menu and action children. onAdded picks the controller by looking
 * at the WindowNode ancestor. A navigator window gets a NavigatorDialogController, provided this
 * dialog is that window's only action container. Every other case gets an ActionBarMenuController.
 * getController returns null until onAdded has run, and the container lookups scan the children
 * again on each call.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractActionContainerController;
import com.torberex.gma.client.controllers.ActionBarMenuController;
import com.torberex.gma.client.controllers.NavigatorDialogController;
import com.torberex.gma.core.android.Log;

import java.util.Iterator;

public final class DialogNode extends AbstractNode implements IActionContainerNode {

    private static final AttributeType[]      mAttributeTypes = { AttributeType.ACTIVE, AttributeType.NAME, AttributeType.TAG };
    // Configuration attributes
    private boolean                           mAuiActive      = false;
    private String                            mAuiName        = "";
    private String                            mAuiTag         = "";
    // Controller
    private AbstractActionContainerController mActionContainerController;
    // Configuration attributes validity
    private boolean                           mHasAuiActive   = false;
    private boolean                           mHasAuiName     = false;
    private boolean                           mHasAuiTag      = false;

    public DialogNode(Application application, int idRef, AbstractNode parent) {
        super(application, idRef, parent);
        Log.v("public DialogNode(app='", application, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.DIALOG;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        switch (attr) {
            case ACTIVE:
                return mHasAuiActive;
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            default:
                return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr) {
        switch (attr) {
            case ACTIVE:
                // Booleans are exchanged as "0"/"1" strings, so any nonzero number stored by
                // setAttribute reads back as "1"; for example "5" comes back as "1".
                return mAuiActive ? "1" : "0";
            case NAME:
                return mAuiName;
            case TAG:
                return mAuiTag;
            default:
                return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(AttributeType attr, String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            case ACTIVE:
                // Integer.parseInt throws NumberFormatException on text such as "true" or ""; "0"
                // gives false and any other integer, including "-1", gives true.
                mAuiActive = Integer.parseInt(value) != 0;
                mHasAuiActive = true;
                break;
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
            default:
                break;
        }
        super.setAttribute(attr, value);
    }

    public final boolean isAuiActive() {
        return mAuiActive;
    }

    public final String getAuiName() {
        return mAuiName;
    }

    public final String getAuiTag() {
        return mAuiTag;
    }

    public final boolean hasAuiActive() {
        return mHasAuiActive;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

    @Override
    public final void onAdded() {
        Log.v("public void onAdded()");
        // Determine the type of the controller for this container
        boolean isNavigatorController = false;
        // When no WindowNode is returned, or the window is of another type, the dialog falls
        // through to the action bar controller.
        WindowNode w = getAncestor(WindowNode.class);
        if (w != null && w.getAuiWindowType() == WindowType.NAVIGATOR) {
            isNavigatorController = true;
            // A navigator window accepts only this dialog as its single action container
            Iterator<IActionContainerNode> actionContainers = w.getChildren(IActionContainerNode.class).iterator();
            // Child order matters: if another action container comes before this dialog, the check
            // fails even when this dialog is also among the children.
            if (actionContainers.next() != this || actionContainers.hasNext()) {
                w.getApplication().throwUnsupportedOperationException("Sub-dialogs are not allowed in navigator windows");
                // If throwUnsupportedOperationException returns, the method exits here without
                // building a controller, so mActionContainerController keeps its previous value.
                return;
            }
        }
        if (isNavigatorController) {
            mActionContainerController = new NavigatorDialogController(this);
        } else {
            mActionContainerController = new ActionBarMenuController(this);
        }
    }

    // Methods for IActionContainerNode

    @Override
    public final AbstractActionContainerController getController() {
        return mActionContainerController;
    }

    @Override
    public IMenuActionNode getActionNode(String qualifiedActionName) {
        // Scans the children in order; the first whose qualified name equals the argument is
        // returned, and null means there is no match.
        for (IMenuActionNode menu : getChildren(IMenuActionNode.class)) {
            if (menu.getQualifiedActionName().equals(qualifiedActionName)) { return menu; }
        }
        return null;
    }

    @Override
    public boolean containsActionWithImage() {
        Log.v("public boolean containsActionWithImage()");
        // Only children of type ActionNode are checked, and the method returns true at the first
        // one that has an image.
        for (ActionNode a : getChildren(ActionNode.class)) {
            if (a.hasAuiImage()) { return true; }
        }
        return false;
    }

    @Override
    public boolean isActive() {
        return mAuiActive;
    }

}
