/*
 * Models a toolbar separator as a node with four attributes (hidden, name, style, tag), each kept
 * in a typed field next to a flag that records whether it was set. setAttribute stores string
 * values into these fields and always forwards them to the superclass afterwards. getAttribute
 * converts the fields back to strings, and any other attribute type is delegated to the
 * superclass.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class ToolBarSeparatorNode extends AbstractNode
{
	// Class properties
	private static final AttributeType[] mAttributeTypes = new AttributeType[] {
			AbstractNode.AttributeType.HIDDEN,
			AbstractNode.AttributeType.NAME,
			AbstractNode.AttributeType.STYLE,
			AbstractNode.AttributeType.TAG
	};

	// Instance properties
	// Declare the attributes that will be used
	private AbstractNode.Visibility mAuiHidden = AbstractNode.Visibility.VISIBLE;
	/**
	 * Each keeps its default until setAttribute assigns it; the default VISIBLE for mAuiHidden
	 * applies while HIDDEN is unset.
	 */
	private String mAuiName = "";
	private String mAuiStyle = "";
	private String mAuiTag = "";

	// Whether each attribute has been set
	private boolean mHasAuiHidden = false;
	/**
	 * Only setAttribute sets these flags and none is cleared here, so an attribute set to its
	 * default value still reports as present.
	 */
	private boolean mHasAuiName = false;
	private boolean mHasAuiStyle = false;
	private boolean mHasAuiTag = false;


	// Constructors
	public ToolBarSeparatorNode( Application app, int idRef,
								 AbstractNode parent )
	{
		super( app, idRef, parent );

		Log.v( "public ToolBarSeparatorNode(app='", app, "', idRef='",
			   idRef, "', parent='", parent, "')" );
	}


	// Public methods
	@Override
	public final NodeType getType()
	{
		return NodeType.TOOL_BAR_SEPARATOR;
	}


	@Override
	public AttributeType[] getAttributeTypes()
	{
		return mAttributeTypes;
	}


	@Override
	public final boolean hasAttribute( AttributeType attr )
	{
		switch( attr )
		{
			case HIDDEN        : return mHasAuiHidden;
			case NAME          : return mHasAuiName;
			case STYLE         : return mHasAuiStyle;
			case TAG           : return mHasAuiTag;

			default: return super.hasAttribute( attr );
		}
	}


	@Override
	public final String getAttribute( AttributeType attr )
	{
		switch( attr )
		{
			// The string form comes from getDvmName, the counterpart of the fromDvmName call that
			// setAttribute uses to read it.
			case HIDDEN         : return mAuiHidden.getDvmName();
			case NAME           : return mAuiName;
			case STYLE          : return mAuiStyle;
			case TAG            : return mAuiTag;

			default: return super.getAttribute( attr );
		}
	}


	@Override
	public void setAttribute( AttributeType attr, String val )
	{
		Log.v( "public void setAttribute(attr='", attr, "', value='", val, "')" );

		// There is no default branch; attribute types other than these four only reach the
		// superclass.
		switch( attr )
		{
			case HIDDEN :
			{
				mAuiHidden = Visibility.fromDvmName( val );
				mHasAuiHidden = true;
				break;
			}
			case NAME :
			{
				mAuiName = val;
				mHasAuiName = true;
				break;
			}
			case STYLE :
			{
				mAuiStyle = val;
				mHasAuiStyle = true;
				break;
			}
			case TAG :
			{
				mAuiTag = val;
				mHasAuiTag = true;
				break;
			}
		}

		// Do not forget to call the superclass so it knows we have changed
		// the value for this attribute...
		super.setAttribute( attr, val );
	}

	// Getters

	public final AbstractNode.Visibility getAuiHidden()
	{
		return mAuiHidden;
	}

	public final String getAuiName()
	{
		return mAuiName;
	}

	public final String getAuiStyle()
	{
		return mAuiStyle;
	}

	public final String getAuiTag()
	{
		return mAuiTag;
	}

	public final boolean hasAuiHidden()
	{
		return mHasAuiHidden;
	}

	public final boolean hasAuiName()
	{
		return mHasAuiName;
	}

	public final boolean hasAuiStyle()
	{
		return mHasAuiStyle;
	}

	public final boolean hasAuiTag()
	{
		return mHasAuiTag;
	}
}
