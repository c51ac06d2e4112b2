/*
 * Base for menu action nodes, adding two behaviours on top of AbstractNode. With QA enabled,
 * adding an action named qa_menu_ready or qa_dialog_ready starts a polling loop on a Handler. The
 * loop waits until the action and its enclosing IActionContainerNode are both active, then fires
 * the QA event through the DVM input handler. If the retries run out first, it records a QA error
 * and fires the container's qa_error action. isFloating decides whether the action appears as the
 * floating action button, from the window controller's switch, the node's default view and the
 * controller's ordered list of candidate action names.
 */
package com.torberex.gma.client.model;

import android.os.Handler;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractActionNode extends AbstractNode implements IMenuActionNode {

	//==============================================================================
	// CONSTRUCTOR
	//==============================================================================
    AbstractActionNode(Application app, int idRef, AbstractNode parent) {
        super(app, idRef, parent);

        Log.v("public AbstractActionNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    //==============================================================================
    // NODE EVENTS
    //==============================================================================
    @Override
    public void onAdded() {
    	Log.v("public void onAdded()");
    	
        // Manage the qa_menu_ready and qa_dialog_ready events
        if (this.getApplication().isQAEnabled()) {
	        final String actionName = this.getActionName();
	        if ( actionName.equals("qa_menu_ready") || actionName.equals("qa_dialog_ready")) {
	            // Use of a Handler to repost the runnable recursively.
	            final Handler handler = new Handler();
	
	            // Array so the runnable can decrement the remaining tries
	            final int[] triesCount = new int[] { 10 };
	            // The first attempt runs as soon as the looper reaches it. Each failure reposts
	            // this same Runnable after 500 ms while triesCount[0] is above zero. That gives at
	            // most 11 attempts, the first plus 10 retries, with the last about 5 seconds after
	            // the first.
	            handler.post(new Runnable() {
	            	public void run() {
	            		IActionContainerNode rootNode = getAncestor(IActionContainerNode.class);
	                    // The focused node is read only to explain a timeout in the error message;
	                    // it plays no part in deciding whether the action fires.
	                    final AbstractNode nodeWithFocus = getAncestor(UserInterfaceNode.class).getFocusedNode();
	
	                    // We can trigger the action only if it and its ActionContainer are both active
	                    if ( isActionActive() && rootNode.isActive() ) {
	                    	// The QA event is not fired on this Handler but posted to the
	                    	// application's DVM input handler, whose queue runs it.
	                    	getApplication().getDvmInputHandler().post(new Runnable() {

								@Override
								public void run() {
									new ActionEvent(AbstractActionNode.this).fireQA();
								}	                    		
	                    	});
	                    }
	                    else {
	                        // Post the runnable until we have a timeout
	                        if ( triesCount[0] != 0 ) {
	                            triesCount[0]--;
	                            handler.postDelayed(this, 500);
	                        }
	                        // Timeout reached, send error to server
	                        else {
	                            // After the last retry the message names every failing condition;
	                            // for example, an inactive container with the focus elsewhere adds
	                            // both the container note and the focus note.
	                            StringBuilder message = new StringBuilder()
	                                    .append("Cannot execute qa action '")
	                                    .append(actionName)
	                                    .append("'. ");
	                            if ( isActionActive() == false) {
	                                message.append(" (Action isn't active) ");
	                            }
	                            if ( rootNode.isActive() == false ) {
	                                message.append(" (Action container isn't active) ");
	                            }
	                            if ( nodeWithFocus != AbstractActionNode.this ) {
	                                message.append(" (Action node isn't the focused node) ");
	                            }
	
	                            getApplication().addQAError(message.toString());
	
	                            // qa_error is looked up in the same container; if it is missing
	                            // only a log line is written, while the error itself is still kept
	                            // through addQAError.
	                            IMenuActionNode errorActionNode = rootNode.getActionNode("qa_error");
	                            if (errorActionNode != null) {
	                                Log.e("[CLIENT][MODEL] EXECUTE QAERROR");
	                                new ActionEvent(errorActionNode).fire();
	                            } else {
	                                Log.e("[CLIENT][MODEL] Cannot find qa_error action node");
	                            }
	                        }
	                    }
	                }
	            });
	        }
        }
    }

    @Override
    public boolean isFloating() {
        // Each early return means not floating: no window or controller, floating buttons turned
        // off for the window, a SHOW_NEVER default view, or no candidate list from the controller.
        WindowNode windowNode = getAncestor(WindowNode.class);
        if (windowNode == null || windowNode.getController() == null)
            return false;

        if (windowNode.getController().isFloatingActionButtonEnabled() == false)
            return false;

        String defaultView = getAttribute(AttributeType.DEFAULT_VIEW);
        if (defaultView != null) {
            ViewType defaultViewType = ViewType.fromDvmName(defaultView);
            if (defaultViewType == ViewType.SHOW_NEVER) {
                return false;
            }
        }

        String actionName = getActionName();

        String[] floatingActionButtonActionList = windowNode.getController().getFloatingActionButtonActionList();
        if (floatingActionButtonActionList == null) {
            return false;
        }

        // Every action container of the user interface is gathered so isActionFloating can look
        // for earlier candidates in each of them.
        UserInterfaceNode userInterfaceNode = windowNode.getAncestor(UserInterfaceNode.class);
        ArrayList<IActionContainerNode> actionContainerNodes = userInterfaceNode.getActionContainerNodes();

        return isActionFloating(actionName, floatingActionButtonActionList, actionContainerNodes);
    }

    /**
     * Once isFloating gets here, the first listed name floats outright, and a later name floats
     * only if no earlier name resolves, in any container, to a node that itself floats. With the
     * list [save, add, edit], add floats only when no save node floats, and a name absent from the
     * list returns false. Calling isFloating on the earlier nodes repeats this check for them in
     * turn.
     */
    private boolean isActionFloating(String actionName, String[] floatingActionButtonActionList, ArrayList<IActionContainerNode> actionContainerNodes) {
        if ( floatingActionButtonActionList[0].equals(actionName) )
            return true;

        List<String> actions = Arrays.asList(floatingActionButtonActionList);
        int actionIndex = actions.indexOf(actionName);
        if (actionIndex == -1) {
            return false;
        }

        for ( int i = 0, len = actionIndex; i < len; i++ ) {
            String parentAction = floatingActionButtonActionList[i];
            for (IActionContainerNode acn : actionContainerNodes) {
                IMenuActionNode currentNode = acn.getActionNode(parentAction.toString());

                if (currentNode != null && currentNode.isFloating()) {
                    return false;
                }
            }
        }
        return true;
    }
}
