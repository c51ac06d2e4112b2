/*
 * Keeps three string attributes of a record view in the client model tree, NAME, TAB_NAME and TAG,
 * each with a flag that records whether setAttribute has stored it. The generic hasAttribute and
 * getAttribute switches answer these three types from the fields and hand every other type to
 * AbstractNode. setAttribute stores any of the three and then passes every update to the
 * superclass.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * Record view node with a name, a table name and a tag.
 */
public final class RecordViewNode
	extends AbstractNode
{
	/**
	 * getAttributeTypes returns this shared array itself; its three entries are exactly the types
	 * the switches below handle.
	 */
	private static final AbstractNode.AttributeType mAttributeTypes[] =
	{
		  AbstractNode.AttributeType.NAME
	
		, AbstractNode.AttributeType.TAB_NAME
		
		, AbstractNode.AttributeType.TAG
	};
	
	private String               mAuiName = "";
	private String               mAuiTabName = "";
	private String               mAuiTag = "";
	private boolean              mHasAuiName = false;
	private boolean              mHasAuiTabName = false;
	private boolean              mHasAuiTag = false;
	
	public RecordViewNode(
		final Application app, final int idRef, final AbstractNode parent )
	{
		super( app, idRef, parent );
		Log.v( "public RecordViewNode(app='", app, "', idRef='", idRef,
			"', parent='", parent, "')" );
	}
	
	@Override
	public final NodeType getType()
	{
		return NodeType.RECORD_VIEW;
	}
	
	@Override
	public AttributeType [] getAttributeTypes()
	{
		return mAttributeTypes;
	}

	/**
	 * Returns the local has-flag for the three listed types and asks AbstractNode about all
	 * others.
	 */
	@Override
	public final boolean hasAttribute( final AttributeType attr )
	{
		switch( attr )
		{
		case NAME     : return mHasAuiName;
		case TAB_NAME : return mHasAuiTabName;
		case TAG      : return mHasAuiTag;
		default       : return super.hasAttribute( attr );
		}
	}
	
	@Override
	public final String getAttribute( final AttributeType attr )
	{
		switch( attr )
		{
		case NAME     : return mAuiName;
		case TAB_NAME : return mAuiTabName;
		case TAG      : return mAuiTag;
		default       : return super.getAttribute( attr );
		}
	}
	
	@Override
	public void setAttribute( final AttributeType attr, final String value )
	{
		Log.v( "public void setAttribute(attr='", attr, "', value='",
			value, "')" );
		// Values are stored as given, with no parsing, so no input makes this switch throw; an
		// empty string or null still sets the has-flag, and getAttribute then returns that same
		// value.
		switch( attr )
		{
		case NAME     : mAuiName     = value; mHasAuiName     = true; break;
		case TAB_NAME : mAuiTabName  = value; mHasAuiTabName = true; break;
		case TAG      : mAuiTag      = value; mHasAuiTag      = true; break;
		default: break;
		}
		
		// Called for every type, including the three handled above, after the local field has
		// changed.
		super.setAttribute( attr, value );
	}
	
	final public String getAuiName()
	{
		return mAuiName;
	}
	
	final public String getAuiTabName()
	{
		return mAuiTabName;
	}
	
	final public String getAuiTag()
	{
		return mAuiTag;
	}
	
	/**
	 * Each has-method turns true on the first matching setAttribute call and is never reset by
	 * this class.
	 */
	final public boolean hasAuiName()
	{
		return mHasAuiName;
	}
	
	final public boolean hasAuiTabName()
	{
		return mHasAuiTabName;
	}
	
	final public boolean hasAuiTag()
	{
		return mHasAuiTag;
	}
	
}
