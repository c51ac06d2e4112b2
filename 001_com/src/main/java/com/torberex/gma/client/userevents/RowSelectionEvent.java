package com.torberex.gma.client.userevents;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;

public class RowSelectionEvent extends AbstractUserEvent {

	StringBuilder mEvent = new StringBuilder();

	/**
	 * AUI command
	 * 
	 * {RowSelectionEvent 0 {{idRef <idRef>}{selectionMode <mode>}{startIndex <index>}{endIndex <index>}}}
	 * 
	 * @param node Node the selection applies to
	 * @param mode Selection mode
	 * @param from Starting index
	 * @param to Ending index
	 */
	public RowSelectionEvent(INode node, AbstractNode.SelectionMode mode, int from, int to) {
		super(node);
		Log.v("public RowSelectionEvent(node='", node, "', mode='", mode, "', from='", from, "', to='", to, "')");

		// Every value is quoted and the indices are written as given, e.g. from=2, to=5 yields
		// {startIndex "2"}{endIndex "5"}.
		mEvent.append("{RowSelectionEvent 0 {{idRef \"");
		mEvent.append(node.getIdRef());
		mEvent.append("\"}{selectionMode \"");
		mEvent.append(mode.getDvmName());
		mEvent.append("\"}{startIndex \"");
		mEvent.append(from);
		mEvent.append("\"}{endIndex \"");
		mEvent.append(to);
		mEvent.append("\"}}}");
	}
	
	@Override
	public String toString() {
		return mEvent.toString();
	}
}
