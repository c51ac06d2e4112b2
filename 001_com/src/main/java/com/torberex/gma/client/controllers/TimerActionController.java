/*
 * Controller for an idle-action node that adds nothing to its base class except logging the node
 * when it is constructed.
 */
package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.IdleActionNode;
import com.torberex.gma.core.android.Log;

public class TimerActionController extends AbstractIdleActionController {
	public TimerActionController(final IdleActionNode idleActionNode) {
		super(idleActionNode);
		Log.v("public TimerActionController(idleActionNode='", idleActionNode, "')");
	}
}
