/*
 * Keeps the state of one table element in a tree of UI nodes and hands the table's behavior to a
 * TableController. setAttribute parses each incoming string into a typed field, marks that
 * attribute as present, and then always passes the pair to the superclass. getAttribute turns the
 * fields back into strings, and hasAttribute reports the presence flags; any type not handled here
 * goes to the superclass. onAdded creates the controller once the node is attached, unless it sits
 * inside a navigator window. The remaining methods answer layout questions (flags, minimum sizes,
 * full screen) and action questions, which all come from the DOUBLE_CLICK value.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.TableColumnLineController;
import com.torberex.gma.client.controllers.TableController;
import com.torberex.gma.core.android.Log;

public final class TableNode extends AbstractMultipleValuesContainerNode implements IStackLayoutableNode, IActionNode, IActionContainerNode {
	
	/**
	 * Each listed type has its own case in hasAttribute, getAttribute and setAttribute. A type
	 * added here without those cases would fall to the superclass branches. The array is static
	 * and getAttributeTypes returns it directly, so every TableNode shares this one instance.
	 */
	private static final AttributeType[] mAttributeTypes =
	{
		AttributeType.ACTION_ACTIVE,
		AttributeType.ACTION_ID_REF,
		AttributeType.ACTIVE,
		AttributeType.AGGREGATE_TEXT,
		AttributeType.BUFFER_SIZE,
		AttributeType.COMMENT,
		AttributeType.CURRENT_COLUMN,
		AttributeType.CURRENT_ROW,
		AttributeType.DIALOG_TYPE,
		AttributeType.DOUBLE_CLICK,
		AttributeType.EXPANDED_COLUMN,
		AttributeType.FILTER,
		AttributeType.NO_FILTER,
		AttributeType.FONT_PITCH,
		AttributeType.FOCUS_ON_FIELD,
		AttributeType.GRID_HEIGHT,
		AttributeType.GRID_WIDTH,
		AttributeType.HEIGHT,
		AttributeType.HIDDEN,
		AttributeType.ID_COLUMN,
		AttributeType.IMAGE_COLLAPSED,
		AttributeType.IMAGE_EXPANDED,
		AttributeType.IMAGE_LEAF,
		AttributeType.IS_NODE_COLUMN,
		AttributeType.IS_TREE,
		AttributeType.MULTI_ROW_SELECTION,
		AttributeType.NAME,
		AttributeType.OFFSET,
			AttributeType.PAGE_SIZE,
		AttributeType.PARENT_ID_COLUMN,
		AttributeType.POS_X,
		AttributeType.POS_Y,
			AttributeType.SAMPLE,
		AttributeType.SIZE,
		AttributeType.SORT_COLUMN,
		AttributeType.SORT_TYPE,
		AttributeType.STYLE,
		AttributeType.TAB_NAME,
		AttributeType.TAG,
		AttributeType.TEXT,
		AttributeType.UNHIDABLE_COLUMNS,
		AttributeType.UNMOVABLE_COLUMNS,
		AttributeType.UNSIZABLE_COLUMNS,
		AttributeType.UNSORTABLE_COLUMNS,
			AttributeType.WANT_FIXED_PAGE_SIZE,
		AttributeType.WIDTH
	};
	
	/**
	 * Stays null until createController runs, normally from onAdded. Each later call replaces it
	 * with a new controller.
	 */
	private TableController	mController;
	/**
	 * Starts at 0 and changes only through setGridMinimumHeight; getGridMinimumHeight returns it
	 * unchanged.
	 */
	private int				mGridMinimumHeight;
	
	public TableNode(Application app, int id, AbstractNode parent)
	{
		super(app, id, parent);
		Log.v("public TableNode(app='", app, "', idRef='", id, "', parent='", parent, "')");
	}
	
	@Override
	public final NodeType getType()
	{
		return NodeType.TABLE;
	}

	@Override
	public AttributeType[] getAttributeTypes()
	{
		// Returns the shared static array rather than a copy, so writing into it would change the
		// answer for every table node.
		return mAttributeTypes;
	}
	
	// *************************************************************************************************************************************
	// AUI
	// *************************************************************************************************************************************
	private boolean		mAuiActionActive		= false;
	/**
	 * These defaults are what the getters and getAttribute report before setAttribute has stored a
	 * value. For example, an unset CURRENT_ROW reads back as "-1" and an unset GRID_WIDTH reads
	 * back as "1". Only the matching presence flag below tells a default apart from a value that
	 * was actually sent.
	 */
	private int			mAuiActionIdRef			= -1;
	private boolean		mAuiActive				= false;
	private String		mAuiAggregateText		= "";
	private int			mAuiBufferSize			= 0;
	private String		mAuiComment				= "";
	private int			mAuiCurrentColumn		= 0;
	private int			mAuiCurrentRow			= -1;
	private DialogType	mAuiDialogType			= DialogType.NONE;
	private String		mAuiDoubleClick			= "";
	private String		mAuiExpandedColumn		= "";
	private String		mAuiFilter				= "";
	private boolean		mAuiNoFilter			= false;
	private boolean		mAuiFocusOnField		= false;
	private FontPitch	mAuiFontPitch			= FontPitch.DEFAULT;
	private int			mAuiGridHeight			= 1;
	private int			mAuiGridWidth			= 1;
	private SizeAttribute	mAuiHeight				= new SizeAttribute();
	private Visibility	mAuiHidden				= Visibility.VISIBLE;
	private String		mAuiIdColumn			= "";
	private String		mAuiImageCollapsed		= "";
	private String		mAuiImageExpanded		= "";
	private String		mAuiImageLeaf			= "";
	private String		mAuiIsNodeColumn		= "";
	private boolean		mAuiIsTree				= false;
	private boolean		mAuiMultiRowSelection	= false;
	private String		mAuiName				= "";
	private int			mAuiOffset				= 0;
	private int			mAuiPageSize			= 0;
	private String		mAuiParentIdColumn		= "";
	private int			mAuiPosX				= 0;
	private int			mAuiPosY				= 0;
	private String		mAuiSample				= "";
	private int			mAuiSize				= 0;
	private int			mAuiSortColumn			= -1;
	private SortType	mAuiSortType			= SortType.NONE;
	private String		mAuiStyle				= "";
	private String		mAuiTabName				= "";
	private String		mAuiTag					= "";
	private String		mAuiText				= "";
	private boolean		mAuiUnhidableColumns	= false;
	private boolean		mAuiUnmovableColumns	= false;
	private boolean		mAuiUnsizableColumns	= false;
	private boolean		mAuiUnsortableColumns	= false;
	private boolean		mAuiWantFixedPageSize	= false;
	private SizeAttribute	mAuiWidth				= new SizeAttribute();
	
	/**
	 * A presence flag becomes true only in its own setAttribute case, after the value has parsed
	 * successfully. Nothing in this class sets a flag back to false, so once an attribute has
	 * arrived, it counts as present for the rest of the node's life.
	 */
	private boolean	mHasAuiActionActive		= false;
	private boolean	mHasAuiActive			= false;
	private boolean	mHasAuiActionIdRef		= false;
	private boolean	mHasAuiAggregateText	= false;
	private boolean	mHasAuiBufferSize		= false;
	private boolean	mHasAuiComment			= false;
	private boolean	mHasAuiCurrentColumn	= false;
	private boolean	mHasAuiCurrentRow		= false;
	private boolean	mHasAuiDialogType		= false;
	private boolean	mHasAuiDoubleClick		= false;
	private boolean	mHasAuiExpandedColumn	= false;
	private boolean	mHasAuiFilter			= false;
	private boolean	mHasAuiNoFilter			= false;
	private boolean	mHasAuiFocusOnField		= false;
	private boolean	mHasAuiFontPitch		= false;
	private boolean	mHasAuiGridHeight		= false;
	private boolean	mHasAuiGridWidth		= false;
	private boolean	mHasAuiHeight			= false;
	private boolean	mHasAuiHidden			= false;
	private boolean	mHasAuiIdColumn			= false;
	private boolean	mHasAuiImageCollapsed	= false;
	private boolean	mHasAuiImageExpanded	= false;
	private boolean	mHasAuiImageLeaf		= false;
	private boolean	mHasAuiIsNodeColumn		= false;
	private boolean	mHasAuiIsTree			= false;
	private boolean	mHasAuiMultiRowSelection= false;
	private boolean	mHasAuiName				= false;
	private boolean	mHasAuiOffset			= false;
	private boolean	mHasAuiPageSize			= false;
	private boolean	mHasAuiParentIdColumn	= false;
	private boolean	mHasAuiPosX				= false;
	private boolean	mHasAuiPosY				= false;
	private boolean	mHasAuiSample			= false;
	private boolean	mHasAuiSize				= false;
	private boolean	mHasAuiSortColumn		= false;
	private boolean	mHasAuiSortType			= false;
	private boolean	mHasAuiStyle			= false;
	private boolean	mHasAuiTabName			= false;
	private boolean	mHasAuiTag				= false;
	private boolean	mHasAuiText				= false;
	private boolean	mHasAuiUnhidableColumns	= false;
	private boolean	mHasAuiUnmovableColumns	= false;
	private boolean	mHasAuiUnsizableColumns	= false;
	private boolean	mHasAuiUnsortableColumns= false;
	private boolean	mHasAuiWantFixedPageSize= false;
	private boolean	mHasAuiWidth			= false;

	@Override
	public final boolean hasAttribute(AttributeType attr)
	{
		// Reports whether setAttribute has stored a value for the type on this node, not whether
		// that value differs from the default. For example, after setting SORT_COLUMN to "-1",
		// this returns true even though the field still equals its default.
		switch(attr)
		{
			case ACTION_ACTIVE:	return mHasAuiActionActive;
			case ACTION_ID_REF:	return mHasAuiActionIdRef;
			case ACTIVE:		return mHasAuiActive;
			case AGGREGATE_TEXT:return mHasAuiAggregateText;
			case BUFFER_SIZE:	return mHasAuiBufferSize;
			case COMMENT:		return mHasAuiComment;
			case CURRENT_COLUMN:return mHasAuiCurrentColumn;
			case CURRENT_ROW:	return mHasAuiCurrentRow;
			case DIALOG_TYPE:	return mHasAuiDialogType;
			case DOUBLE_CLICK:	return mHasAuiDoubleClick;
			case EXPANDED_COLUMN:return mHasAuiExpandedColumn;
			case FILTER:return mHasAuiFilter;
			case NO_FILTER:return mHasAuiNoFilter;
			case FOCUS_ON_FIELD:return mHasAuiFocusOnField;
			case FONT_PITCH:	return mHasAuiFontPitch;
			case GRID_HEIGHT:	return mHasAuiGridHeight;
			case GRID_WIDTH:	return mHasAuiGridWidth;
			case HEIGHT:		return mHasAuiHeight;
			case HIDDEN:		return mHasAuiHidden;
			case ID_COLUMN:		return mHasAuiIdColumn;
			case IMAGE_COLLAPSED:return mHasAuiImageCollapsed;
			case IMAGE_EXPANDED:return mHasAuiImageExpanded;
			case IMAGE_LEAF: return mHasAuiImageLeaf;
			case IS_NODE_COLUMN: return mHasAuiIsNodeColumn;
			case IS_TREE:return mHasAuiIsTree;
			case MULTI_ROW_SELECTION:return mHasAuiMultiRowSelection;
			case NAME:return mHasAuiName;
			case OFFSET:return mHasAuiOffset;
			case PAGE_SIZE:return mHasAuiPageSize;
			case PARENT_ID_COLUMN:return mHasAuiParentIdColumn;
			case POS_X:return mHasAuiPosX;
			case POS_Y:			return mHasAuiPosY;
			case SAMPLE: return mHasAuiSample;
			case SIZE:			return mHasAuiSize;
			case SORT_COLUMN:return mHasAuiSortColumn;
			case SORT_TYPE: return mHasAuiSortType;
			case STYLE: return mHasAuiStyle;
			case TAB_NAME: return mHasAuiTabName;
			case TAG: return mHasAuiTag;
			case TEXT: return mHasAuiText;
			case UNHIDABLE_COLUMNS: return mHasAuiUnhidableColumns;
			case UNMOVABLE_COLUMNS: return mHasAuiUnmovableColumns;
			case UNSIZABLE_COLUMNS: return mHasAuiUnsizableColumns;
			case UNSORTABLE_COLUMNS: return mHasAuiUnsortableColumns;
			case WANT_FIXED_PAGE_SIZE: return mHasAuiWantFixedPageSize;
			case WIDTH: return mHasAuiWidth;
			default:
			{
				return super.hasAttribute(attr);
			}
		}
	}

	@Override
	public final String getAttribute(AttributeType attr)
	{
		switch(attr)
		{
			// Booleans are written as "1" or "0", ints as decimal text, enums through getDvmName,
			// and sizes through toString. Strings come back exactly as stored. For example, a true
			// mAuiMultiRowSelection yields "1", which setAttribute parses back to true.
			case ACTION_ACTIVE:	return mAuiActionActive ? "1" : "0";
			case ACTION_ID_REF:	return Integer.toString(mAuiActionIdRef);
			case ACTIVE:		return mAuiActive ? "1" : "0";
			case AGGREGATE_TEXT: return mAuiAggregateText;
			case BUFFER_SIZE:	return Integer.toString(mAuiBufferSize);
			case COMMENT:		return mAuiComment;
			case CURRENT_COLUMN:return Integer.toString(mAuiCurrentColumn);
			case CURRENT_ROW:	return Integer.toString(mAuiCurrentRow);
			// The enum cases use getDvmName, the counterpart of the fromDvmName calls in
			// setAttribute, so a value read here can be fed back into setAttribute.
			case DIALOG_TYPE:	return mAuiDialogType.getDvmName();
			case DOUBLE_CLICK:	return mAuiDoubleClick;
			case EXPANDED_COLUMN: return mAuiExpandedColumn;
			case FILTER:return mAuiFilter;
			case NO_FILTER: return mAuiNoFilter ? "1":"0";
			case FOCUS_ON_FIELD:return mAuiFocusOnField ? "1":"0";
			case FONT_PITCH:	return mAuiFontPitch.getDvmName();
			case GRID_HEIGHT:	return Integer.toString(mAuiGridHeight);
			case GRID_WIDTH:	return Integer.toString(mAuiGridWidth);
			// HEIGHT and WIDTH rely on SizeAttribute.toString to produce the text form, whatever
			// string built the object.
			case HEIGHT:		return mAuiHeight.toString();
			case HIDDEN:		return mAuiHidden.getDvmName();
			case ID_COLUMN:return mAuiIdColumn;
			case IMAGE_COLLAPSED: return mAuiImageCollapsed;
			case IMAGE_EXPANDED: return mAuiImageExpanded;
			case IMAGE_LEAF: return mAuiImageLeaf;
			case IS_NODE_COLUMN:return mAuiIsNodeColumn;
			case IS_TREE: return mAuiIsTree ? "1":"0";
			case MULTI_ROW_SELECTION: return mAuiMultiRowSelection ? "1":"0";
			case NAME:			return mAuiName;
			case OFFSET:		return Integer.toString(mAuiOffset);
			case PAGE_SIZE:		return Integer.toString(mAuiPageSize);
			case PARENT_ID_COLUMN:return mAuiParentIdColumn;
			case POS_X:			return Integer.toString(mAuiPosX);
			case POS_Y:			return Integer.toString(mAuiPosY);
			case SAMPLE: return mAuiSample;
			case SIZE:			return Integer.toString(mAuiSize);
			case SORT_COLUMN:	return Integer.toString(mAuiSortColumn);
			case SORT_TYPE: return mAuiSortType.getDvmName();
			case STYLE: return mAuiStyle;
			case TAB_NAME: return mAuiTabName;
			case TAG:			return mAuiTag;
			case TEXT: return mAuiText;
			case UNHIDABLE_COLUMNS: return mAuiUnhidableColumns ? "1":"0";
			case UNMOVABLE_COLUMNS: return mAuiUnmovableColumns ? "1":"0";
			case UNSIZABLE_COLUMNS: return mAuiUnsizableColumns ? "1":"0";
			case UNSORTABLE_COLUMNS:return mAuiUnsortableColumns ? "1":"0";
			case WANT_FIXED_PAGE_SIZE: return mAuiWantFixedPageSize ? "1":"0";
			case WIDTH:			return mAuiWidth.toString();
			default:
			{
				// Types this class does not list are answered entirely by the superclass.
				return super.getAttribute(attr);
			}
		}
	}

	@Override
	public void setAttribute(AttributeType attr, String value)
	{
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		
		switch(attr)
		{
			case ACTION_ACTIVE:
			{
				// Integer flags count as true when nonzero. "0" gives false, while "1", "2" or
				// "-1" all give true. Text such as "true" makes Integer.parseInt throw
				// NumberFormatException, which leaves the field and its flag untouched and also
				// skips the super call at the end.
				mAuiActionActive = Integer.parseInt(value) != 0 ? true:false;
				mHasAuiActionActive = true;
				break;
			}
			case ACTION_ID_REF:
			{
				// The int attributes take the parsed number as is, with no range check. A negative
				// BUFFER_SIZE or PAGE_SIZE is stored just like a positive one, and text that is
				// not a decimal int throws before the flag is set.
				mAuiActionIdRef = Integer.parseInt(value);
				mHasAuiActionIdRef = true;
				break;
			}
			case ACTIVE:
			{
				mAuiActive = Integer.parseInt(value) != 0 ? true:false;
				mHasAuiActive = true;
				break;
			}
			case AGGREGATE_TEXT:
			{
				// String attributes keep the given reference unchanged, so an empty string counts
				// as present. A null value would be stored and then returned as null by both
				// getAttribute and the getter.
				mAuiAggregateText = value;
				mHasAuiAggregateText = true;
				break;
			}
			case BUFFER_SIZE:
			{
				mAuiBufferSize = Integer.parseInt(value);
				mHasAuiBufferSize = true;
				break;
			}
			case COMMENT:
			{
				mAuiComment = value;
				mHasAuiComment = true;
				break;
			}
			case CURRENT_COLUMN:
			{
				mAuiCurrentColumn = Integer.parseInt(value);
				mHasAuiCurrentColumn = true;
				break;
			}
			case CURRENT_ROW:
			{
				mAuiCurrentRow = Integer.parseInt(value);
				mHasAuiCurrentRow = true;
				break;
			}
			case DIALOG_TYPE:
			{
				// The enum attributes go through each enum's fromDvmName, the reverse of the
				// getDvmName calls used in getAttribute.
				mAuiDialogType = DialogType.fromDvmName(value);
				mHasAuiDialogType = true;
				break;
			}
			case DOUBLE_CLICK:
			{
				mAuiDoubleClick = value;
				mHasAuiDoubleClick = true;
				break;
			}
			case EXPANDED_COLUMN:
			{
				mAuiExpandedColumn = value;
				mHasAuiExpandedColumn = true;
				break;
			}
			case FILTER:
			{
				mAuiFilter = value;
				mHasAuiFilter = true;
				break;
			}
			case NO_FILTER:
			{
				mAuiNoFilter = Integer.parseInt(value) != 0;
				mHasAuiNoFilter = true;
				break;
			}
			case FOCUS_ON_FIELD:
			{
				mAuiFocusOnField = Integer.parseInt(value) != 0;
				mHasAuiFocusOnField = true;
				break;
			}
			case FONT_PITCH:
			{
				mAuiFontPitch = FontPitch.fromDvmName(value);
				mHasAuiFontPitch = true;
				break;
			}
			case GRID_HEIGHT:
			{
				mAuiGridHeight = Integer.parseInt(value);
				mHasAuiGridHeight = true;
				break;
			}
			case GRID_WIDTH:
			{
				mAuiGridWidth = Integer.parseInt(value);
				mHasAuiGridWidth = true;
				break;
			}
			case HEIGHT:
			{
				// A new SizeAttribute is built on every set, replacing the object that
				// getAuiHeight and getHeight return. Any caller still holding the old object keeps
				// the old size.
				mAuiHeight = new SizeAttribute(value);
				mHasAuiHeight = true;
				break;
			}
			case HIDDEN:
			{
				mAuiHidden = Visibility.fromDvmName(value);
				mHasAuiHidden = true;
				break;
			}
			case ID_COLUMN:
			{
				mAuiIdColumn = value;
				mHasAuiIdColumn = true;
				break;
			}
			case IMAGE_COLLAPSED:
			{
				mAuiImageCollapsed = value;
				mHasAuiImageCollapsed = true;
				break;
			}
			case IMAGE_EXPANDED:
			{
				mAuiImageExpanded = value;
				mHasAuiImageExpanded = true;
				break;
			}
			case IMAGE_LEAF:
			{
				mAuiImageLeaf = value;
				mHasAuiImageLeaf = true;
				break;
			}
			case IS_NODE_COLUMN:
			{
				mAuiIsNodeColumn = value;
				mHasAuiIsNodeColumn = true;
				break;
			}
			case IS_TREE:
			{
				mAuiIsTree = Integer.parseInt(value) != 0;
				mHasAuiIsTree = true;
				break;
			}
			case MULTI_ROW_SELECTION:
			{
				mAuiMultiRowSelection = Integer.parseInt(value) != 0;
				mHasAuiMultiRowSelection = true;
				break;
			}
			case NAME:
			{
				mAuiName = value;
				mHasAuiName = true;
				break;
			}
			case OFFSET:
			{
				mAuiOffset = Integer.parseInt(value);
				mHasAuiOffset = true;
				break;
			}
			case PAGE_SIZE:
			{
				mAuiPageSize = Integer.parseInt(value);
				mHasAuiPageSize = true;
				break;
			}
			case PARENT_ID_COLUMN:
			{
				mAuiParentIdColumn = value;
				mHasAuiParentIdColumn = true;
				break;
			}
			case POS_X:
			{
				mAuiPosX = Integer.parseInt(value);
				mHasAuiPosX = true;
				break;
			}
			case POS_Y:
			{
				mAuiPosY = Integer.parseInt(value);
				mHasAuiPosY = true;
				break;
			}
			case SAMPLE:
			{
				mAuiSample = value;
				mHasAuiSample = true;
				break;
			}
			case SIZE:
			{
				mAuiSize = Integer.parseInt(value);
				mHasAuiSize = true;
				break;
			}
			case SORT_COLUMN:
			{
				mAuiSortColumn = Integer.parseInt(value);
				mHasAuiSortColumn = true;
				break;
			}
			case SORT_TYPE:
			{
				mAuiSortType = SortType.fromDvmName(value);
				mHasAuiSortType = true;
				break;
			}
			case STYLE:
			{
				mAuiStyle = value;
				mHasAuiStyle = true;
				break;
			}
			case TAB_NAME:
			{
				mAuiTabName = value;
				mHasAuiTabName = true;
				break;
			}
			case TAG:
			{
				mAuiTag = value;
				mHasAuiTag = true;
				break;
			}
			case TEXT:
			{
				mAuiText = value;
				mHasAuiText = true;
				break;
			}
			case UNHIDABLE_COLUMNS:
			{
				mAuiUnhidableColumns = Integer.parseInt(value) != 0;
				mHasAuiUnhidableColumns = true;
				break;
			}
			case UNMOVABLE_COLUMNS:
			{
				mAuiUnmovableColumns = Integer.parseInt(value) != 0;
				mHasAuiUnmovableColumns = true;
				break;
			}
			case UNSIZABLE_COLUMNS:
			{
				mAuiUnsizableColumns = Integer.parseInt(value) != 0;
				mHasAuiUnsizableColumns = true;
				break;
			}
			case UNSORTABLE_COLUMNS:
			{
				mAuiUnsortableColumns = Integer.parseInt(value) != 0;
				mHasAuiUnsortableColumns = true;
				break;
			}
			case WANT_FIXED_PAGE_SIZE:
			{
				mAuiWantFixedPageSize = Integer.parseInt(value) != 0;
				mHasAuiWantFixedPageSize = true;
				break;
			}
			case WIDTH:
			{
				mAuiWidth = new SizeAttribute(value);
				mHasAuiWidth = true;
				break;
			}
			// Types not handled here have no local field, but execution still reaches the super
			// call below.
			default:
			{
			}
		}
		
		// Runs after every type, local or not, so the base class also sees each value this node
		// stores. It is skipped only when a parse above throws.
		super.setAttribute(attr, value);
	}

	/**
	 * The getters return the typed fields without checking presence, so callers that need to tell
	 * a sent value from a default must pair them with the matching has method.
	 */
	public final boolean isAuiActionActive() 
	{ 
		return mAuiActionActive; 
	}

	public final int getAuiActionIdRef() 
	{ 
		return mAuiActionIdRef; 
	}

	/**
	 * isActive returns the same field, so both methods always agree.
	 */
	@Override
	public final boolean isAuiActive() 
	{ 
		return mAuiActive; 
	}

	public final String getAuiAggregateText() 
	{ 
		return mAuiAggregateText; 
	}

	public final int getAuiBufferSize() 
	{ 
		return mAuiBufferSize; 
	}

	public final String getAuiComment() 
	{ 
		return mAuiComment; 
	}

	public final int getAuiCurrentColumn() 
	{ 
		return mAuiCurrentColumn; 
	}

	@Override
	public final int getAuiCurrentRow() 
	{ 
		return mAuiCurrentRow; 
	}

	public final DialogType getAuiDialogType() 
	{ 
		return mAuiDialogType; 
	}

	public final String getAuiDoubleClick() 
	{ 
		return mAuiDoubleClick; 
	}

	public final String getAuiExpandedColumn() 
	{ 
		return mAuiExpandedColumn; 
	}

	@Override
	public final String getAuiFilter() 
	{ 
		return mAuiFilter; 
	}

	@Override
	public final boolean isAuiNoFilter() 
	{ 
		return mAuiNoFilter; 
	}

	public final boolean isAuiFocusOnField() 
	{ 
		return mAuiFocusOnField; 
	}

	@Override
	public final FontPitch getAuiFontPitch() 
	{ 
		return mAuiFontPitch; 
	}

	@Override
	public final int getAuiGridHeight() 
	{ 
		return mAuiGridHeight; 
	}

	@Override
	public final int getAuiGridWidth() 
	{ 
		return mAuiGridWidth; 
	}

	@Override
	public final SizeAttribute getAuiHeight() 
	{ 
		return mAuiHeight; 
	}

	@Override
	public final Visibility getAuiHidden() 
	{ 
		return mAuiHidden; 
	}

	public final String getAuiIdColumn() 
	{ 
		return mAuiIdColumn; 
	}

	public final String getAuiImageCollapsed() 
	{ 
		return mAuiImageCollapsed; 
	}

	public final String getAuiImageExpanded() 
	{ 
		return mAuiImageExpanded; 
	}

	public final String getAuiImageLeaf() 
	{ 
		return mAuiImageLeaf; 
	}

	public final String getAuiIsNodeColumn() 
	{ 
		return mAuiIsNodeColumn; 
	}

	public final boolean isAuiIsTree() 
	{ 
		return mAuiIsTree; 
	}

	public final boolean isAuiMultiRowSelection() 
	{ 
		return mAuiMultiRowSelection; 
	}

	@Override
	public final String getAuiName() 
	{ 
		return mAuiName; 
	}

	@Override
	public final int getAuiOffset() 
	{ 
		return mAuiOffset; 
	}

	public final int getAuiPageSize() 
	{ 
		return mAuiPageSize; 
	}

	public final String getAuiParentIdColumn() 
	{ 
		return mAuiParentIdColumn; 
	}

	@Override
	public final int getAuiPosX() 
	{ 
		return mAuiPosX; 
	}

	@Override
	public final int getAuiPosY() 
	{ 
		return mAuiPosY; 
	}

	public final String getAuiSample() 
	{ 
		return mAuiSample; 
	}

	public final int getAuiSize() 
	{ 
		return mAuiSize; 
	}

	public final int getAuiSortColumn() 
	{ 
		return mAuiSortColumn; 
	}

	public final SortType getAuiSortType() 
	{ 
		return mAuiSortType; 
	}

	public final String getAuiStyle() 
	{ 
		return mAuiStyle; 
	}

	public final String getAuiTabName() 
	{ 
		return mAuiTabName; 
	}

	public final String getAuiTag() 
	{ 
		return mAuiTag; 
	}

	public final String getAuiText() 
	{ 
		return mAuiText; 
	}

	public final boolean isAuiUnhidableColumns() 
	{ 
		return mAuiUnhidableColumns; 
	}

	public final boolean isAuiUnmovableColumns() 
	{ 
		return mAuiUnmovableColumns; 
	}

	public final boolean isAuiUnsizableColumns() 
	{ 
		return mAuiUnsizableColumns; 
	}

	public final boolean isAuiUnsortableColumns() 
	{ 
		return mAuiUnsortableColumns; 
	}

	public final boolean isAuiWantFixedPageSize() 
	{ 
		return mAuiWantFixedPageSize; 
	}

	@Override
	public final SizeAttribute getAuiWidth() 
	{ 
		return mAuiWidth; 
	}

	
	/**
	 * The has methods read the same flags as hasAttribute and offer typed shortcuts for each
	 * attribute.
	 */
	public final boolean hasAuiActionActive() 
	{ 
		return mHasAuiActionActive; 
	}

	public final boolean hasAuiActionIdRef() 
	{ 
		return mHasAuiActionIdRef; 
	}

	public final boolean hasAuiActive() 
	{ 
		return mHasAuiActive; 
	}

	public final boolean hasAuiAggregateText() 
	{ 
		return mHasAuiAggregateText; 
	}

	public final boolean hasAuiBufferSize() 
	{ 
		return mHasAuiBufferSize; 
	}

	public final boolean hasAuiComment() 
	{ 
		return mHasAuiComment; 
	}

	public final boolean hasAuiCurrentColumn() 
	{ 
		return mHasAuiCurrentColumn; 
	}

	public final boolean hasAuiCurrentRow() 
	{ 
		return mHasAuiCurrentRow; 
	}

	public final boolean hasAuiDialogType() 
	{ 
		return mHasAuiDialogType; 
	}

	public final boolean hasAuiDoubleClick() 
	{ 
		return mHasAuiDoubleClick; 
	}

	public final boolean hasAuiExpandedColumn() 
	{ 
		return mHasAuiExpandedColumn; 
	}

	public final boolean hasAuiFilter() 
	{ 
		return mHasAuiFilter; 
	}
	
	public final boolean hasAuiFocusOnField() 
	{ 
		return mHasAuiFocusOnField; 
	}

	public final boolean hasAuiNoFilter() 
	{ 
		return mHasAuiNoFilter; 
	}

	@Override
	public final boolean hasAuiFontPitch() 
	{ 
		return mHasAuiFontPitch; 
	}

	@Override
	public final boolean hasAuiGridHeight() 
	{ 
		return mHasAuiGridHeight; 
	}

	@Override
	public final boolean hasAuiGridWidth() 
	{ 
		return mHasAuiGridWidth; 
	}

	@Override
	public final boolean hasAuiHeight() 
	{ 
		return mHasAuiHeight; 
	}

	@Override
	public final boolean hasAuiHidden() 
	{ 
		return mHasAuiHidden; 
	}

	public final boolean hasAuiIdColumn() 
	{ 
		return mHasAuiIdColumn; 
	}

	public final boolean hasAuiImageCollapsed() 
	{ 
		return mHasAuiImageCollapsed; 
	}

	public final boolean hasAuiImageExpanded() 
	{ 
		return mHasAuiImageExpanded; 
	}

	public final boolean hasAuiImageLeaf() 
	{ 
		return mHasAuiImageLeaf; 
	}

	public final boolean hasAuiIsNodeColumn() 
	{ 
		return mHasAuiIsNodeColumn; 
	}

	public final boolean hasAuiIsTree() 
	{ 
		return mHasAuiIsTree; 
	}

	public final boolean hasAuiMultiRowSelection() 
	{ 
		return mHasAuiMultiRowSelection; 
	}

	@Override
	public final boolean hasAuiName() 
	{ 
		return mHasAuiName; 
	}
	
	@Override
	public boolean isActive()
	{
		// Same field as isAuiActive, exposed under the name the overridden supertype uses.
		return mAuiActive;
	}

	public final boolean hasAuiOffset() 
	{ 
		return mHasAuiOffset; 
	}

	public final boolean hasAuiPageSize() 
	{ 
		return mHasAuiPageSize; 
	}

	public final boolean hasAuiParentIdColumn() 
	{ 
		return mHasAuiParentIdColumn; 
	}

	@Override
	public final boolean hasAuiPosX() 
	{ 
		return mHasAuiPosX; 
	}

	@Override
	public final boolean hasAuiPosY() 
	{ 
		return mHasAuiPosY; 
	}

	public final boolean hasAuiSample() 
	{ 
		return mHasAuiSample; 
	}

	public final boolean hasAuiSize() 
	{ 
		return mHasAuiSize; 
	}

	public final boolean hasAuiSortColumn() 
	{ 
		return mHasAuiSortColumn; 
	}

	public final boolean hasAuiSortType() 
	{ 
		return mHasAuiSortType; 
	}

	public final boolean hasAuiStyle() 
	{ 
		return mHasAuiStyle; 
	}

	public final boolean hasAuiTabName() 
	{ 
		return mHasAuiTabName; 
	}

	public final boolean hasAuiTag() 
	{ 
		return mHasAuiTag; 
	}

	public final boolean hasAuiText() 
	{ 
		return mHasAuiText; 
	}

	public final boolean hasAuiUnhidableColumns() 
	{ 
		return mHasAuiUnhidableColumns; 
	}

	public final boolean hasAuiUnmovableColumns() 
	{ 
		return mHasAuiUnmovableColumns; 
	}

	public final boolean hasAuiUnsizableColumns() 
	{ 
		return mHasAuiUnsizableColumns; 
	}

	public final boolean hasAuiUnsortableColumns() 
	{ 
		return mHasAuiUnsortableColumns; 
	}

	public final boolean hasAuiWantFixedPageSize() 
	{ 
		return mHasAuiWantFixedPageSize; 
	}

	@Override
	public final boolean hasAuiWidth() 
	{ 
		return mHasAuiWidth; 
	}

	@Override
	public AbstractController createController(IValueContainerNode container, IValueNode value)
	{
		Log.v("public AbstractController createController(valueContainerNode='", container, "', valueNode='", value, "')");
		
		// Both arguments are ignored. Each call builds a new TableController bound to this node
		// and replaces the previous one, and onAdded calls this with two nulls.
		mController = new TableController(this); 
		return mController;
	}

	@Override
	public final void onAdded() 
	{ 
		Log.v("public void onAdded()");
		
		// Inside a window whose type is NAVIGATOR, the method returns early and no controller is
		// created. getController then returns null, and onNoVMRespond, which needs a controller,
		// must not be reached in that case.
		WindowNode window = getAncestor(WindowNode.class);
		if( window != null && window.getAuiWindowType() == WindowType.NAVIGATOR )
		{
			return;
		}

		// A TreeInfoNode child is reported to the application as the unsupported "TreeView"
		// operation before the controller is created.
		if ( getFirstChild(TreeInfoNode.class) != null )
		{
			getApplication().throwUnsupportedOperationException("TreeView");
		}

		createController(null, null);
	}
	
	@Override
	public final TableController getController() 
	{ 
		// Returns null until createController has run, either through onAdded or called directly.
		return mController;
	}

	@Override
	public boolean isFocusOnField() 
	{
		// Gives the same answer as isAuiFocusOnField.
		return mAuiFocusOnField == true;
	}
	
	@Override
	public AbstractLineController createLineController(ValueNode node)
	{
		Log.v("public AbstractLineController createLineController(valueNode='", node, "')");
		
		// Builds a new TableColumnLineController for the given value node on every call; this node
		// keeps no reference to it.
		return new TableColumnLineController(node);
	}

	@Override
	public boolean isActionActive()
	{
		return mAuiActionActive;
	}

	@Override
	public boolean hasActionName()
	{
		// Becomes true as soon as DOUBLE_CLICK has been set, even when the value is an empty
		// string.
		return mHasAuiDoubleClick;
	}

	@Override
	public String getActionName()
	{
		// Drops everything up to and including the first dot. "grp.act" gives "act", "a.b.c" gives
		// "b.c", "act." gives an empty string, and "act" with no dot comes back unchanged.
		int index = mAuiDoubleClick.indexOf(".");
		if ( index != -1 )
		{
			return mAuiDoubleClick.substring(index + 1);
		}
		return mAuiDoubleClick;
	}
	
	@Override
	public boolean hasActionText()
	{
		// Always false here, whatever attributes have been set.
		return false;
	}

	@Override
	public String getActionText()
	{
		// Returns the raw DOUBLE_CLICK value, with any dotted prefix kept.
		return mAuiDoubleClick;
	}

	@Override
	public String getQualifiedActionName()
	{
		// Also the raw DOUBLE_CLICK value, which is why getActionName removes the prefix while
		// this one keeps it.
		return mAuiDoubleClick;
	}

	@Override
	public boolean canTakeFullScreen()
	{
		Log.v("public boolean canTakeFullScreen()");
		
		// The answer rests entirely on isSingleLayoutableNode from the base class.
		return isSingleLayoutableNode();
	}

	@Override
	public IMenuActionNode getActionNode(String qualifiedActionName) 
	{ 
    	// Action lookup goes to the nearest WindowNode ancestor. The result is null when the node
    	// has no window ancestor.
    	WindowNode window = getAncestor(WindowNode.class);
        if ( window != null)
        {
        	return window.getActionNode(qualifiedActionName);
        }
    
        return null;
	}

	@Override
	public boolean containsActionWithImage()
	{
		Log.v("public boolean containsActionWithImage()");
		
		// Always false; the method only logs the call.
		return false;
	}

	@Override
	public final SizeAttribute getWidth() 
	{ 
		// getWidth and getHeight return the same objects as getAuiWidth and getAuiHeight, which a
		// later WIDTH or HEIGHT attribute replaces.
		return mAuiWidth;
	}
	
	@Override
	public SizeAttribute getHeight() 
	{ 
		return mAuiHeight; 
	}

	@Override
	public int getGridHeightLayoutFlags()
	{
	    final int flag;
	    
	    // When isSingleLayoutableNode is true, the base value is 16, so the result is 16 | 0x100 =
	    // 272. Otherwise the base is 19, which is 16 | 3, giving 19 | 0x100 = 275. Bit 0x100 is
	    // set either way, and the two results differ only in the low two bits.
	    if (isSingleLayoutableNode())
	    	flag = 16;
	    else
	    	flag = 19;
	    
	    return flag | 0x100;
	}

	@Override
	public int getGridWidthLayoutFlags()
	{
		// A constant 16, equal to the base value that getGridHeightLayoutFlags uses for a single
		// layoutable node.
		return 16;
	}

	@Override
	public int getStackHeightFlags()
	{
		// A constant 1, whatever attributes have been set.
		return 1;
	}

	@Override
	public int getGridMinimumWidth()
	{
		// Reads the table_grid_minimum_width dimension resource from the application's activity on
		// every call. getDimensionPixelSize converts that dimension to whole pixels for the
		// current screen.
		return getApplication().getActivity().getResources().getDimensionPixelSize(com.torberex.gma.core.R.dimen.table_grid_minimum_width);
	}

	@Override
	public int getGridMinimumHeight()
	{
		return mGridMinimumHeight;
	}
	
	public void setGridMinimumHeight(int minimumHeight)
	{
		Log.v("public void setGridMinimumHeight(minimumHeight='", minimumHeight, "')");
		
		// Stores the value as given, with no range check, so zero or a negative value is kept and
		// returned by getGridMinimumHeight.
		mGridMinimumHeight = minimumHeight;
	}

	@Override
	public int getStackMinimumHeight()
	{
		// A constant 0, so this node adds no minimum height in a stack layout.
		return 0;
	}

	@Override
	public void onNoVMRespond()
	{
		Log.v("public void onNoVMRespond()");
		
		// Forwards the missing-response event to the controller. This requires that a controller
		// exists, so onAdded must have created it, or createController must have been called
		// directly.
		getController().onNoVMResponse();
	}

}
