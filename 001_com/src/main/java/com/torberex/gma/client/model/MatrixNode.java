package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

import java.util.List;

/**
 * Model node for one field of a scroll grid (a matrix): the field container of its lines, holding
 * the field's dialog state and its current row; the values of its lines are the ValueNodes of its
 * ValueList. It keeps each attribute as a typed field plus a flag that records whether a value has
 * arrived, and hands all values on to the base node as well.
 */
public final class MatrixNode extends AbstractNode implements IValueContainerNode
{
	/**
	 * Defaults used until the matching attribute is set. getAttribute also reports them, for
	 * example "0" for booleans and "" for strings.
	 */
	private boolean mAuiActive = false;
	private String mAuiColName = "";
	private int mAuiCurrentRow = -1;
	private int mAuiOffset = 0;
	private int mAuiPageSize = 0;
	private int mAuiSize = 0;
	private int mAuiCursor = 0;
	private int mAuiCursor2 = 0;
	private String mAuiDefaultValue = "";
	private DialogType mAuiDialogType = DialogType.NONE;
	private boolean mAuiDirty = false;
	private int mAuiFieldId = 0;
	private Visibility mAuiHidden = Visibility.VISIBLE;
	private String mAuiInclude = "";
	private String mAuiName = "";
	private boolean mAuiNoEntry = false;
	private boolean mAuiNotNull = false;
	private boolean mAuiNumAlign = false;
	private boolean mAuiRequired = false;
	private String mAuiSqlTabName = "";
	private String mAuiSqlType = "";
	private int mAuiTabIndex = 0;
	private int mAuiTabIndexRt = 0;
	private String mAuiTag = "";
	private String mAuiText = "";
	private boolean mAuiTouched = false;
	private boolean mAuiUnhidable = false;
	private boolean mAuiUnmovable = false;
	private boolean mAuiUnsizable = false;
	private boolean mAuiUnsortable = false;
	private VariableType mAuiVarType = new VariableType();
	
	/**
	 * Each flag becomes true on the first accepted value for its attribute and never goes back to
	 * false here.
	 */
	private boolean mHasAuiActive = false;
	private boolean mHasAuiColName = false;
	private boolean mHasAuiCurrentRow = false;
	private boolean mHasAuiOffset = false;
	private boolean mHasAuiPageSize = false;
	private boolean mHasAuiSize = false;
	private boolean mHasAuiCursor = false;
	private boolean mHasAuiCursor2 = false;
	private boolean mHasAuiDefaultValue = false;
	private boolean mHasAuiDialogType = false;
	private boolean mHasAuiDirty = false;
	private boolean mHasAuiFieldId = false;
	private boolean mHasAuiHidden = false;
	private boolean mHasAuiInclude = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiNoEntry = false;
	private boolean mHasAuiNotNull = false;
	private boolean mHasAuiNumAlign = false;
	private boolean mHasAuiRequired = false;
	private boolean mHasAuiSqlTabName = false;
	private boolean mHasAuiSqlType = false;
	private boolean mHasAuiTabIndex = false;
	private boolean mHasAuiTabIndexRt = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiTouched = false;
	private boolean mHasAuiUnhidable = false;
	private boolean mHasAuiUnmovable = false;
	private boolean mHasAuiUnsizable = false;
	private boolean mHasAuiUnsortable = false;
	private boolean mHasAuiVarType = false;
	
	/**
	 * The id and parent go straight to the base node; this class adds only logging.
	 */
	public MatrixNode(Application app, int idRef, AbstractNode parent)
	{
		super(app, idRef, parent);
		
		Log.v("public MatrixNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}
	
	@Override
	public final NodeType getType()
	{
		return NodeType.MATRIX;
	}
	
	/**
	 * Every instance returns the same static array, not a copy.
	 */
	@Override
	public AttributeType[] getAttributeTypes()
	{
		return mAttributeTypes;
	}
	
	/**
	 * True only after setAttribute has accepted a value for that attribute. Values that fail to
	 * parse leave it false, and nothing shown here resets it.
	 */
	@Override
	public final boolean hasAttribute(AttributeType attr)
	{
		switch (attr)
		{
		case ACTIVE:
			return mHasAuiActive;
		case COL_NAME:
			return mHasAuiColName;
		case CURRENT_ROW:
			return mHasAuiCurrentRow;
		case OFFSET:
			return mHasAuiOffset;
		case PAGE_SIZE:
			return mHasAuiPageSize;
		case SIZE:
			return mHasAuiSize;
		case CURSOR:
			return mHasAuiCursor;
		case CURSOR2:
			return mHasAuiCursor2;
		case DEFAULT_VALUE:
			return mHasAuiDefaultValue;
		case DIALOG_TYPE:
			return mHasAuiDialogType;
		case DIRTY:
			return mHasAuiDirty;
		case FIELD_ID:
			return mHasAuiFieldId;
		case HIDDEN:
			return mHasAuiHidden;
		case INCLUDE:
			return mHasAuiInclude;
		case NAME:
			return mHasAuiName;
		case NO_ENTRY:
			return mHasAuiNoEntry;
		case NOT_NULL:
			return mHasAuiNotNull;
		case NUM_ALIGN:
			return mHasAuiNumAlign;
		case REQUIRED:
			return mHasAuiRequired;
		case SQL_TAB_NAME:
			return mHasAuiSqlTabName;
		case SQL_TYPE:
			return mHasAuiSqlType;
		case TAB_INDEX:
			return mHasAuiTabIndex;
		case TAB_INDEX_RT:
			return mHasAuiTabIndexRt;
		case TAG:
			return mHasAuiTag;
		case TEXT:
			return mHasAuiText;
		case TOUCHED:
			return mHasAuiTouched;
		case UNHIDABLE:
			return mHasAuiUnhidable;
		case UNMOVABLE:
			return mHasAuiUnmovable;
		case UNSIZABLE:
			return mHasAuiUnsizable;
		case UNSORTABLE:
			return mHasAuiUnsortable;
		case VAR_TYPE:
			return mHasAuiVarType;
		default:
			return super.hasAttribute(attr);
		}
	}
	
	/**
	 * Returns each attribute as protocol text: booleans as "1" or "0", ints in decimal, enums by
	 * their DVM name. An attribute that was never set still returns its field default, so callers
	 * must use hasAttribute to tell a sent value from a default.
	 */
	@Override
	public final String getAttribute(AttributeType attr)
	{
		switch (attr)
		{
		case ACTIVE:
			// Encoded this way so that the value parses back to the same boolean in setAttribute.
			return (mAuiActive) ? "1" : "0";
		case COL_NAME:
			return mAuiColName;
		case CURRENT_ROW:
			return Integer.toString(mAuiCurrentRow);
		case OFFSET:
			return Integer.toString(mAuiOffset);
		case PAGE_SIZE:
			return Integer.toString(mAuiPageSize);
		case SIZE:
			return Integer.toString(mAuiSize);
		case CURSOR:
			return Integer.toString(mAuiCursor);
		case CURSOR2:
			return Integer.toString(mAuiCursor2);
		case DEFAULT_VALUE:
			return mAuiDefaultValue;
		case DIALOG_TYPE:
			return mAuiDialogType.getDvmName();
		case DIRTY:
			return (mAuiDirty) ? "1" : "0";
		case FIELD_ID:
			return Integer.toString(mAuiFieldId);
		case HIDDEN:
			return mAuiHidden.getDvmName();
		case INCLUDE:
			return mAuiInclude;
		case NAME:
			return mAuiName;
		case NO_ENTRY:
			return (mAuiNoEntry) ? "1" : "0";
		case NOT_NULL:
			return (mAuiNotNull) ? "1" : "0";
		case NUM_ALIGN:
			return (mAuiNumAlign) ? "1" : "0";
		case REQUIRED:
			return (mAuiRequired) ? "1" : "0";
		case SQL_TAB_NAME:
			return mAuiSqlTabName;
		case SQL_TYPE:
			return mAuiSqlType;
		case TAB_INDEX:
			return Integer.toString(mAuiTabIndex);
		case TAB_INDEX_RT:
			return Integer.toString(mAuiTabIndexRt);
		case TAG:
			return mAuiTag;
		case TEXT:
			return mAuiText;
		case TOUCHED:
			return (mAuiTouched) ? "1" : "0";
		case UNHIDABLE:
			return (mAuiUnhidable) ? "1" : "0";
		case UNMOVABLE:
			return (mAuiUnmovable) ? "1" : "0";
		case UNSIZABLE:
			return (mAuiUnsizable) ? "1" : "0";
		case UNSORTABLE:
			return (mAuiUnsortable) ? "1" : "0";
		case VAR_TYPE:
			return mAuiVarType.getDvmName();
		default:
			return super.getAttribute(attr);
		}
	}
	
	/**
	 * Applies one attribute value: the typed field is set first, then its has-flag, then the base
	 * class gets the same pair for every attribute, including those handled here. If
	 * Integer.parseInt throws NumberFormatException on a non-numeric value, the field, the
	 * has-flag and the base class all stay unchanged.
	 */
	@Override
	public void setAttribute(AttributeType attr, String value)
	{
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		
		switch (attr)
		{
		// Any non-zero integer means true, so "2" and "-1" both set the flag. getAttribute then
		// reports it as "1", so the raw text is not kept.
		case ACTIVE:
			mAuiActive = Integer.parseInt(value) != 0;
			mHasAuiActive = true;
			break;
		case COL_NAME:
			mAuiColName = value;
			mHasAuiColName = true;
			break;
		case CURRENT_ROW:
			mAuiCurrentRow = Integer.parseInt(value);
			mHasAuiCurrentRow = true;
			break;
		case OFFSET:
			mAuiOffset = Integer.parseInt(value);
			mHasAuiOffset = true;
			break;
		case PAGE_SIZE:
			mAuiPageSize = Integer.parseInt(value);
			mHasAuiPageSize = true;
			break;
		case SIZE:
			mAuiSize = Integer.parseInt(value);
			mHasAuiSize = true;
			break;
		case CURSOR:
			mAuiCursor = Integer.parseInt(value);
			mHasAuiCursor = true;
			break;
		case CURSOR2:
			mAuiCursor2 = Integer.parseInt(value);
			mHasAuiCursor2 = true;
			break;
		case DEFAULT_VALUE:
			mAuiDefaultValue = value;
			mHasAuiDefaultValue = true;
			break;
		case DIALOG_TYPE:
			mAuiDialogType = DialogType.fromDvmName(value);
			mHasAuiDialogType = true;
			break;
		case DIRTY:
			mAuiDirty = Integer.parseInt(value) != 0;
			mHasAuiDirty = true;
			break;
		case FIELD_ID:
			mAuiFieldId = Integer.parseInt(value);
			mHasAuiFieldId = true;
			break;
		case HIDDEN:
			mAuiHidden = Visibility.fromDvmName(value);
			mHasAuiHidden = true;
			break;
		case INCLUDE:
			mAuiInclude = value;
			mHasAuiInclude = true;
			break;
		case NAME:
			mAuiName = value;
			mHasAuiName = true;
			break;
		case NO_ENTRY:
			mAuiNoEntry = Integer.parseInt(value) != 0;
			mHasAuiNoEntry = true;
			break;
		case NOT_NULL:
			mAuiNotNull = Integer.parseInt(value) != 0;
			mHasAuiNotNull = true;
			break;
		case NUM_ALIGN:
			mAuiNumAlign = Integer.parseInt(value) != 0;
			mHasAuiNumAlign = true;
			break;
		case REQUIRED:
			mAuiRequired = Integer.parseInt(value) != 0;
			mHasAuiRequired = true;
			break;
		case SQL_TAB_NAME:
			mAuiSqlTabName = value;
			mHasAuiSqlTabName = true;
			break;
		case SQL_TYPE:
			mAuiSqlType = value;
			mHasAuiSqlType = true;
			break;
		case TAB_INDEX:
			mAuiTabIndex = Integer.parseInt(value);
			mHasAuiTabIndex = true;
			break;
		case TAB_INDEX_RT:
			mAuiTabIndexRt = Integer.parseInt(value);
			mHasAuiTabIndexRt = true;
			break;
		case TAG:
			mAuiTag = value;
			mHasAuiTag = true;
			break;
		case TEXT:
			mAuiText = value;
			mHasAuiText = true;
			break;
		case TOUCHED:
			mAuiTouched = Integer.parseInt(value) != 0;
			mHasAuiTouched = true;
			break;
		case UNHIDABLE:
			mAuiUnhidable = Integer.parseInt(value) != 0;
			mHasAuiUnhidable = true;
			break;
		case UNMOVABLE:
			mAuiUnmovable = Integer.parseInt(value) != 0;
			mHasAuiUnmovable = true;
			break;
		case UNSIZABLE:
			mAuiUnsizable = Integer.parseInt(value) != 0;
			mHasAuiUnsizable = true;
			break;
		case UNSORTABLE:
			mAuiUnsortable = Integer.parseInt(value) != 0;
			mHasAuiUnsortable = true;
			break;
		// Each update builds a new VariableType, so a reference from getAuiVarType() obtained
		// earlier keeps the old type.
		case VAR_TYPE:
			mAuiVarType = new VariableType(value);
			mHasAuiVarType = true;
			break;
		// Attributes not listed here are stored only by the base class.
		default:
			break;
		}
		
		// This runs after the switch, so the base class sees the value only once the local field
		// has accepted it.
		super.setAttribute(attr, value);
	}
	
	@Override
	public final boolean isAuiActive()
	{
		return mAuiActive;
	}
	
	/** AUI "currentRow" attribute */
	public final int getAuiCurrentRow()
	{
		return mAuiCurrentRow;
	}
	
	public final boolean hasAuiCurrentRow()
	{
		return mHasAuiCurrentRow;
	}
	
	/** AUI "offset" attribute */
	public final int getAuiOffset()
	{
		return mAuiOffset;
	}
	
	public final boolean hasAuiOffset()
	{
		return mHasAuiOffset;
	}
	
	/** AUI "pageSize" attribute */
	public final int getAuiPageSize()
	{
		return mAuiPageSize;
	}
	
	public final boolean hasAuiPageSize()
	{
		return mHasAuiPageSize;
	}
	
	/** AUI "size" attribute */
	public final int getAuiSize()
	{
		return mAuiSize;
	}
	
	public final boolean hasAuiSize()
	{
		return mHasAuiSize;
	}
	
	@Override
	public final String getAuiColName()
	{
		return mAuiColName;
	}
	
	@Override
	public final int getAuiCursor()
	{
		return mAuiCursor;
	}
	
	@Override
	public final int getAuiCursor2()
	{
		return mAuiCursor2;
	}
	
	@Override
	public final String getAuiDefaultValue()
	{
		return mAuiDefaultValue;
	}
	
	@Override
	public final DialogType getAuiDialogType()
	{
		return mAuiDialogType;
	}
	
	@Override
	public final boolean isAuiDirty()
	{
		return mAuiDirty;
	}
	
	@Override
	public final int getAuiFieldId()
	{
		return mAuiFieldId;
	}
	
	@Override
	public final Visibility getAuiHidden()
	{
		return mAuiHidden;
	}
	
	@Override
	public final String getAuiInclude()
	{
		return mAuiInclude;
	}
	
	@Override
	public final String getAuiName()
	{
		return mAuiName;
	}
	
	@Override
	public final boolean isAuiNoEntry()
	{
		return mAuiNoEntry;
	}
	
	@Override
	public final boolean isAuiNotNull()
	{
		return mAuiNotNull;
	}
	
	@Override
	public final boolean isAuiNumAlign()
	{
		return mAuiNumAlign;
	}
	
	@Override
	public final boolean isAuiRequired()
	{
		return mAuiRequired;
	}
	
	@Override
	public final String getAuiSqlTabName()
	{
		return mAuiSqlTabName;
	}
	
	@Override
	public final String getAuiSqlType()
	{
		return mAuiSqlType;
	}
	
	@Override
	public final int getAuiTabIndex()
	{
		return mAuiTabIndex;
	}
	
	@Override
	public final int getAuiTabIndexRt()
	{
		return mAuiTabIndexRt;
	}
	
	@Override
	public final String getAuiTag()
	{
		return mAuiTag;
	}
	
	@Override
	public final String getAuiText()
	{
		return mAuiText;
	}
	
	@Override
	public final boolean isAuiTouched()
	{
		return mAuiTouched;
	}
	
	@Override
	public final boolean isAuiUnhidable()
	{
		return mAuiUnhidable;
	}
	
	@Override
	public final boolean isAuiUnmovable()
	{
		return mAuiUnmovable;
	}
	
	@Override
	public final boolean isAuiUnsizable()
	{
		return mAuiUnsizable;
	}
	
	@Override
	public final boolean isAuiUnsortable()
	{
		return mAuiUnsortable;
	}
	
	@Override
	public VariableType getAuiVarType()
	{
		return mAuiVarType;
	}
	
	@Override
	public final boolean hasAuiActive()
	{
		return mHasAuiActive;
	}
	
	@Override
	public final boolean hasAuiColName()
	{
		return mHasAuiColName;
	}
	
	@Override
	public final boolean hasAuiCursor()
	{
		return mHasAuiCursor;
	}
	
	@Override
	public final boolean hasAuiCursor2()
	{
		return mHasAuiCursor2;
	}
	
	@Override
	public final boolean hasAuiDefaultValue()
	{
		return mHasAuiDefaultValue;
	}
	
	@Override
	public final boolean hasAuiDialogType()
	{
		return mHasAuiDialogType;
	}
	
	@Override
	public final boolean hasAuiDirty()
	{
		return mHasAuiDirty;
	}
	
	@Override
	public final boolean hasAuiFieldId()
	{
		return mHasAuiFieldId;
	}
	
	@Override
	public final boolean hasAuiHidden()
	{
		return mHasAuiHidden;
	}
	
	@Override
	public final boolean hasAuiInclude()
	{
		return mHasAuiInclude;
	}
	
	@Override
	public final boolean hasAuiName()
	{
		return mHasAuiName;
	}
	
	@Override
	public final boolean hasAuiNoEntry()
	{
		return mHasAuiNoEntry;
	}
	
	@Override
	public final boolean hasAuiNotNull()
	{
		return mHasAuiNotNull;
	}
	
	@Override
	public final boolean hasAuiNumAlign()
	{
		return mHasAuiNumAlign;
	}
	
	@Override
	public final boolean hasAuiRequired()
	{
		return mHasAuiRequired;
	}
	
	@Override
	public final boolean hasAuiSqlTabName()
	{
		return mHasAuiSqlTabName;
	}
	
	@Override
	public final boolean hasAuiSqlType()
	{
		return mHasAuiSqlType;
	}
	
	@Override
	public final boolean hasAuiTabIndex()
	{
		return mHasAuiTabIndex;
	}
	
	@Override
	public final boolean hasAuiTabIndexRt()
	{
		return mHasAuiTabIndexRt;
	}
	
	@Override
	public final boolean hasAuiTag()
	{
		return mHasAuiTag;
	}
	
	@Override
	public final boolean hasAuiText()
	{
		return mHasAuiText;
	}
	
	@Override
	public final boolean hasAuiTouched()
	{
		return mHasAuiTouched;
	}
	
	@Override
	public final boolean hasAuiUnhidable()
	{
		return mHasAuiUnhidable;
	}
	
	@Override
	public final boolean hasAuiUnmovable()
	{
		return mHasAuiUnmovable;
	}
	
	@Override
	public final boolean hasAuiUnsizable()
	{
		return mHasAuiUnsizable;
	}
	
	@Override
	public final boolean hasAuiUnsortable()
	{
		return mHasAuiUnsortable;
	}
	
	@Override
	public final boolean hasAuiVarType()
	{
		return mHasAuiVarType;
	}
	
	/**
	 * Reacts to a batch of attribute changes. The Input Array check runs only when DIALOG_TYPE is
	 * in the batch, so a matrix that already holds INPUT_ARRAY is not checked again on later
	 * updates.
	 */
	@Override
	public void onSetAttributes(List<AttributeType> attributes)
	{
		Log.v("public void onSetAttributes(attributes='", attributes, "')");
		
		if (attributes.contains(AttributeType.DIALOG_TYPE) && getAuiDialogType() == DialogType.INPUT_ARRAY)
		{
			getApplication().throwUnsupportedOperationException("Input Array");
		}
		
		// Only the first ValueListNode child is visited. Any further value lists under this matrix
		// do not receive the batch.
		ValueListNode vl = getFirstChild(ValueListNode.class);
		if (vl != null)
		{
			// Each value node gets the matrix as the sender: the line controller handles the
			// matrix's own attributes, such as its current row, from that sender.
			for (ValueNode node : vl.getChildren(ValueNode.class))
				node.onSetAttributes(this, attributes);
		}
	}
	
	/**
	 * This list must match the cases in hasAttribute, getAttribute and setAttribute. An attribute
	 * missing from a switch falls through to the base class, and that class then answers for it.
	 */
	private static final AttributeType[] mAttributeTypes =
	{
		AttributeType.ACTIVE,
		AttributeType.COL_NAME,
		AttributeType.CURRENT_ROW,
		AttributeType.OFFSET,
		AttributeType.PAGE_SIZE,
		AttributeType.SIZE,
		AttributeType.CURSOR,
		AttributeType.CURSOR2,
		AttributeType.DEFAULT_VALUE,
		AttributeType.DIALOG_TYPE,
		AttributeType.DIRTY,
		AttributeType.FIELD_ID,
		AttributeType.HIDDEN,
		AttributeType.INCLUDE,
		AttributeType.NAME,
		AttributeType.NO_ENTRY,
		AttributeType.NOT_NULL,
		AttributeType.NUM_ALIGN,
		AttributeType.REQUIRED,
		AttributeType.SQL_TAB_NAME,
		AttributeType.SQL_TYPE,
		AttributeType.TAB_INDEX,
		AttributeType.TAB_INDEX_RT,
		AttributeType.TAG,
		AttributeType.TEXT,
		AttributeType.TOUCHED,
		AttributeType.UNHIDABLE,
		AttributeType.UNMOVABLE,
		AttributeType.UNSIZABLE,
		AttributeType.UNSORTABLE,
		AttributeType.VAR_TYPE
	};
}
