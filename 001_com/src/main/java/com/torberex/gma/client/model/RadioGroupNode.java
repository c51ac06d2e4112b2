/*
 * Holds the display attributes of a radio group element in the client model tree and exposes them
 * both as strings and as typed values. Each attribute is a pair of fields: a typed value that
 * starts at a default, and a has-flag that turns true once setAttribute stores that attribute.
 * setAttribute parses the incoming string into the typed field, using Integer.parseInt for
 * numbers, nonzero numbers for booleans, fromDvmName for enums and SizeAttribute for sizes, and
 * getAttribute turns the field back into a string. Types without a case here are left to the
 * superclass, which setAttribute also calls for every type. The layout methods at the end return
 * the width and height objects and fixed or size-policy-based values, and createController ties
 * the node to a new RadioGroupController.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.RadioGroupController;
import com.torberex.gma.core.android.Log;

/**
 * A radio group UI element.
 */
public final class RadioGroupNode
	extends AbstractDecorationNode
	implements IStackLayoutableNode, IAttributeNode
{
	/**
	 * Each of the 26 types listed here has its own case in hasAttribute, getAttribute and
	 * setAttribute; getAttributeTypes returns this array itself, so it is shared by all instances
	 * and must not be changed.
	 */
	private static final AbstractNode.AttributeType mAttributeTypes[] =
	{
		  /**
		   * Description: "0" = Apply normal appearence effect, "1" = Apply blink appearance effect.
		   */
		  AbstractNode.AttributeType.BLINK
		
		  /**
		   * Description: "0" = Apply normal appearence effect, "1" = Apply bold appearance effect.
		   */
		, AbstractNode.AttributeType.BOLD
		
		, AbstractNode.AttributeType.COLOR
		
		, AbstractNode.AttributeType.COLOR_CONDITION
		
		, AbstractNode.AttributeType.COMMENT
		
		  /**
		   * Description: "0" = Apply normal appearence effect, "1" = Apply dim appearance effect.
		   */
		, AbstractNode.AttributeType.DIM
	
		, AbstractNode.AttributeType.FONT_PITCH
	
		, AbstractNode.AttributeType.GRID_HEIGHT
	
		, AbstractNode.AttributeType.GRID_WIDTH
	
		, AbstractNode.AttributeType.HEIGHT
	
		, AbstractNode.AttributeType.HIDDEN
		
		, AbstractNode.AttributeType.IS_PASSWORD
	
		, AbstractNode.AttributeType.JUSTIFY
	
		, AbstractNode.AttributeType.NAME
	
		, AbstractNode.AttributeType.ORIENTATION
	
		, AbstractNode.AttributeType.POS_X
		
		, AbstractNode.AttributeType.POS_Y
	
		  /**
		   * Description: "0" = Apply normal appearence effect, "1" = Apply reverse appearance effect.
		   */
		, AbstractNode.AttributeType.REVERSE
	
		, AbstractNode.AttributeType.SAMPLE
	
		, AbstractNode.AttributeType.SIZE_POLICY
	
		, AbstractNode.AttributeType.STYLE
	
		, AbstractNode.AttributeType.TAG
	
		, AbstractNode.AttributeType.TEXT
	
		, AbstractNode.AttributeType.TTY_ATTR
	
		, AbstractNode.AttributeType.UNDERLINE
	
		, AbstractNode.AttributeType.WIDTH
	};
	
	/**
	 * Defaults used until setAttribute stores a value; getAttribute returns them in string form
	 * even when nothing was set, for example "1" for GRID_HEIGHT and "0" for POS_X, so only the
	 * matching has-flag below tells a default from an explicit value.
	 */
	private boolean             mAuiBlink = false;
	private boolean             mAuiBold = false;
	private Color               mAuiColor = Color.BLACK;
	private String              mAuiColorCondition = "";
	private String              mAuiComment = "";
	private boolean             mAuiDim = false;
	private FontPitch           mAuiFontPitch = FontPitch.DEFAULT;
	private int                 mAuiGridHeight = 1;
	private int                 mAuiGridWidth = 1;
	/**
	 * setAttribute replaces these SizeAttribute objects with new ones instead of changing them in
	 * place.
	 */
	private SizeAttribute       mAuiHeight = new SizeAttribute();
	private Visibility          mAuiHidden = Visibility.VISIBLE;
	private boolean             mAuiIsPassword = false;
	private TextJustify         mAuiJustify = TextJustify.LEFT;
	private String              mAuiName = "";
	private Orientation         mAuiOrientation = Orientation.VERTICAL;
	private int                 mAuiPosX = 0;
	private int                 mAuiPosY = 0;
	private boolean             mAuiReverse = false;
	private String              mAuiSample = "";
	private SizePolicy          mAuiSizePolicy = SizePolicy.INITIAL;
	private String              mAuiStyle = "";
	private String              mAuiTag = "";
	private String              mAuiText = "";
	private String              mAuiTtyAttr = "";
	private boolean             mAuiUnderline = false;
	private SizeAttribute       mAuiWidth = new SizeAttribute();
	/**
	 * Each flag is set to true by setAttribute, and this class never sets one back to false.
	 */
	private boolean             mHasAuiBlink = false;
	private boolean             mHasAuiBold = false;
	private boolean             mHasAuiColor = false;
	private boolean             mHasAuiColorCondition = false;
	private boolean             mHasAuiComment = false;
	private boolean             mHasAuiDim = false;
	private boolean             mHasAuiFontPitch = false;
	private boolean             mHasAuiGridHeight = false;
	private boolean             mHasAuiGridWidth = false;
	private boolean             mHasAuiHeight = false;
	private boolean             mHasAuiHidden = false;
	private boolean             mHasAuiIsPassword = false;
	private boolean             mHasAuiJustify = false;
	private boolean             mHasAuiName = false;
	private boolean             mHasAuiOrientation = false;
	private boolean             mHasAuiPosX = false;
	private boolean             mHasAuiPosY = false;
	private boolean             mHasAuiReverse = false;
	private boolean             mHasAuiSample = false;
	private boolean             mHasAuiSizePolicy = false;
	private boolean             mHasAuiStyle = false;
	private boolean             mHasAuiTag = false;
	private boolean             mHasAuiText = false;
	private boolean             mHasAuiTtyAttr = false;
	private boolean             mHasAuiUnderline = false;
	private boolean             mHasAuiWidth = false;
	
	/**
	 * Field initializers have already run when the constructor body starts, so the SIZE_POLICY
	 * call below works on the declared defaults; going through setAttribute sets the has-flag and
	 * also hands the value to the superclass.
	 */
	public RadioGroupNode(
		final Application app, final int idRef, final AbstractNode parent )
	{
		super( app, idRef, parent );
		Log.v( "public RadioGroupNode(app='", app, "', idRef='", idRef,
			"', parent='", parent, "')" );
		// Because of this call, hasAuiSizePolicy returns true for every constructed node, so
		// getGridWidthLayoutFlags always takes its size-policy branch.
		setAttribute( AttributeType.SIZE_POLICY,
			SizePolicy.INITIAL.getDvmName() );
	}
	
	@Override
	public final NodeType getType()
	{
		return NodeType.RADIO_GROUP;
	}
	
	@Override
	public AttributeType [] getAttributeTypes()
	{
		return mAttributeTypes;
	}

	/**
	 * Returns the has-flag for each listed type; any other type is answered by AbstractNode.
	 */
	@Override
	public final boolean hasAttribute( final AttributeType attr )
	{
		switch( attr )
		{
		case BLINK         : return mHasAuiBlink;
		case BOLD          : return mHasAuiBold;
		case COLOR         : return mHasAuiColor;
		case COLOR_CONDITION : return mHasAuiColorCondition;
		case COMMENT       : return mHasAuiComment;
		case DIM           : return mHasAuiDim;
		case FONT_PITCH    : return mHasAuiFontPitch;
		case GRID_HEIGHT   : return mHasAuiGridHeight;
		case GRID_WIDTH    : return mHasAuiGridWidth;
		case HEIGHT        : return mHasAuiHeight;
		case HIDDEN        : return mHasAuiHidden;
		case IS_PASSWORD   : return mHasAuiIsPassword;
		case JUSTIFY       : return mHasAuiJustify;
		case NAME          : return mHasAuiName;
		case ORIENTATION   : return mHasAuiOrientation;
		case POS_X         : return mHasAuiPosX;
		case POS_Y         : return mHasAuiPosY;
		case REVERSE       : return mHasAuiReverse;
		case SAMPLE        : return mHasAuiSample;
		case SIZE_POLICY   : return mHasAuiSizePolicy;
		case STYLE         : return mHasAuiStyle;
		case TAG           : return mHasAuiTag;
		case TEXT          : return mHasAuiText;
		case TTY_ATTR      : return mHasAuiTtyAttr;
		case UNDERLINE     : return mHasAuiUnderline;
		case WIDTH         : return mHasAuiWidth;
		default            : return super.hasAttribute( attr );
		}
	}
	
	/**
	 * Turns each typed field into a string: numbers through Integer.toString, enums through
	 * getDvmName, sizes through SizeAttribute.toString, and booleans as "1" or "0".
	 */
	@Override
	public final String getAttribute( final AttributeType attr )
	{
		switch( attr )
		{
		case BLINK         :
			// Booleans lose their original digits: after setAttribute(BLINK, "5") this returns
			// "1".
			return ( mAuiBlink ? "1" : "0" );

		case BOLD          :
			return ( mAuiBold ? "1" : "0" );

		case COLOR         :
			return mAuiColor.getDvmName();

		case COLOR_CONDITION :
			return mAuiColorCondition;

		case COMMENT       :
			return mAuiComment;

		case DIM           :
			return ( mAuiDim ? "1" : "0" );

		case FONT_PITCH    :
			return mAuiFontPitch.getDvmName();

		case GRID_HEIGHT   :
			return Integer.toString( mAuiGridHeight );
			
		case GRID_WIDTH    :
			return Integer.toString( mAuiGridWidth );

		case HEIGHT        :
			return mAuiHeight.toString();

		case HIDDEN        :
			return mAuiHidden.getDvmName();

		case IS_PASSWORD   :
			return ( mAuiIsPassword ? "1" : "0" );

		case JUSTIFY       :
			return mAuiJustify.getDvmName();

		case NAME          :
			return mAuiName;

		case ORIENTATION   :
			return mAuiOrientation.getDvmName();

		case POS_X         :
			return Integer.toString( mAuiPosX );

		case POS_Y         :
			return Integer.toString( mAuiPosY );

		case REVERSE       :
			return ( mAuiReverse ? "1" : "0" );

		case SAMPLE        :
			return mAuiSample;

		case SIZE_POLICY   :
			return mAuiSizePolicy.getDvmName();

		case STYLE         :
			return mAuiStyle;

		case TAG           :
			return mAuiTag;

		case TEXT          :
			return mAuiText;

		case TTY_ATTR      :
			return mAuiTtyAttr;

		case UNDERLINE     :
			return ( mAuiUnderline ? "1" : "0" );

		case WIDTH         :
			return mAuiWidth.toString();

		default            :
			return super.getAttribute( attr );
		}
	}
	
	/**
	 * Parses value according to the attribute type, stores it, sets the matching has-flag and then
	 * calls the superclass with the raw string. If Integer.parseInt throws NumberFormatException,
	 * for example on "abc" or null, the exception leaves before the assignment, the has-flag and
	 * the super call, so the field keeps its previous value.
	 */
	@Override
	public void setAttribute( final AttributeType attr, final String value )
	{
		Log.v( "public void setAttribute(attr='", attr, "', value='", value,
			 "')" );
		switch( attr )
		{
		case BLINK         :
			// Any nonzero integer counts as true: "1", "2" and "-1" all give true and "0" gives
			// false, while text such as "true" is not an integer and throws.
			mAuiBlink = ( Integer.parseInt( value ) != 0 ? true : false ); 
			mHasAuiBlink = true;
			break;

		case BOLD          :
			mAuiBold = ( Integer.parseInt( value ) != 0 ? true : false ); 
			mHasAuiBold = true;
			break;

		case COLOR         :
			mAuiColor = Color.fromDvmName( value );
			mHasAuiColor = true;
			break;

		case COLOR_CONDITION :
			mAuiColorCondition = value;
			mHasAuiColorCondition = true;
			break;

		case COMMENT       :
			mAuiComment = value;
			mHasAuiComment = true;
			break;

		case DIM           :
			mAuiDim = ( Integer.parseInt( value ) != 0 ? true : false );
			mHasAuiDim = true;
			break;

		case FONT_PITCH    :
			mAuiFontPitch = FontPitch.fromDvmName( value );
			mHasAuiFontPitch = true;
			break;

		case GRID_HEIGHT   :
			// The number is stored without a range check, so "0" or "-2" is kept as given.
			mAuiGridHeight = Integer.parseInt( value );
			mHasAuiGridHeight = true;
			break;

		case GRID_WIDTH    :
			mAuiGridWidth = Integer.parseInt( value );
			mHasAuiGridWidth = true;
			break;

		case HEIGHT        :
			// A new SizeAttribute replaces the old object, so a reference taken earlier from
			// getAuiHeight or getHeight keeps the previous size.
			mAuiHeight = new SizeAttribute( value );
			mHasAuiHeight = true;
			break;

		case HIDDEN        :
			mAuiHidden = Visibility.fromDvmName( value );
			mHasAuiHidden = true;
			break;

		case IS_PASSWORD   :
			mAuiIsPassword = ( Integer.parseInt( value ) != 0 ? true : false );
			mHasAuiIsPassword = true;
			break;

		case JUSTIFY       :
			mAuiJustify = TextJustify.fromDvmName( value );
			mHasAuiJustify = true;
			break;

		case NAME          :
			mAuiName = value;
			mHasAuiName = true;
			break;

		case ORIENTATION   :
			mAuiOrientation = Orientation.fromDvmName( value );
			mHasAuiOrientation = true;
			break;

		case POS_X         :
			mAuiPosX = Integer.parseInt( value );
			mHasAuiPosX = true;
			break;

		case POS_Y         :
			mAuiPosY = Integer.parseInt( value );
			mHasAuiPosY = true;
			break;

		case REVERSE       :
			mAuiReverse = ( Integer.parseInt( value ) != 0 ? true : false ); 
			mHasAuiReverse = true;
			break;

		case SAMPLE        :
			mAuiSample = value;
			mHasAuiSample = true;
			break;

		case SIZE_POLICY   :
			mAuiSizePolicy = SizePolicy.fromDvmName( value );
			mHasAuiSizePolicy = true;
			break;

		case STYLE         :
			mAuiStyle = value;
			mHasAuiStyle = true;
			break;

		case TAG           :
			mAuiTag = value;
			mHasAuiTag = true;
			break;

		case TEXT          :
			mAuiText = value;
			mHasAuiText = true;
			break;

		case TTY_ATTR      :
			mAuiTtyAttr = value;
			mHasAuiTtyAttr = true;
			break;

		case UNDERLINE     :
			mAuiUnderline = ( Integer.parseInt( value ) != 0 ? true : false );
			mHasAuiUnderline = true;
			break;

		case WIDTH         :
			mAuiWidth = new SizeAttribute( value );
			mHasAuiWidth = true;
			break;

		// Types that are not listed in mAttributeTypes change nothing here, but they still reach
		// the superclass below.
		default            :
			break;
		}
		
		// Runs for handled and unhandled types alike, after the local field has been updated.
		super.setAttribute( attr, value );
	}
	
	/**
	 * The typed getters return the fields directly, so they report the defaults until setAttribute
	 * runs; pair each one with its has-method to know whether the value was set.
	 */
	final public boolean isAuiBlink()
	{
		return mAuiBlink;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean isAuiBold()
	{
		return mAuiBold;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public Color getAuiColor()
	{
		return mAuiColor;
	}
	
	final public String getAuiColorCondition()
	{
		return mAuiColorCondition;
	}
	
	final public String getAuiComment()
	{
		return mAuiComment;
	}
	
	final public boolean isAuiDim()
	{
		return mAuiDim;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public FontPitch getAuiFontPitch()
	{
		return mAuiFontPitch;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public int getAuiGridHeight()
	{
		return mAuiGridHeight;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public int getAuiGridWidth()
	{
		return mAuiGridWidth;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public SizeAttribute getAuiHeight()
	{
		return mAuiHeight;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public Visibility getAuiHidden()
	{
		return mAuiHidden;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean isAuiIsPassword()
	{
		return mAuiIsPassword;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public TextJustify getAuiJustify()
	{
		return mAuiJustify;
	}
	
	final public String getAuiName()
	{
		return mAuiName;
	}
	
	final public Orientation getAuiOrientation()
	{
		return mAuiOrientation;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public int getAuiPosX()
	{
		return mAuiPosX;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public int getAuiPosY()
	{
		return mAuiPosY;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean isAuiReverse()
	{
		return mAuiReverse;
	}
	
	final public String getAuiSample()
	{
		return mAuiSample;
	}
	
	final public SizePolicy getAuiSizePolicy()
	{
		return mAuiSizePolicy;
	}
	
	final public String getAuiStyle()
	{
		return mAuiStyle;
	}
	
	final public String getAuiTag()
	{
		return mAuiTag;
	}
	
	final public String getAuiText()
	{
		return mAuiText;
	}
	
	final public String getAuiTtyAttr()
	{
		return mAuiTtyAttr;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean isAuiUnderline()
	{
		return mAuiUnderline;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public SizeAttribute getAuiWidth()
	{
		return mAuiWidth;
	}
	
	/**
	 * The has-methods give the same answers as hasAttribute for the matching type and, once true,
	 * stay true.
	 */
	final public boolean hasAuiBlink()
	{
		return mHasAuiBlink;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiBold()
	{
		return mHasAuiBold;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiColor()
	{
		return mHasAuiColor;
	}
	
	final public boolean hasAuiColorCondition()
	{
		return mHasAuiColorCondition;
	}
	
	final public boolean hasAuiComment()
	{
		return mHasAuiComment;
	}
	
	final public boolean hasAuiDim()
	{
		return mHasAuiDim;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiFontPitch()
	{
		return mHasAuiFontPitch;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiGridHeight()
	{
		return mHasAuiGridHeight;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiGridWidth()
	{
		return mHasAuiGridWidth;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiHeight()
	{
		return mHasAuiHeight;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiHidden()
	{
		return mHasAuiHidden;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiIsPassword()
	{
		return mHasAuiIsPassword;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiJustify()
	{
		return mHasAuiJustify;
	}
	
	final public boolean hasAuiName()
	{
		return mHasAuiName;
	}
	
	final public boolean hasAuiOrientation()
	{
		return mHasAuiOrientation;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiPosX()
	{
		return mHasAuiPosX;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiPosY()
	{
		return mHasAuiPosY;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiReverse()
	{
		return mHasAuiReverse;
	}
	
	final public boolean hasAuiSample()
	{
		return mHasAuiSample;
	}
	
	final public boolean hasAuiSizePolicy()
	{
		return mHasAuiSizePolicy;
	}
	
	final public boolean hasAuiStyle()
	{
		return mHasAuiStyle;
	}
	
	final public boolean hasAuiTag()
	{
		return mHasAuiTag;
	}
	
	final public boolean hasAuiText()
	{
		return mHasAuiText;
	}
	
	final public boolean hasAuiTtyAttr()
	{
		return mHasAuiTtyAttr;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiUnderline()
	{
		return mHasAuiUnderline;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean hasAuiWidth()
	{
		return mHasAuiWidth;
	}
	
	/**
	 * Builds a new controller on every call, passing this node together with the given container
	 * and value node; nothing here keeps or reuses the result.
	 */
	@Override
	final public RadioGroupController createController(
		final IValueContainerNode container, final IValueNode node )
	{
		Log.v( "public RadioGroupController createController(valueContainerNode='"
			,container, "', valueNode='", node, "')" );
		return( new RadioGroupController( this, container, node ) );
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SizeAttribute getWidth()
	{
		// Returns the same object as getAuiWidth; it changes only when setAttribute(WIDTH, ...)
		// installs a new one.
		return( mAuiWidth );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SizeAttribute getHeight()
	{
		// Returns the same object as getAuiHeight, replaced only by setAttribute(HEIGHT, ...).
		return( mAuiHeight );
	}

	/**
	 * Starts from 8 and overrides it by size policy: DYNAMIC gives 3, INITIAL gives 4, and any
	 * other policy keeps 8; for example, a node whose SIZE_POLICY is later set to DYNAMIC returns
	 * 3.
	 */
	@Override
	public int getGridWidthLayoutFlags()
	{
		int flags = 8;
		
		if( hasAuiSizePolicy() )
		{
			if( mAuiSizePolicy == SizePolicy.DYNAMIC )
			{
				flags = 3;
			}
			else if( mAuiSizePolicy == SizePolicy.INITIAL )
			{
				flags = 4;
			}
		}
		
		return( flags );
	}

	/**
	 * Always returns 7, whatever the attributes hold, unlike the width flags, which depend on the
	 * size policy.
	 */
	@Override
	public int getGridHeightLayoutFlags()
	{
		int flags = 7;
		
		return( flags );
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getGridMinimumHeight()
	{
		return( 0 );
	}

	/**
	 * Both grid minimums are the constant 0 and ignore the width, height and grid size attributes.
	 */
	@Override
	public int getGridMinimumWidth()
	{
		return( 0 );
	}

	/**
	 * The stack layout values are constant as well: 1 for the height flags here and 0 for the
	 * minimum height below, whatever the attributes hold.
	 */
	@Override
	public int getStackHeightFlags()
	{
		return 1;
	}

	@Override
	public int getStackMinimumHeight()
	{
		return 0;
	}
	
}
