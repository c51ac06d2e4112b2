/*
 * When a container node's ACTIVE attribute is set, this controller collects the ids of descendant
 * timer nodes that have controllers and broadcasts them in one local intent. The intent schedules
 * them if the container is now active and cancels them otherwise. While the container is active,
 * it also fires a low-priority event for each "cordovacallback" descendant action whenever the
 * Cordova manager has pending data.
 */
package com.torberex.gma.client.controllers;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionContainerNode;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.model.IdleActionNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;

public abstract class AbstractActionContainerController extends AbstractController {

	private final IActionContainerNode mActionContainerNode;

	public AbstractActionContainerController(IActionContainerNode actionContainerNode) {
		super(actionContainerNode);
		Log.v("public AbstractActionContainerController(actionContainerNode='", actionContainerNode, "')");
		mActionContainerNode = actionContainerNode;
	}

	@Override
	public void onSetAttribute(AbstractNode.AttributeType type) {
		Log.v("public void onSetAttribute(attributeType='", type, "')");
		switch (type) {
		case ACTIVE:
			ArrayList<Integer> idRefs = new ArrayList<>();
			Intent timerIntent = null;
			//check all timers
			for (IdleActionNode timer : mActionContainerNode.getDescendants(IdleActionNode.class)){
				if (timer.isAuiTimer()) {
					if (timer.getController() != null) {
						idRefs.add(timer.getIdRef());
						// The choice depends only on the container's state, so every qualifying
						// timer yields the same action, and all ids travel in one broadcast.
						if (mActionContainerNode.isActive())
							timerIntent = new Intent("BACKGROUND_TIMER_SERVICE_SCHEDULE_LIST");
						else
							timerIntent = new Intent("BACKGROUND_TIMER_SERVICE_CANCEL_LIST");
					}
				}
			}
			// This stays null when no timer with a controller was found, so no empty list is ever
			// broadcast.
			if (timerIntent != null) {
				timerIntent.putIntegerArrayListExtra("idRefs", idRefs);
				LocalBroadcastManager.getInstance(getApplication().getActivity()).sendBroadcast(timerIntent);
			}
			if (mActionContainerNode.isActive()) {
				for (IActionNode actionNode : mActionContainerNode.getDescendants(IActionNode.class)) {
					if (actionNode.getActionName().equals("cordovacallback")
							&& getApplication().getCordovaManager().hasPendingData()) {
						// Cordova callback data is pending, fire the action so that it gets read
						new ActionEvent(actionNode).noSibling().lowPriority().fire();
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
