/*
 * Models one toolbar action as a tree node that holds nine attributes, each kept in a typed field
 * next to a flag that records whether it was ever set. Values arrive as strings through
 * setAttribute, which parses them into the fields and then always forwards them to the superclass.
 * getAttribute turns the fields back into strings, and any other attribute type falls through to
 * the superclass. When the node is added, onAdded looks at the enclosing WindowNode to choose the
 * controller that getController returns. The action methods (name, text, active, visible) read the
 * same fields.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ActionBarMenuActionController;
import com.torberex.gma.client.controllers.FloatingActionButtonController;
import com.torberex.gma.core.android.Log;

public final class ToolBarItemNode extends AbstractActionNode
{
	// Class properties
	private static final AttributeType[] mAttributeTypes = new AttributeType[] {
			AbstractNode.AttributeType.ACTION_ACTIVE,
			AbstractNode.AttributeType.ACTION_ID_REF,
			AbstractNode.AttributeType.COMMENT,
			AbstractNode.AttributeType.HIDDEN,
			AbstractNode.AttributeType.IMAGE,
			AbstractNode.AttributeType.NAME,
			AbstractNode.AttributeType.STYLE,
			AbstractNode.AttributeType.TAG,
			AbstractNode.AttributeType.TEXT
	};

	// Instance properties
	// Declare the attributes that will be used
	private boolean mAuiActionActive = false;
	/**
	 * Holds -1 until ACTION_ID_REF is set, so getAttribute returns "-1" for an unset reference.
	 */
	private int mAuiActionIdRef = -1;
	private String mAuiComment = "";
	/**
	 * Defaults to VISIBLE, so isVisible is true until a HIDDEN value arrives.
	 */
	private AbstractNode.Visibility mAuiHidden = AbstractNode.Visibility.VISIBLE;
	private String mAuiImage = "";
	private String mAuiName = "";
	private String mAuiStyle = "";
	private String mAuiTag = "";
	private String mAuiText = "";

	// Whether each attribute has been set
	private boolean mHasAuiActionActive = false;
	/**
	 * Only setAttribute sets these flags and nothing here resets them, so an attribute explicitly
	 * set to its default value (for example TEXT set to "") still counts as present.
	 */
	private boolean mHasAuiActionIdRef = false;
	private boolean mHasAuiComment = false;
	private boolean mHasAuiHidden = false;
	private boolean mHasAuiImage  = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiStyle = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;

	/**
	 * Stays null until onAdded runs, and stays null for items in a navigator window, so callers of
	 * getController must handle null.
	 */
	private AbstractController mActionController;

	// Constructors
	public ToolBarItemNode( Application app, int idRef, AbstractNode parent )
	{
		super( app, idRef, parent );

		Log.v( "public ToolBarItemNode(app='", app, "', idRef='",
			   idRef, "', parent='", parent, "')" );
	}


	// Public methods
	@Override
	public final NodeType getType()
	{
		return NodeType.TOOL_BAR_ITEM;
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
			case ACTION_ACTIVE   : return mHasAuiActionActive;
			case ACTION_ID_REF   : return mHasAuiActionIdRef;
			case COMMENT         : return mHasAuiComment;
			case HIDDEN          : return mHasAuiHidden;
			case IMAGE           : return mHasAuiImage;
			case NAME            : return mHasAuiName;
			case STYLE           : return mHasAuiStyle;
			case TAG             : return mHasAuiTag;
			case TEXT            : return mHasAuiText;

			default: return super.hasAttribute( attr );
		}
	}


	@Override
	public final String getAttribute( AttributeType attr )
	{
		switch( attr )
		{
			// Booleans are written as "1" or "0". setAttribute treats any nonzero integer as true,
			// so "5" reads back as "1".
			case ACTION_ACTIVE   : return mAuiActionActive ? "1" : "0";
			case ACTION_ID_REF   : return Integer.toString( mAuiActionIdRef );
			case COMMENT         : return mAuiComment;
			case HIDDEN          : return mAuiHidden.getDvmName();
			case IMAGE           : return mAuiImage;
			case NAME            : return mAuiName;
			case STYLE           : return mAuiStyle;
			case TAG             : return mAuiTag;
			case TEXT            : return mAuiText;

			default: return super.getAttribute( attr );
		}
	}


	@Override
	public void setAttribute( AttributeType attr, String val )
	{
		Log.v( "public void setAttribute(attr='", attr, "', value='", val, "')" );

		// There is no default branch, so attribute types outside the nine listed here update no
		// local field and only reach the superclass.
		switch( attr )
		{
			case ACTION_ACTIVE :
			{
				// Integer.parseInt throws NumberFormatException on input such as "true" or "". It
				// throws before the flag is set and before super.setAttribute runs, so neither is
				// updated.
				mAuiActionActive = ( Integer.parseInt( val ) != 0 );
				mHasAuiActionActive = true;
				break;
			}
			case ACTION_ID_REF :
			{
				mAuiActionIdRef = Integer.parseInt( val );
				mHasAuiActionIdRef = true;
				break;
			}
			case COMMENT :
			{
				mAuiComment = val;
				mHasAuiComment = true;
				break;
			}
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
			case TEXT :
			{
				mAuiText = val;
				mHasAuiText = true;
				break;
			}
			case IMAGE :
			{
				mAuiImage = val;
				mHasAuiImage = true;
				break;
			}
		}

		// Do not forget to call the superclass so it knows we have changed
		// the value for this attribute...
       super.setAttribute( attr, val );
	}

    // Getters

    public final boolean isAuiActionActive()
    {
        return mAuiActionActive;
    }

    public final int getAuiActionIdRef()
    {
        return mAuiActionIdRef;
    }

    @Override
    public final String getAuiComment()
    {
        return mAuiComment;
    }

    @Override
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

    @Override
    public final String getAuiTag()
    {
        return mAuiTag;
    }

    public final String getAuiText()
    {
        return mAuiText;
    }

    public final boolean hasAuiActionActive()
    {
        return mHasAuiActionActive;
    }

    public final boolean hasAuiActionIdRef()
    {
        return mHasAuiActionIdRef;
    }

    @Override
    public final boolean hasAuiComment()
    {
        return mHasAuiComment;
    }

    @Override
    public final boolean hasAuiHidden()
    {
        return mHasAuiHidden;
    }

    @Override
    public final boolean hasAuiImage()
    {
        return mHasAuiImage;
    }


    public final boolean hasAuiName()
    {
        return mHasAuiName;
    }

    public final boolean hasAuiStyle()
    {
        return mHasAuiStyle;
    }

    @Override
    public final boolean hasAuiTag()
    {
        return mHasAuiTag;
    }

    public final boolean hasAuiText()
    {
        return mHasAuiText;
    }


    @Override
    public final String getAuiImage()
    {
        return mAuiImage;
    }

    /**
     * Reads the same flag as hasAuiActionActive.
     */
    public boolean hasAuiActive()
    {
        return mHasAuiActionActive;
    }

    /**
     * Reads the same field as isAuiActionActive.
     */
    public boolean isAuiActive()
    {
        return mAuiActionActive;
    }

    @Override
    public final void onAdded()
    {
        // The superclass's own onAdded handling runs before a controller is chosen.
        super.onAdded();

        Log.v( "public void onAdded()" );

        // Check if the action belongs to the navigator.
		WindowNode windowNode = getAncestor( WindowNode.class );
        // If there is no WindowNode ancestor, getAncestor gives null, this is false, and the item
        // still gets one of the two controllers below.
        boolean isNavigatorAction =
            ( ( windowNode != null )  &&
      		  ( windowNode.getAuiWindowType() == AbstractNode.WindowType.NAVIGATOR ) );
	  
        if( isNavigatorAction )
        {
            // Nothing to do here
        }
        else if( isFloating() )
        {
            // Taken only when the item is outside a navigator window and isFloating() is true.
            mActionController = new FloatingActionButtonController( this );
        }
        else
        {
            mActionController = new ActionBarMenuActionController( this );
        }
    }


    @Override
    public AbstractController getController()
    {
        return mActionController;
    }

	@Override
	public boolean hasActionText()
	{
		return mHasAuiText;
	}

	@Override
	public final String getActionName()
	{
		// Strips everything up to and including the first dot. For example, "file.save" gives
		// "save" and "a.b.c" gives "b.c". A name with no dot, including "", is returned unchanged.
		int pointIndex = mAuiName.indexOf( "." );

		if( pointIndex != -1 )
			return mAuiName.substring( pointIndex + 1 );

		return mAuiName;
	}

	@Override
	public String getQualifiedActionName()
	{
		// Returns the full name including any prefix. ToolBarNode.getActionNode matches against
		// this value, not against getActionName.
		return mAuiName;
	}

	@Override
	public String getActionText()
	{
		return mAuiText;
	}

	@Override
	public final boolean isActionActive()
	{
		return mAuiActionActive;
	}

	@Override
	public boolean hasActionName()
	{
		return mHasAuiName;
	}

	@Override
	public boolean isVisible()
	{
		// Only VISIBLE counts as visible; every other Visibility value gives false.
		return mAuiHidden == AbstractNode.Visibility.VISIBLE;
	}
}
