/*
 * Keeps the client-side tree of nodes built from parsed content, indexed by id reference, and
 * records every change made while parsing into a DvmEvents batch. As the parser's handler,
 * addNode, removeNode and setNodeAttribute change the tree at once but only queue the follow-up
 * work. handleDvmEvents later replays the queue in a fixed order: removals, additions, attribute
 * updates, controller state restore, then children-change alerts. It clears the queue afterwards.
 * The root is the connection node added without a parent, and its first child is taken as the user
 * interface node.
 */
package com.torberex.gma.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.NodeType;
import com.torberex.gma.client.model.ConnectionNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.DvmEvents;
import com.torberex.gma.vm.DvmEvents.NodeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NodesManager implements Parser.Handler{
	/**
	 * Bundle key under which onSaveInstanceState stores the tree and onRestoreInstanceState looks
	 * for it.
	 */
	private static final String AUI_TREE = "auiTree";

	/**
	 * Pending batch of added, removed and changed nodes since the last handleDvmEvents; cleared
	 * after each replay and by cleanup.
	 */
	private DvmEvents mDvmEvents;

	private final Application mApplication;

	private final Parser mParser;
	
	/**
	 * Set only when a CONNECTION node is added with a null parent; reset to null by cleanup.
	 */
	private ConnectionNode mRootNode = null;

	public NodesManager(Application application) {
        Log.v("public NodesManager(application='", application, "')");

		mDvmEvents = new DvmEvents();
		mParser = new Parser(this);
		mApplication = application;
	};

	public Parser.ParseResult parse(String res) {
        Log.v("public parse(content='", res, "')");

		return mParser.parse(res);
	}

	public Parser getParser() {
		return mParser;
	}

	/**
	 * Returns the registry field itself, so changes made through it affect lookups by getNode.
	 */
	public SparseArray<AbstractNode> getNodes() {
		return mNodes;
	}

	@Override
	public final AbstractNode getNode(int idRef) {
		return mNodes.get(idRef);
	}

	public final ConnectionNode getRootNode() {
		return mRootNode;
	}

	public final UserInterfaceNode getUserInterfaceNode() {
		if(mRootNode != null){
			// Casts the root's first child, so a root whose child 0 is some other node type throws
			// ClassCastException here.
			return (UserInterfaceNode) mRootNode.getChild(0);
		} else {
			return null;
		}
		
	}

	public final void registerNode(AbstractNode node) {
		Log.v("public void registerNode(node='", node, "')");

        // Keyed by id reference; registering a second node with the same id replaces the first in
        // the map.
        mNodes.put(node.getIdRef(), node);
	}

	public final void unregisterNode(AbstractNode node) {
		Log.v("public void unregisterNode(node='", node, "')");

        mNodes.delete(node.getIdRef());
		// Besides dropping the id mapping, asks the styles manager to delete whatever it holds for
		// this node.
		mApplication.getStylesManager().delete(node);
	}

	/**
	 * The parent decides placement; the optional state bundle travels with the queued node so
	 * handleDvmEvents can later restore its controller.
	 */
	public AbstractNode addNode(AbstractNode parent, NodeType type,
			int ref, Bundle state) {
        Log.v("public AbstractNode addNode(parent='", parent, "', type='", type, "', idRef='", ref, "', state='", state, "')");

		AbstractNode node;
		if(parent != null){
			node = AbstractNode.createNode(type, mApplication, ref, parent);
		} else{
			// With no parent, only a CONNECTION node becomes the new root; any other type is
			// created under the current root, which may still be null.
			if(type == AbstractNode.NodeType.CONNECTION){
				node = AbstractNode.createNode(type, mApplication, ref, null);
				this.mRootNode = (ConnectionNode)node;
			} else {
				node = AbstractNode.createNode(type, mApplication, ref, mRootNode);
			}
			
		}

		// A null result from createNode is returned without queueing anything.
		if (node != null)
			mDvmEvents.mAddedNodes.add(new DvmEvents.NodeData(node, state));

		return node;
	}

	@Override
	public final AbstractNode addNode(AbstractNode parent, NodeType type,
			int ref) {
        Log.v("public AbstractNode addNode(parent='", parent, "', type='", type, "', idRef='", ref, "')");

        // No controller state, so handleDvmEvents restores nothing for this node.
        return addNode(parent, type, ref, null);
	}

	@Override
	public final void removeNode(AbstractNode node) {
		Log.v("public void removeNode(node='", node, "')");

        // Detaches at once but defers the removal callbacks; the parent is remembered so listeners
        // on it or its ancestors can be alerted.
        if(node != null) {
			final AbstractNode parent = node.getParent();
			if (parent != null) {
				parent.removeChild(node);
				mRemovedNodesParents.add(parent);
			}
			mDvmEvents.mRemovedNodes.add(node);
		}else{
			Log.e("[CLIENT] Tried to remove a null node");
		}

	}

	@Override
	public final void setNodeAttribute(AbstractNode node,
			AttributeType attribute, String value) {
		Log.v("public void setNodeAttribute(node='", node, "', attribute='", attribute, "', value='", value, "')");

		// A null node is ignored without a log. Setting the same attribute twice in a batch
		// appends it twice to that node's list.
		if(node != null) {
			node.setAttribute(attribute, value);
			ArrayList<AttributeType> list = mDvmEvents.mSetAttributes.get(node);

			if (list != null)
				list.add(attribute);
			else {
				list = new ArrayList<AttributeType>();
				list.add(attribute);
				mDvmEvents.mSetAttributes.put(node, list);
			}
		}
	}

	public DvmEvents getDvmEvents() {
		return mDvmEvents;
	}
	
	public final void onSaveInstanceState(Bundle outState) {
        Log.v("public void onSaveInstanceState(state='", outState, "')");

        if(mRootNode != null) {
			Log.d(this + " Saving AUI tree:"+mRootNode);
			final Bundle state = new Bundle();
			
			mRootNode.onSaveInstanceState(state);
			outState.putBundle(AUI_TREE, state);
		}
	}
	
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v("public void onRestoreInstanceState(state='", savedInstanceState, "')");

        // Expects a non-null bundle. The fresh root is built through addNode with a fixed id,
        // which also queues it as added before the saved state is applied.
        final Bundle state = savedInstanceState.getBundle(AUI_TREE);
		if (state != null) {
			addNode(null, AbstractNode.NodeType.CONNECTION, -1000000);
			mRootNode.onRestoreInstanceState(state);
			Log.d(this + " AUI tree restored: "+mRootNode);
		}
	}

	private void handleNoDvmEvents(){
        Log.v("private void handleNoDvmEvents()");

        // Tells every registered node that no VM response arrived.
        for(int i = 0, size = mNodes.size(); i < size; ++i) {
			final AbstractNode node = mNodes.valueAt(i);
			node.onNoVMRespond();
		}
	}
	
	public final void handleDvmEvents() {
		Log.v("public void handleDvmEvents()");

		if (mDvmEvents == null) {
			handleNoDvmEvents();
			return;
		}

		try {
			onRemoved();
			onAdded();
			onSetAttributes();

			// A non-empty saved bundle goes to the parent's controller when the parent is a value
			// container, otherwise to the node's own; null or empty bundles are skipped.
			for (DvmEvents.NodeData data : mDvmEvents.mAddedNodes) {
				if (data.mControllerState != null
						&& !data.mControllerState.isEmpty()) {

					AbstractController controller = null;

					if (data.mNode.getParent() instanceof IValueContainerNode)
						controller = data.mNode.getParent().getController();
					else
						controller = data.mNode.getController();

					if (controller != null)
						controller.onRestoreInstanceState(data.mControllerState);
				}
			}


			if (!mNodesListeningForChildrenChanges.isEmpty()) {

					// Each listener is alerted when any of its descendants was added, removed or
					// had attributes set, or when it or a descendant lost a child in this batch.
					Iterator<AbstractNode> it = mNodesListeningForChildrenChanges.iterator();
					while (it.hasNext()) {
						final AbstractNode node = it.next();
						final ArrayList<AbstractNode> children = node.getChildrenRecursively();
						
						boolean alert = false;
						alert |= !Collections.disjoint(mDvmEvents.mAddedNodes, children);
						alert |= !Collections.disjoint(mDvmEvents.mRemovedNodes, children);
						alert |= mRemovedNodesParents.contains(node) || !Collections.disjoint(mRemovedNodesParents, children);
						alert |= !Collections.disjoint(mDvmEvents.mSetAttributes.keySet(), children);
						
						if (!alert) {
							// Fallback check: walk up from each added node's parent; reaching the
							// listener means something was added somewhere beneath it.
							for(NodeData data: mDvmEvents.mAddedNodes) {
								AbstractNode curr = data.mNode.getParent();
								while (curr != null) {
									if (curr == node) {
										alert = true;
										break;
									}
									curr = curr.getParent();
								}
								if (alert)
									break;
							}
						}
						
						if (alert) {
							// The callback runs later on the DVM input handler's thread and is
							// looked up again at run time, so a callback cleared meanwhile is
							// skipped.
							mApplication.getDvmInputHandler().post(new Runnable() {
								
								@Override
								public void run() {
									if(node.getOnChildrenChangedCallback() != null){
										node.getOnChildrenChangedCallback().onChanged();
									}
								}
							});
						}
					}
			}

			// Clearing only after all steps means each batch is replayed once; the catch below
			// clears it too.
			mDvmEvents.clear();
			mRemovedNodesParents.clear();
		} catch (UnsupportedOperationException uoe) {
			mDvmEvents.clear();
			mRemovedNodesParents.clear();

			final AbstractClientActivity activity = mApplication.getActivity();
			activity.getDvmConnection().close();

			Log.e("[CLIENT] Unsupported feature: '", uoe.getMessage(),
					"'. Stopping", uoe);

			final String errorMsgFormat = activity.getResources().getString(
					com.torberex.gma.core.R.string.unsupported_feature_detected);
			final Intent intent = new Intent(activity,
					MessagePopupActivity.class);
			intent.putExtra("TITLE", activity.getString(R.string.error));
			intent.putExtra("MESSAGE",
					String.format(errorMsgFormat, uoe.getMessage()));
			activity.startActivity(intent);

			Message msg = Message.obtain(mApplication.getDvmInputHandler(),
					DvmChunk.Type.CLOSE.getByte());
			mApplication.getDvmInputHandler().sendMessage(msg);
		}
	}
	
	private void onRemoved() {
        Log.v("private void onRemoved()");

        for (AbstractNode node : mDvmEvents.mRemovedNodes) {
			node.onRecursiveRemoved();
		}
	}

	private void onAdded() {
        Log.v("private void onAdded()");

        for (DvmEvents.NodeData data : mDvmEvents.mAddedNodes) {
			// Style mapping is updated before onAdded, and styles are applied after it.
			data.mNode.updateStylesMapping();
			data.mNode.onAdded();
			data.mNode.onUpdateStyles();
		}
	}

	public void onSetAttributes() {
        Log.v("public void onSetAttributes()");

        for (Map.Entry<AbstractNode, ArrayList<AttributeType>> entry : mDvmEvents.mSetAttributes
				.entrySet()) {
			entry.getKey().onSetAttributes(entry.getValue());
		}
	}

	private final SparseArray<AbstractNode> mNodes = new SparseArray<AbstractNode>();

	/**
	 * A list, so registering the same node twice gives two callbacks, and unregistering removes
	 * one occurrence.
	 */
	private final List<AbstractNode> mNodesListeningForChildrenChanges = new ArrayList<AbstractNode>();

	/**
	 * Parents that lost a child during the current batch; cleared together with the batch.
	 */
	private final List<AbstractNode> mRemovedNodesParents = new ArrayList<AbstractNode>();

	public void cleanup() {
        Log.v("public void cleanup()");

        // Empties the registry, listener list and queued batch, but keeps the same DvmEvents
        // object.
        mNodes.clear();
		mNodesListeningForChildrenChanges.clear();
		mDvmEvents.mAddedNodes.clear();
		mDvmEvents.mRemovedNodes.clear();
		mDvmEvents.mSetAttributes.clear();
		mRemovedNodesParents.clear();
		if (mRootNode != null)
			mRootNode = null;
	}
	
	public void registerNodeForChildrenChanges(AbstractNode node){
		Log.v("public void registerNodeForChildrenChanges(abstractNode='", node, "')");

        mNodesListeningForChildrenChanges.add(node);
	}
	
	public void unregisterNodeFromChildrenChanges(AbstractNode node){
        Log.v("public void unregisterNodeFromChildrenChanges(abstractNode='", node, "')");
		mNodesListeningForChildrenChanges.remove(node);
	}
}
