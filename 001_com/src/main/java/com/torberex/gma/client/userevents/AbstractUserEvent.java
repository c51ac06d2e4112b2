/*
 * Base for user events that a node sends to its application. Each event holds its target node, an
 * optional source node and two flags, which are set through chained calls that return the same
 * object. Calling fire or fireQA hands the event to the node's application through sendUserEvent
 * or sendUserQAEvent, so the chained setters must run before firing. Equality compares toString
 * output, so two events are equal when their built strings match.
 */
package com.torberex.gma.client.userevents;

import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;

public abstract class AbstractUserEvent {

	private INode mNode;
	private INode mFromNode;
	private boolean mNoSibling = false;
	private boolean mLowPriority = false;
	
	public AbstractUserEvent(INode node) {
		Log.v("public AbstractUserEvent(node='", node, "')");
		mNode = node;
	}
	
	public INode getNode() {
		return mNode;
	}
	
	public INode getFromNode() {
		return mFromNode;
	}
	
	public boolean isNoSibling() {
		return mNoSibling;
	}
	
	public boolean isLowPriority() {
		return mLowPriority;
	}
	
	/**
	 * Records the node the event came from. ActionEvent uses it to skip flushing that node's
	 * pending value.
	 */
	public AbstractUserEvent from(INode fromNode) {
		Log.v("public INode from(fromNode='", fromNode, "')");
		mFromNode = fromNode;
		return this;
	}
	
	public AbstractUserEvent noSibling() {
		Log.v("public AbstractUserEvent noSibling()");
		mNoSibling = true;
		return this;
	}
	
	public AbstractUserEvent lowPriority() {
		Log.v("public AbstractUserEvent lowPriority()");
		mLowPriority = true;
		return this;
	}
	
	public void fire() {
		Log.v("public void fire()");
		mNode.getApplication().sendUserEvent(this);
	}
	
	public void fireQA() {
		Log.v("public void fireQA()");
		mNode.getApplication().sendUserQAEvent(this);
	}
	
	
	@Override
	public boolean equals(Object object) {
		Log.v("public boolean equals(object='", object, "')");
		return this.toString().equals(object.toString());
	}
}
