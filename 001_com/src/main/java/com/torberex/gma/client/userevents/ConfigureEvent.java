package com.torberex.gma.client.userevents;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigureEvent extends AbstractUserEvent {

	private final HashMap<AbstractNode.AttributeType, String> mAttributes = new HashMap<AbstractNode.AttributeType, String>();
	StringBuilder mEvent = new StringBuilder();
	/**
	 * Stays true until add is called at least once.
	 */
	boolean mIsEmpty = true;

	public ConfigureEvent(INode node) {
		super(node);
		Log.v("public ConfigureEvent(node='", node, "')");
		
		// Construct ConfigureEvent string
		// {ConfigureEvent 0 {{idRef "3"}{title "Application title"}}}
		mEvent.append("{ConfigureEvent 0 {{idRef \"");
		mEvent.append(node.getIdRef());
		mEvent.append("\"}");
	}
	
	/**
	 * Each call appends one {name "value"} pair. Adding the same attribute twice keeps the last
	 * value in the map but writes both pairs into the string.
	 */
	public ConfigureEvent add(AbstractNode.AttributeType attribute, String value) {
		Log.v("public ConfigureEvent add(attribute='", attribute, "', value='", value, "')");
		mAttributes.put(attribute, value);
		mEvent.append('{');
		mEvent.append(attribute.getDvmName());
		mEvent.append(" \"");
		mEvent.append(StringHelper.escape(value));
		mEvent.append("\"}");
		mIsEmpty = false;
		return this;
	}
	
	public boolean isEmpty() {
		return mIsEmpty;
	}

	@Override
	public String toString() {
		return mEvent.toString();
	}

	public void fire() {
		Log.v("public void fire()");
		fireUniq();
	}
	
	public HashMap<AbstractNode.AttributeType, String> getAttributes() {
		return mAttributes;
	}

	public void fireUniq() {
		Log.v("public void fireUniq()");

		// Closes the attribute list and the event, so add must not be called after firing.
		mEvent.append("}}");

		// Pending configure events on the same node whose attributes
		// are all overridden by this one are dropped
		
		ArrayList<AbstractUserEvent> userEvents = getNode().getApplication().getUserEvents();
		ArrayList<AbstractUserEvent> toDelete = new ArrayList<AbstractUserEvent>();
		// A queued configure event on the same node is dropped when this one's attributes include
		// all of its attributes. For example, a queued {title} is dropped by a new {title, size},
		// but a queued {title, size} is kept when the new event has {title}.
		for (AbstractUserEvent er:userEvents) {
			// configure events
			if (er.getNode()==getNode() && er instanceof ConfigureEvent) {
				// similar attributes
				if (getAttributes().keySet().containsAll(((ConfigureEvent)er).getAttributes().keySet())) {
					toDelete.add(er);
				}
			} 
		}
		// delete useless configureEvents
		for (AbstractUserEvent del:toDelete) {
			userEvents.remove(del);
		}
		super.fire();
	}
}
