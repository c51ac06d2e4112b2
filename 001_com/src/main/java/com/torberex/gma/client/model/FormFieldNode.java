/*
 * Stores the attributes of one form field node as typed fields, each with a flag that records
 * whether it has ever been set. setAttribute parses the incoming string into the typed field, sets
 * its flag and then passes the pair to the superclass. getAttribute turns the typed value back
 * into a string: booleans become "1" or "0", ints become decimal text, and the enum-like types go
 * through getDvmName. hasAttribute reports the flags. Any attribute type not handled here falls
 * through to AbstractNode. onAdded builds the controllers once the node sits in the tree, and
 * onSetAttributes checks a changed dialog type and passes the change list on to the form field
 * controller.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.FormFieldController;
import com.torberex.gma.core.android.Log;

import java.util.List;

/**
 * The typed getters return the stored value even when its flag is still false, so a caller that
 * must tell an unset attribute from its default (for example "" or 0) has to check the matching
 * hasAui method first.
 */
public final class FormFieldNode extends AbstractNode implements IValueContainerNode, IValueNode
{

    /**
     * Only links the node into the tree through AbstractNode; no controller exists until onAdded
     * runs.
     */
    public FormFieldNode(final Application app, final int idRef, final AbstractNode parent)
    {
        super(app, idRef, parent);

        Log.v("public FormFieldNode(app='", app, "', idRef='", Integer.valueOf(idRef), "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType()
    {
        return NodeType.FORM_FIELD;
    }

    /**
     * Lists 29 attribute types, and each one has a case in hasAttribute, getAttribute and
     * setAttribute plus a value field and a has-flag below; a new attribute needs all five, or it
     * silently falls through to the superclass.
     */
    private static final AttributeType[] mAttributeTypes = {AttributeType.ACTIVE, AttributeType.COL_NAME,
            AttributeType.CURSOR, AttributeType.CURSOR2, AttributeType.DEFAULT_VALUE, AttributeType.DIALOG_TYPE,
            AttributeType.DIRTY, AttributeType.FIELD_ID, AttributeType.HIDDEN, AttributeType.INCLUDE,
            AttributeType.NAME, AttributeType.NO_ENTRY, AttributeType.NOT_NULL, AttributeType.NUM_ALIGN,
            AttributeType.REQUIRED, AttributeType.SCREEN_RECORD, AttributeType.SQL_TAB_NAME, AttributeType.SQL_TYPE,
            AttributeType.TAB_INDEX, AttributeType.TAB_INDEX_RT, AttributeType.TAG, AttributeType.TEXT,
            AttributeType.TOUCHED, AttributeType.UNHIDABLE, AttributeType.UNMOVABLE, AttributeType.UNSIZABLE,
            AttributeType.UNSORTABLE, AttributeType.VALUE, AttributeType.VAR_TYPE};

    @Override
    public AttributeType[] getAttributeTypes()
    {
        // The shared static array is returned as it is, not copied, so every FormFieldNode hands
        // out the same instance and callers must not write into it.
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(final AttributeType attribute)
    {
        // A case returns true only after setAttribute has stored that attribute successfully;
        // types not listed here are answered by AbstractNode.
        switch (attribute)
        {
        case ACTIVE:
            return mHasAuiActive;
        case COL_NAME:
            return mHasAuiColName;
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
        case SCREEN_RECORD:
            return mHasAuiScreenRecord;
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
        case VALUE:
            return mHasAuiValue;
        case VAR_TYPE:
            return mHasAuiVarType;

        default:
            return super.hasAttribute(attribute);
        }
    }

    @Override
    public final String getAttribute(final AttributeType attribute)
    {
        // Strings come back from the typed fields, not from the original input, so values are
        // normalised: after setAttribute(ACTIVE, "5") this returns "1", and after
        // setAttribute(CURSOR, "007") it returns "7".
        switch (attribute)
        {
        case ACTIVE:
            return (mAuiActive ? "1" : "0");
        case COL_NAME:
            return mAuiColName;
        case CURSOR:
            // An unset int attribute yields "0" rather than null, which is indistinguishable from
            // an explicit zero without hasAttribute.
            return Integer.toString(mAuiCursor);
        case CURSOR2:
            return Integer.toString(mAuiCursor2);
        case DEFAULT_VALUE:
            return mAuiDefaultValue;
        case DIALOG_TYPE:
            // DIALOG_TYPE, HIDDEN and VAR_TYPE are rendered through getDvmName on the stored
            // object, so the text depends on what fromDvmName or the VariableType constructor kept
            // from the input.
            return mAuiDialogType.getDvmName();
        case DIRTY:
            return (mAuiDirty ? "1" : "0");
        case FIELD_ID:
            return Integer.toString(mAuiFieldId);
        case HIDDEN:
            return mAuiHidden.getDvmName();
        case INCLUDE:
            return mAuiInclude;
        case NAME:
            return mAuiName;
        case NO_ENTRY:
            return (mAuiNoEntry ? "1" : "0");
        case NOT_NULL:
            return (mAuiNotNull ? "1" : "0");
        case NUM_ALIGN:
            return (mAuiNumAlign ? "1" : "0");
        case REQUIRED:
            return (mAuiRequired ? "1" : "0");
        case SCREEN_RECORD:
            return mAuiScreenRecord;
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
            return (mAuiTouched ? "1" : "0");
        case UNHIDABLE:
            return (mAuiUnhidable ? "1" : "0");
        case UNMOVABLE:
            return (mAuiUnmovable ? "1" : "0");
        case UNSIZABLE:
            return (mAuiUnsizable ? "1" : "0");
        case UNSORTABLE:
            return (mAuiUnsortable ? "1" : "0");
        case VALUE:
            return mAuiValue;
        case VAR_TYPE:
            return mAuiVarType.getDvmName();

        default:
            return super.getAttribute(attribute);
        }
    }

    @Override
    public void setAttribute(final AttributeType attribute, final String value)
    {
        // Logs each incoming attribute before parsing, so a value that later fails to parse still
        // appears in the log.
        Log.v("public void setAttribute(attr='", attribute, "', value='", value, "')");

        switch (attribute)
        {
        case ACTIVE:
            // Any non-zero integer counts as true, so "1", "2" and "-1" all set the field to true.
            // A value that is not an integer, including "", makes Integer.parseInt throw
            // NumberFormatException before the flag is set, so the flag keeps its old state and
            // super.setAttribute is not reached.
            mAuiActive = (Integer.parseInt(value) != 0);
            mHasAuiActive = true;
            break;
        case COL_NAME:
            mAuiColName = value;
            mHasAuiColName = true;
            break;
        case CURSOR:
            // Integer fields take the parsed value as it is; there is no range check, so a
            // negative cursor or tab index is stored unchanged.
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
            // Stores the mapped DialogType; onSetAttributes later checks this stored value for
            // INPUT_ARRAY.
            mAuiDialogType = DialogType.fromDvmName(value);
            mHasAuiDialogType = true;
            break;
        case DIRTY:
            mAuiDirty = (Integer.parseInt(value) != 0);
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
            mAuiNoEntry = (Integer.parseInt(value) != 0);
            mHasAuiNoEntry = true;
            break;
        case NOT_NULL:
            mAuiNotNull = (Integer.parseInt(value) != 0);
            mHasAuiNotNull = true;
            break;
        case NUM_ALIGN:
            mAuiNumAlign = (Integer.parseInt(value) != 0);
            mHasAuiNumAlign = true;
            break;
        case REQUIRED:
            mAuiRequired = (Integer.parseInt(value) != 0);
            mHasAuiRequired = true;
            break;
        case SCREEN_RECORD:
            mAuiScreenRecord = value;
            mHasAuiScreenRecord = true;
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
            mAuiTouched = (Integer.parseInt(value) != 0);
            mHasAuiTouched = true;
            break;
        case UNHIDABLE:
            mAuiUnhidable = (Integer.parseInt(value) != 0);
            mHasAuiUnhidable = true;
            break;
        case UNMOVABLE:
            mAuiUnmovable = (Integer.parseInt(value) != 0);
            mHasAuiUnmovable = true;
            break;
        case UNSIZABLE:
            mAuiUnsizable = (Integer.parseInt(value) != 0);
            mHasAuiUnsizable = true;
            break;
        case UNSORTABLE:
            mAuiUnsortable = (Integer.parseInt(value) != 0);
            mHasAuiUnsortable = true;
            break;
        case VALUE:
            mAuiValue = value;
            mHasAuiValue = true;
            break;
        case VAR_TYPE:
            // Each VAR_TYPE update builds a new VariableType from the string, replacing the
            // default instance created at field initialisation.
            mAuiVarType = new VariableType(value);
            mHasAuiVarType = true;
            break;

        default:
            // Attribute types not listed keep no copy in this class and are handled only by the
            // superclass call below.
            break;
        }

        // Runs for every attribute, after the local field and flag have been updated, and is
        // skipped only when parsing above throws.
        super.setAttribute(attribute, value);
    }

    @Override
    public final boolean isAuiActive()
    {
        return mAuiActive;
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

    public final String getAuiScreenRecord()
    {
        return mAuiScreenRecord;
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
    public final String getAuiValue()
    {
        return mAuiValue;
    }

    @Override
    public VariableType getAuiVarType()
    {
        return mAuiVarType;
    }

    /**
     * These flag getters return the same booleans that hasAttribute reads, so both ways of asking
     * give the same answer.
     */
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

    public final boolean hasAuiScreenRecord()
    {
        return mHasAuiScreenRecord;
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
    public final boolean hasAuiValue()
    {
        return mHasAuiValue;
    }

    @Override
    public final boolean hasAuiVarType()
    {
        return mHasAuiVarType;
    }

    /**
     * Controller creation waits until the node has been added because it needs the window ancestor
     * and the first child, neither of which exists at construction time.
     */
    @Override
    public final void onAdded()
    {
        Log.v("public void onAdded()");

        // A null result (no window ancestor) does not stop the method; only an ancestor of window
        // type NAVIGATOR does.
        WindowNode windowNode = getAncestor(WindowNode.class);

        //A form field inside a navigator window gets no controller
        if ((windowNode != null) && windowNode.getAuiWindowType() == WindowType.NAVIGATOR)
        {
            return;
        }

        //Controllers are only created for a form field that has a child
        if (getChildCount() > 0)
        {
            // The FormFieldController is made only for stacked layouts; elsewhere
            // getFormFieldController stays null, which onSetAttributes checks for.
            final boolean isFieldInStackedLayout = isInStackedLayout();
            if (isFieldInStackedLayout)
            {
                mFormFieldController = new FormFieldController(this);
            }

            // Only the first child is used; any further children play no part in controller
            // creation.
            AbstractNode childNode = getChild(0);

            if (!(childNode instanceof AbstractDecorationNode))
            {
                // The FormFieldController, if one was built above, is already assigned when this
                // throws, so the node can be left with that controller but no focusable
                // controller.
                throw new RuntimeException(
                        "Child node must inherit AbstractDecorationNode. Child node class is '" + childNode.getClass().getName() + "'");
            }

            // The decoration child builds the controller, receiving this node in both arguments;
            // the result is what getController returns, and it stays null for navigator windows
            // and childless fields.
            mFocusableController = ((AbstractDecorationNode) childNode).createController(this, this);
        }
    }

    /**
     * Defaults that the getters and getAttribute report until setAttribute overwrites them, for
     * example "" for strings, 0 for ints, DialogType.NONE and Visibility.VISIBLE.
     */
    private boolean mAuiActive = false;
    private String mAuiColName = "";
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
    private String mAuiScreenRecord = "";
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
    private String mAuiValue = "";
    private VariableType mAuiVarType = new VariableType();

    /**
     * Flags start false, become true on the first successful setAttribute for their attribute, and
     * are never cleared in this class.
     */
    private boolean mHasAuiActive = false;
    private boolean mHasAuiColName = false;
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
    private boolean mHasAuiScreenRecord = false;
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
    private boolean mHasAuiValue = false;
    private boolean mHasAuiVarType = false;

    /**
     * Stays null until onAdded creates it, and also afterwards when the field has no child or is
     * in a navigator window.
     */
    private AbstractController mFocusableController;
    private FormFieldController mFormFieldController;

    /**
     * May return null: the controller exists only for fields in a stacked layout that had a child
     * when onAdded ran.
     */
    public FormFieldController getFormFieldController()
    {
        return mFormFieldController;
    }

    @Override
    public final AbstractController getController()
    {
        return mFocusableController;
    }

    @Override
    public void onSetAttributes(final List<AttributeType> attributes)
    {
        Log.v("public void onSetAttributes(attributes='", attributes, "')");

        // The dialog type is checked only when DIALOG_TYPE is among the attributes just changed,
        // and the test uses the value setAttribute has already stored.
        if (attributes.contains(AttributeType.DIALOG_TYPE))
        {
            if (getAuiDialogType() == DialogType.INPUT_ARRAY)
            {
                //Input arrays are not supported on form fields
                getApplication().throwUnsupportedOperationException("Input Array");
            }
        }

        // Forwarded only when onAdded created a FormFieldController, that is, for stacked layouts.
        if (getFormFieldController() != null)
            getFormFieldController().onSetAttributes(attributes);

        // The superclass sees the change list after the dialog type check and after the form field
        // controller has been notified.
        super.onSetAttributes(attributes);
    }

    @Override
    public boolean canTakeFullScreen()
    {
        Log.v("public boolean canTakeFullScreen()");

        // The cast has no instanceof guard; onAdded enforces the decoration type only for fields
        // with a child outside navigator windows, so another child type fails here with
        // ClassCastException. The null test covers getChild returning null, and in that case the
        // answer is false.
        AbstractDecorationNode n = (AbstractDecorationNode) getChild(0);
        if (n != null)
            return n.canFormFieldTakeFullScreen();
        else
            return false;
    }
}
