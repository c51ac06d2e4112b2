package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * This class handles the PropertyDict UI element.
 */
public final class PropertyDictNode extends AbstractNode {

	private static final AttributeType[] mAttributeTypes = {
		AttributeType.NAME,
	};

	// Name of the web component property.
	private String mAuiName = "";

	private boolean mHasAuiName = false;

	public PropertyDictNode(final Application app, final int idRef, final AbstractNode parent) {
		super(app, idRef, parent);
		Log.v("public PropertyDictNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	@Override
	public final NodeType getType() {
		return NodeType.PROPERTY_DICT;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(final AttributeType attr) {
		switch (attr) {
			case NAME: return mHasAuiName;
			default: return super.hasAttribute(attr);
		}
	}

	@Override
	public final String getAttribute(final AttributeType attr) {
		switch (attr) {
			case NAME: return mAuiName;
			default: return super.getAttribute(attr);
		}
	}

	@Override
	public void setAttribute(final AttributeType attr, final String value) {
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		switch (attr) {
			case NAME:
				mAuiName = value;
				mHasAuiName = true;
				break;

			default:
				break;
		}
		super.setAttribute(attr, value);
	}

	public final String getAuiName() { return mAuiName; }

	public final boolean hasAuiName() { return mHasAuiName; }

	/**
	 * The public entry treats this node as the root: with isFirst true, no key is written before
	 * its object.
	 */
	public void serializeProperties(final boolean isFirst, final JSONStringer stringer ) throws JSONException {
		Log.v("public void serializeProperties(isFirst='", isFirst, "', stringer='", stringer, "')");
		serializeProperties(isFirst, stringer, this);
	}

	/**
	 * Dictionaries become JSON objects, arrays become JSON arrays and property nodes become
	 * values. Any other child type is skipped. Children of a dictionary are visited with isFirst
	 * false; children of an array are visited with isFirst true, so no key is written for them.
	 */
	private void serializeProperties(final boolean isFirst, final JSONStringer stringer, AbstractNode node ) throws JSONException {
		Log.v("private void serializeProperties(isFirst='", isFirst, "', stringer='", stringer, "', node='", node, "')");
		if(node instanceof PropertyDictNode) {
			// The root dictionary has no key
			if( ! isFirst) {
				// Inside an array JSONStringer does not accept a key, so array children are
				// visited with isFirst true and skip this.
				stringer.key( ((PropertyDictNode)node).getAuiName() );
			}
			stringer.object();	

			for(AbstractNode child: node.getChildren()) {
				serializeProperties(false, stringer, child);
			}
			stringer.endObject();
		} else if(node instanceof PropertyArrayNode) {
			// The key is written whether or not NAME was received, unless the parent is an array.
			if( ! isFirst) {
				stringer.key( ((PropertyArrayNode)node).getAuiName() );
			}
			stringer.array();

			for(AbstractNode child: node.getChildren()) {
				serializeProperties(true, stringer, child);
			}
			stringer.endArray();
		} else if(node instanceof PropertyNode) {
			PropertyNode pn = (PropertyNode)node;

			// A named property writes a key, which only works inside an object. An unnamed one
			// writes a bare value, which only works inside an array.
			if(pn.hasAuiName()) {
				stringer.key(pn.getAuiName());
			}
			stringer.value(pn.getAuiValue());
		}
	}
}
