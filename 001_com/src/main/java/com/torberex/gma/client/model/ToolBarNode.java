/*
 * Models a toolbar that holds five attributes as typed fields with set-flags, filled from strings
 * through setAttribute and turned back into strings by getAttribute. Unknown attribute types go to
 * the superclass. As an action container, it finds a child action by its qualified name and
 * reports whether any ToolBarItemNode child has an image. onAdded creates an
 * ActionBarMenuController unless the toolbar lies inside a navigator window. isActive ties the
 * toolbar's activity to whether its enclosing window is the current one.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ActionBarMenuController;
import com.torberex.gma.core.android.Log;

import java.util.List;

public final class ToolBarNode extends AbstractNode implements IActionContainerNode
{
	// Class properties
	private static final AttributeType[] mAttributeTypes = new AttributeType[] {
			AbstractNode.AttributeType.BUTTON_TEXT_HIDDEN,
			AbstractNode.AttributeType.FILE_NAME,
			AbstractNode.AttributeType.NAME,
			AbstractNode.AttributeType.STYLE,
			AbstractNode.AttributeType.TAG
	};

	// Instance properties
	// Declare the attributes that will be used
	private boolean mAuiButtonTextHidden = false;
	/**
	 * Each of these holds its default until the matching attribute is set, and the matching mHas
	 * flag below stays false until then.
	 */
	private String mAuiFileName = "";
	private String mAuiName = "";
	private String mAuiStyle = "";
	private String mAuiTag = "";

	// Whether each attribute has been set
	private boolean mHasAuiButtonTextHidden = false;
	private boolean mHasAuiFileName = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiStyle = false;
	private boolean mHasAuiTag = false;

	/**
	 * Null until onAdded runs, and left null inside a navigator window; getController returns it
	 * unchanged.
	 */
	private ActionBarMenuController mActionBarToolBarController;



	// Constructors
	public ToolBarNode( Application app, int idRef, AbstractNode parent )
	{
		super( app, idRef, parent );

		Log.v( "public ToolBarNode(app='", app, "', idRef='",
			   idRef, "', parent='", parent, "')" );
	}

	
	// Public methods
	@Override
	public final NodeType getType()
	{
		return NodeType.TOOL_BAR;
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
			case BUTTON_TEXT_HIDDEN	: return mHasAuiButtonTextHidden;
			case FILE_NAME      	: return mHasAuiFileName;
			case NAME           	: return mHasAuiName;
			case STYLE          	: return mHasAuiStyle;
			case TAG            	: return mHasAuiTag;

			default: return super.hasAttribute( attr );
		}
	}

	
	@Override
	public final String getAttribute( AttributeType attr )
	{
		switch( attr )
		{
			// Written as "1" or "0", matching setAttribute, which reads any nonzero integer as
			// true.
			case BUTTON_TEXT_HIDDEN	: return mAuiButtonTextHidden ? "1" : "0";
			case FILE_NAME      	: return mAuiFileName;
			case NAME           	: return mAuiName;
			case STYLE          	: return mAuiStyle;
			case TAG            	: return mAuiTag;

			default: return super.getAttribute( attr );
		}
	}

	
	@Override
	public void setAttribute( AttributeType attr, String val )
	{
		Log.v( "public void setAttribute(attr='", attr, "', value='", val, "')" );

		// There is no default branch; other attribute types change no local field and are only
		// forwarded to the superclass.
		switch( attr )
		{
			case BUTTON_TEXT_HIDDEN	:
			{
				// Integer.parseInt throws on non-integer text. Neither the flag nor the superclass
				// is updated in that case.
				mAuiButtonTextHidden = (Integer.parseInt( val ) != 0 );
				mHasAuiButtonTextHidden = true;
				break;
			}
			case FILE_NAME			:
			{
				mAuiFileName = val;
				mHasAuiFileName = true;
				break;
			}
			case NAME				:
			{
				mAuiName = val;
				mHasAuiName = true;
				break;
			}
			case STYLE				:
			{
				mAuiStyle = val;
				mHasAuiStyle = true;
				break;
			}
			case TAG				:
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
	public final boolean isAuiButtonTextHidden()
	{
		return mAuiButtonTextHidden;
	}

	public final String getAuiFileName()
	{
		return mAuiFileName;
	}

	@Override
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

	public final boolean hasAuiButtonTextHidden()
	{
		return mHasAuiButtonTextHidden;
	}

	public final boolean hasAuiFileName()
	{
		return mHasAuiFileName;
	}

	@Override
	public final boolean hasAuiName()
	{
		return mHasAuiName;
	}

	// ToolBar implementation of IActionContainer interface
	@Override
	public IMenuActionNode getActionNode( String actionName )
	{
		// Stays null when no child matches, which is what callers receive.
		IMenuActionNode actionNode = null;

		List<AbstractNode> children = this.getChildren();

		for( AbstractNode node : children )
		{
			// Children that are not IMenuActionNode are skipped.
			if( node instanceof IMenuActionNode )
			{
				IMenuActionNode item = (IMenuActionNode) node;

				// Matches the exact qualified name, such as "file.save", not the short form
				// "save". The first match in child order wins, so a later child with the same name
				// is never found.
				if( item.getQualifiedActionName().equals( actionName ) )
				{
					actionNode = item;
					break;
				}
			}
		}

		return actionNode;
	}

	// ToolBar implementation of IActionContainer interface
	@Override
	public boolean containsActionWithImage()
	{
		Log.v( "public boolean containsActionWithImage()" );

		boolean actionWithImage = false;

		// Only ToolBarItemNode children are checked. hasAuiImage reports whether IMAGE was set,
		// not whether it is non-empty, so an item whose image was set to "" still counts.
		for( ToolBarItemNode toolBarItem : this.getChildren( ToolBarItemNode.class ) )
		{
			if( toolBarItem.hasAuiImage() )
			{
				actionWithImage = true;
				break;
			}
		}

		return actionWithImage;
	}


	public final boolean hasAuiStyle()
	{
		return mHasAuiStyle;
	}

	public final boolean hasAuiTag()
	{
		return mHasAuiTag;
	}


    @Override
    public final void onAdded()
    {
        Log.v( "public void onAdded()" );

        // Check if the action belongs to the navigator.
		WindowNode windowNode = getAncestor( WindowNode.class );
        // With no WindowNode ancestor, this is false, so a controller is still created.
        boolean isNavigatorAction =
        	( ( windowNode != null )  &&
        	  ( windowNode.getAuiWindowType() == AbstractNode.WindowType.NAVIGATOR ) );
	  
        if( isNavigatorAction )
        {
            // Nothing to do here
        }
        else
        {
        	mActionBarToolBarController = new ActionBarMenuController( this );
        }
    }

    @Override
    public AbstractController getController()
    {
        return mActionBarToolBarController;
    }

    @Override
    public boolean isActive()
    {
    	// A toolbar inside a window is active if that window is the current one.
    	// If the toolbar doesn't have a window ancestor it is always active.

    	WindowNode window = (WindowNode)getAncestor( WindowNode.class );

        // With no enclosing window the result is true; otherwise it is whatever isCurrentWindow
        // reports for that window.
        return ( window != null ) ? window.isCurrentWindow() : true;
    }
    

}
