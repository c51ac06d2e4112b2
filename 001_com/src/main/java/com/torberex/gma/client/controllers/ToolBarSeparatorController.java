/*
 * Controller for a toolbar separator node; it adds no behaviour beyond its base controller and
 * only logs the node when constructed.
 */
package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.ToolBarSeparatorNode;
import com.torberex.gma.core.android.Log;

public class ToolBarSeparatorController extends AbstractController {

	public ToolBarSeparatorController(final ToolBarSeparatorNode toolBarSeparatorNodeNode) {
		super(toolBarSeparatorNodeNode);
		Log.v("public ToolBarSeparatorController(toolBarSeparatorNode='", toolBarSeparatorNodeNode, "')");
	}

}
