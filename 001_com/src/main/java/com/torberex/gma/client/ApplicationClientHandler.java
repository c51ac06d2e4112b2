/*
 * Adapts the extension client handler interface to this application, keyed by dialog action name.
 * postDialogAction resolves the name through the current window's action container and fires a new
 * ActionEvent for it. isDialogActionPending and cancelDialogAction search the application's user
 * event list for an ActionEvent with that name while holding the list's lock. The event list and
 * activity are read once in the constructor, so later replacements on the application are not
 * seen.
 */
package com.torberex.gma.client;

import com.torberex.gma.client.model.IActionContainerNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.AbstractUserEvent;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.IClientHandler;
import com.torberex.gma.extension.v1.OnApplicationStateChangedListener;

import java.util.ArrayList;

public class ApplicationClientHandler implements IClientHandler
{

    private final Application mApplication;
    private final ArrayList<AbstractUserEvent> mUserEvents;
    private final AbstractClientActivity mActivity;

    public ApplicationClientHandler(Application application)
    {
        Log.v("public ApplicationClientHandler(application='", application, "')");

        mApplication = application;
        mUserEvents = mApplication.getUserEvents();
        // If the application has no activity at this point, mActivity stays null for this
        // handler's whole life and the listener setter below does nothing.
        mActivity = mApplication.getActivity();
    }

    @Override
    public void postDialogAction(String actionName)
    {
        Log.v("public void postDialogAction(action='", actionName, "')");

        UserInterfaceNode uiNode = mApplication.getUserInterfaceNode();
        // Each lookup step may yield null. A missing UI, window, action container or action name
        // drops the request silently, and no event is fired.
        if (uiNode != null)
        {
            final WindowNode windowNode = uiNode.getCurrentWindowNode();
            if (windowNode != null)
            {
                IActionContainerNode actionContainerNode = windowNode.getCurrentActionContainerNode();
                if (actionContainerNode != null)
                {
                    IMenuActionNode node = actionContainerNode.getActionNode(actionName);
                    if (node != null)
                    {
                        ActionEvent actionEvent = new ActionEvent(node);
                        actionEvent.fire();
                    }
                }
            }
        }
    }

    @Override
    public boolean isDialogActionPending(String actionName)
    {
        // Locking the list object keeps the scan from running while other code holding the same
        // lock changes it. The first ActionEvent whose node's action name equals actionName
        // answers true.
        synchronized (mUserEvents)
        {
            for (AbstractUserEvent userEvent : mUserEvents)
            {
                if (userEvent instanceof ActionEvent)
                {
                    ActionEvent actionEvent = (ActionEvent) userEvent;
                    if (actionEvent.getNode().getActionName().equals(actionName))
                    {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    @Override
    public boolean cancelDialogAction(String actionName)
    {
        Log.v("public boolean cancelDialogAction(action='", actionName, "')");

        synchronized (mUserEvents)
        {
            ActionEvent dialogActionEvent = null;
            // Only the first matching event is chosen. With two pending actions of the same name,
            // one call removes the earlier one and isDialogActionPending still returns true.
            for (AbstractUserEvent userEvent : mUserEvents)
            {
                if (!(userEvent instanceof ActionEvent))
                {
                    continue;
                }

                ActionEvent actionEvent = (ActionEvent) userEvent;
                if (actionEvent.getNode().getActionName().equals(actionName))
                {
                    // Store UserEvent and break
                    dialogActionEvent = actionEvent;
                    break;
                }
            }

            // If we have found an action
            if (dialogActionEvent != null)
            {
                // The removal happens while the lock is still held, so no other code holding the
                // same lock can act on the event between the search and the removal.
                mUserEvents.remove(dialogActionEvent);
                return true;
            }

            return false;
        }
    }
    
	@Override
	public void setOnApplicationStateChangedListener(OnApplicationStateChangedListener onApplicationStateChanged) {
        Log.v("public void setOnApplicationStateChangedListener(onApplicationStateChanged='", onApplicationStateChanged, "')");

        if (mActivity != null) {
        	mActivity.setOnApplicationStateChangedListener(onApplicationStateChanged);
        }
	}

}
