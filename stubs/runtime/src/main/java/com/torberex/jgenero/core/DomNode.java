/*
 * Stand-in for the outside language runtime (see the README): a node of the runtime's AUI tree.
 * Its dirty state tells what the front end still has to learn of it: 0 nothing, 1 the whole node
 * is new, 2 some attribute of it or of a descendant changed.
 */
package com.torberex.jgenero.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DomNode {
	public static final int CLEAN = 0;
	public static final int NEW = 1;
	public static final int CHANGED = 2;

	private final String tagName;
	private final int id;
	private final Vector<DomAttribute> attributes = new Vector<DomAttribute>();
	private final List<DomNode> children = new ArrayList<DomNode>();
	private DomNode parent;
	private int dirty = NEW;

	public DomNode(String tagName, int id) {
		this.tagName = tagName;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getTagName() {
		return tagName;
	}

	public Vector<DomAttribute> getAttributes() {
		return attributes;
	}

	public DomNode getParent() {
		return parent;
	}

	public DomNode getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	public DomNode getNextSibling() {
		if (parent == null) {
			return null;
		}
		int index = parent.children.indexOf(this) + 1;
		return index < parent.children.size() ? parent.children.get(index) : null;
	}

	public int getDirty() {
		return dirty;
	}

	public void setDirty(int dirty) {
		this.dirty = dirty;
	}

	public String getAttribute(String name) {
		for (DomAttribute attribute : attributes) {
			if (attribute.getName().equals(name)) {
				return attribute.getValue();
			}
		}
		return null;
	}

	/** Sets the value; it is sent to the front end with the next update. */
	public void setAttribute(String name, String value) {
		setAttribute(name, value, true);
	}

	/** Sets the value; a value that came from the front end (dirty false) is not sent back. */
	public void setAttribute(String name, String value, boolean dirty) {
		DomAttribute found = null;
		for (DomAttribute attribute : attributes) {
			if (attribute.getName().equals(name)) {
				found = attribute;
			}
		}
		if (found == null) {
			found = new DomAttribute(name, value);
			attributes.add(found);
		}
		found.setValue(value);
		found.setDirty(dirty);
		if (dirty) {
			markChanged();
		}
	}

	private void markChanged() {
		for (DomNode n = this; n != null; n = n.parent) {
			if (n.dirty == CLEAN) {
				n.dirty = CHANGED;
			}
		}
	}

	public void appendChild(DomNode child) {
		child.parent = this;
		children.add(child);
		markChanged();
	}

	public void removeChild(DomNode child) {
		children.remove(child);
		child.parent = null;
	}

	/** This node or the descendant with that id, or null. */
	public DomNode find(int nodeId) {
		if (id == nodeId) {
			return this;
		}
		for (DomNode child : children) {
			DomNode found = child.find(nodeId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
