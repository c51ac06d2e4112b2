/*
 * Triggers a named action on an action node, serialized as an ActionEvent string that holds the
 * node's idRef. The fire override does one of two things. For an interrupt, it signals the
 * activity's DVM connection directly. For an ordinary action, it first makes the owning window
 * current and flushes the focused field's pending value, then queues this event.
 */
package com.torberex.gma.client.userevents;

import com.torberex.gma.client.controllers.AbstractFocusableController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.model.IBackgroundActionNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.core.android.Log;

public class ActionEvent extends AbstractUserEvent {
	
	StringBuilder mEvent = new StringBuilder();
	
	public ActionEvent(IActionNode node) {
		super(node);
		Log.v("public ActionEvent(node='", node, "')");
		
		// Construct ActionEvent string
		// {ActionEvent 0 {{idRef "3"}}}
		mEvent.append("{ActionEvent 0 {{idRef \"");
		mEvent.append(node.getIdRef());
		mEvent.append("\"}}}");
	}
	


	@Override
	public IActionNode getNode() {
		return (IActionNode) super.getNode();
	}

	@Override
	public String toString() {
		return mEvent.toString();
	}
	

	
	@Override
	public void fire() {
		Log.v("public void fire()");
		
		IActionNode node = getNode();
		// An interrupt skips the active-action check, but it still needs an application with a
		// user interface node before it reaches the connection.
		boolean interrupt = node.getActionName().equals("interrupt");
		
		if (!node.isActionActive() && !interrupt) return;
		if (node.getApplication() == null || node.getApplication().getUserInterfaceNode() == null) return;
		
		if (interrupt) {
			node.getApplication().getActivity().getDvmConnection().interrupt();
			return;
		}

		UserInterfaceNode userInterfaceNode = node.getApplication().getUserInterfaceNode();
		
		// Only user actions switch windows. Background actions leave the current window unchanged.
		if (isUserActionEvent()) {
			WindowNode nodeWindow = node.getAncestor(WindowNode.class);
			WindowNode currentWindow = userInterfaceNode.getCurrentWindowNode();

			// Actions with no enclosing window, or inside a navigator window, are left alone.
			// Otherwise a ConfigureEvent setting the current window to the owner's idRef is fired
			// first, so it is queued ahead of this action.
			if ((nodeWindow != null && nodeWindow.getAuiWindowType() != AbstractNode.WindowType.NAVIGATOR) && nodeWindow != currentWindow) {
				// Make the window that owns the action the current window
				ConfigureEvent event = new ConfigureEvent(userInterfaceNode);
				event.add(AbstractNode.AttributeType.CURRENT_WINDOW, Integer.toString(nodeWindow.getIdRef()));
				event.fire();
			}
		}

		AbstractNode focusedNode = userInterfaceNode.getFocusedNode();
		// The focused field's edited value and cursors are sent before the action. This is skipped
		// when the focused node is the one this event was marked as coming from through from.
		if (focusedNode != null && (getFromNode() == null || focusedNode != getFromNode()) && focusedNode.getController() instanceof AbstractFocusableController) {
			((AbstractFocusableController) focusedNode.getController()).sendValueAndCursorsIfModified();
		}

		super.fire();
	}
	
	private boolean isUserActionEvent() {
		// A user action is one whose node is not a background action node and whose name matches,
		// ignoring case, none of IBackgroundActionNode.IDENTIFIERS.
		boolean isActionEventNode = !(getNode() instanceof IBackgroundActionNode);
		if (isActionEventNode) {
			for (String identifier : IBackgroundActionNode.IDENTIFIERS) {
				if (getNode().getActionName().equalsIgnoreCase(identifier)) {
					isActionEventNode = false;
					break;
				}
			}
		}
		return isActionEventNode ;
	}
}
