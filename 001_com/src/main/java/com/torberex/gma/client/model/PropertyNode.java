/*
 * Stores a name and a string value for a node in the client model tree, each paired with a flag
 * that records whether setAttribute has stored it. The generic hasAttribute and getAttribute
 * switches answer NAME and VALUE from these fields and hand every other attribute type to
 * AbstractNode. setAttribute updates the local field first and then passes every update, handled
 * or not, to the superclass as well.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * A named property holding a string value.
 */
public final class PropertyNode
	extends AbstractNode
{
	/**
	 * getAttributeTypes returns this array itself rather than a copy, so all instances share it
	 * and callers must not change it.
	 */
	private static final AbstractNode.AttributeType mAttributeTypes[] =
	{
		  AbstractNode.AttributeType.NAME
		
		  /**
		   * Description: The value of the property.
		   */
		,AbstractNode.AttributeType.VALUE
	};
	
	private String               mAuiName = "";
	private String               mAuiValue = "";
	/**
	 * The flags tell an explicit value apart from the empty-string default: after
	 * setAttribute(NAME, "") getAuiName still returns "", but hasAuiName turns true.
	 */
	private boolean              mHasAuiName = false;
	private boolean              mHasAuiValue = false;
	
	public PropertyNode(
		final Application app, final int idRef, final AbstractNode parent )
	{
		super( app, idRef, parent );
		Log.v( "public PropertyNode(app='", app, "', idRef='", idRef,
			"', parent='", parent, "')" );
	}
	
	@Override
	public final NodeType getType()
	{
		return NodeType.PROPERTY;
	}
	
	@Override
	public AttributeType [] getAttributeTypes()
	{
		return mAttributeTypes;
	}

	@Override
	public final boolean hasAttribute( final AttributeType attr )
	{
		switch( attr )
		{
		case NAME  : return mHasAuiName;
		case VALUE : return mHasAuiValue;
		default    : return super.hasAttribute( attr );
		}
	}
	
	@Override
	public final String getAttribute( final AttributeType attr )
	{
		switch( attr )
		{
		case NAME  : return mAuiName;
		case VALUE : return mAuiValue;
		default    : return super.getAttribute( attr );
		}
	}
	
	@Override
	public void setAttribute( final AttributeType attr, final String value )
	{
		Log.v( "public void setAttribute(attr='", attr, "', value='",
			value, "')" );
		switch( attr )
		{
		case NAME  : mAuiName  = value; mHasAuiName  = true; break;
		case VALUE : mAuiValue = value; mHasAuiValue = true; break;
		default: break;
		}
		
		// Reached for every attribute type, so the superclass also receives NAME and VALUE, after
		// the local fields have changed.
		super.setAttribute( attr, value );
	}
	
	final public String getAuiName()
	{
		return mAuiName;
	}
	
	final public String getAuiValue()
	{
		return mAuiValue;
	}
	
	final public boolean hasAuiName()
	{
		return mHasAuiName;
	}
	
	final public boolean hasAuiValue()
	{
		return mHasAuiValue;
	}
	
}
