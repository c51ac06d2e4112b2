package com.torberex.gma.vm;

import android.os.Bundle;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Gathers node additions, removals and attribute changes until clear() is called.
 */
public class DvmEvents
{
	public static class NodeData {
		public AbstractNode mNode;
		public Bundle mControllerState;

		public NodeData(AbstractNode node, Bundle controllerState)
		{
            Log.v("public NodeData(node='", node, "', controllerState='", controllerState, "')");
			mNode = node;
			mControllerState = controllerState;
		}
	}

	public ArrayList<NodeData> mAddedNodes = new ArrayList<>();

	public ArrayList<AbstractNode> mRemovedNodes = new ArrayList<>();

	/**
	 * Each node appears once. Iteration follows the order in which nodes first got an attribute
	 * change.
	 */
	public LinkedHashMap<AbstractNode, ArrayList<AbstractNode.AttributeType>> mSetAttributes = new LinkedHashMap<>();

	public void clear()
	{
        Log.v("public void clear()");

		mAddedNodes.clear();
		mRemovedNodes.clear();
		mSetAttributes.clear();
	}
}
