package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.SpacerItemController;
import com.torberex.gma.core.android.Log;

/**
 * The class SpacerItemNode represents a spacer item.
 * 
 */
public final class SpacerItemNode extends AbstractNode
{
	/**
	 * Only NAME and TAG are handled by this class; every other attribute is left to AbstractNode.
	 * The array is shared by all spacer nodes and returned without copying.
	 */
	private static final AttributeType[] mAttributeTypes = new AttributeType[] { 
		AttributeType.NAME, 
		AttributeType.TAG, };
	
	/**
	 * The string representing the value of the NAME attribute.
	 */
	private String mAuiName = "";

	/**
	 * The string representing the value of the TAG attribute.
	 */
	private String mAuiTag = "";

	/**
	 * Boolean holding true if the NAME attribute has an explicit value.
	 */
	private boolean mHasAuiName = false;

	/**
	 * Boolean holding true if the TAG attribute has an explicit value.
	 */
	private boolean mHasAuiTag = false;

	/**
	 * Null until onAdded runs, so getController returns null before then.
	 */
	private AbstractController mController;

	/**
	 * Creates a new spacer item node.
	 * 
	 * @param app
	 *            the app
	 * @param idRef
	 *            the id reference
	 * @param parent
	 *            the parent node
	 */
	public SpacerItemNode(Application app, int idRef, AbstractNode parent)
	{
		super(app, idRef, parent);
		Log.v("public SpacerItemNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	@Override
	public final NodeType getType()
	{
		return NodeType.SPACER_ITEM;
	}
	
	@Override
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute(AttributeType type)
	{
		switch (type)
		{
		case NAME:
			return mHasAuiName;
		case TAG:
			return mHasAuiTag;
		default:
			return super.hasAttribute(type);
		}
	}

	@Override
	public final String getAttribute(AttributeType type)
	{
		switch (type)
		{
		case NAME:
			// An unset NAME or TAG reads as an empty string, the same as one explicitly set to "";
			// hasAttribute tells the two apart.
			return mAuiName;
		case TAG:
			return mAuiTag;
		default:
			return super.getAttribute(type);
		}
	}

	@Override
	public void setAttribute(AttributeType attr, String value)
	{
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

		// Stores the value before the parent is called; the presence flag stays true from then on,
		// since nothing here clears it.
		switch (attr)
		{
		case NAME:
			mAuiName = value;
			mHasAuiName = true;
			break;
		case TAG:
			mAuiTag = value;
			mHasAuiTag = true;
			break;
		default:
			break;
		}
		super.setAttribute(attr, value);
	}

	/**
	 * View on the NAME attribute.
	 * 
	 * @return the value of the NAME attribute if it is defined
	 */
	public final String getAuiName()
	{
		return mAuiName;
	}

	/**
	 * View on the TAG attribute.
	 * 
	 * @return the value of the TAG attribute if it is defined
	 */
	public final String getAuiTag()
	{
		return mAuiTag;
	}

	/**
	 * Tells if a value has been defined for the NAME attribute.
	 * 
	 * @return true if a value has been explicitly defined for attribute NAME
	 */
	public final boolean hasAuiName()
	{
		return mHasAuiName;
	}

	/**
	 * Tells if a value has been defined for the TAG attribute.
	 * 
	 * @return true if a value has been explicitly defined for attribute TAG
	 */
	public final boolean hasAuiTag()
	{
		return mHasAuiTag;
	}

	/**
	 * Creates the controller of this node once it has been added.
	 */
	@Override
	public final void onAdded()
	{
		Log.v("public void onAdded()");
		// Each call replaces the controller with a new one; an earlier controller is dropped, not
		// reused.
		mController = new SpacerItemController(this);
	}

	@Override
	public AbstractController getController()
	{
		return mController;
	}

	/**
	 * Width and height flags share the same fixed value, 32, independent of the attributes.
	 */
	public int getWidthLayoutFlags()
	{
		return 32;
	}

	public int getHeightLayoutFlags()
	{
		return 32;
	}
}
