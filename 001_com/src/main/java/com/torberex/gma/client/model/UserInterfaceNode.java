/*
 * Keeps the user interface state that arrives as named string attributes, parsing each one into a
 * typed field and setting a matching flag that records whether that attribute was ever received.
 * setAttribute parses and flags a value and then forwards it to the base node. getAttribute turns
 * stored values back into strings, and hasAttribute reports the flags; attributes outside this
 * node's list go to the base class. After a batch of attributes, onSetAttributes tells the
 * application when the runtime status was among them. The remaining methods derive things from the
 * node tree: the title and image come from the current window, its form and its menu, and a
 * recursive walk collects the nodes that can hold actions.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.UserInterfaceController;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of the state of the User Interface of the client application.
 */
public final class UserInterfaceNode extends AbstractNode
{
    // <editor-fold defaultstate="collapsed" desc="Fields">
    /**
     * Holds a fixed list of all attribute types which can be set
     * on for this node.
     */
    private static final AttributeType[] mAttributeTypes = new AttributeType[]
    {
        AttributeType.CHAR_LENGTH_SEMANTICS,
        AttributeType.CLICKED_CANVAS_ITEM_ID,
        AttributeType.COMMENT_LINE,
        AttributeType.COMMENT_LINE_HIDDEN,
        AttributeType.CONTAINER,
        AttributeType.CURRENT_WINDOW,
        AttributeType.DB_CENTURY,
        AttributeType.DB_DATE,
        AttributeType.DECIMAL_SEPARATOR,
        AttributeType.ERROR_LINE,
        AttributeType.FIELD_ORDER,
        AttributeType.FIELD_SELECTION,
        AttributeType.FOCUS,
        AttributeType.FORM_LINE,
        AttributeType.HEIGHT,
        AttributeType.IMAGE,
        AttributeType.INPUT_WRAP,
        AttributeType.MENU_LINE,
        AttributeType.MESSAGE_LINE,
        AttributeType.NAME,
        AttributeType.PROC_ID,
        AttributeType.PROC_ID_PARENT,
        AttributeType.PROC_ID_WAITING,
        AttributeType.PROMPT_LINE,
        AttributeType.RUNTIME_STATUS,
        AttributeType.TAG,
        AttributeType.TEXT,
        AttributeType.THOUSANDS_SEPARATOR,
        AttributeType.TYPE,
        AttributeType.UI_MODE,
        AttributeType.WIDTH
    };

    /** Holds the associated controller */
    private UserInterfaceController mUserInterfaceController;

    // aui attributes, sorted by alphabetical order

    private boolean mAuiCharLengthSemantics = false;

    /**
     * Numeric and string fields start at 0 or "" until setAttribute stores a value, so a 0 here
     * can mean either "sent as 0" or "never sent"; the matching mHasAui flag tells the two apart.
     */
    private int mAuiClickedCanvasItemId = 0;

    private int mAuiCommentLine = 0;

    private int mAuiCommentLineHidden = 0;

    private String mAuiContainer = "";

    /**
     * Holds a node identifier; getCurrentWindowNode treats 0 or a negative value as "no current
     * window".
     */
    private int mAuiCurrentWindow = 0;

    private String mAuiDbCentury = "";

    private String mAuiDbDate = "";

    private String mAuiDecimalSeparator = "";

    private int mAuiErrorLine = 0;

    /**
     * Until FIELD_ORDER arrives, getAttribute still reports this default's name rather than an
     * empty value.
     */
    private FieldOrder mAuiFieldOrder = FieldOrder.UNCONSTRAINED;

    private int mAuiFieldSelection = 0;

    /**
     * Identifier of the focused node, looked up by getFocusedNode.
     */
    private int mAuiFocus = 0;

    private int mAuiFormLine = 0;

    /**
     * Height and width are replaced by a new SizeAttribute on each set; until then this default
     * object is what getAuiHeight and getAttribute return.
     */
    private SizeAttribute mAuiHeight = new SizeAttribute();

    private String mAuiImage = "";

    private boolean mAuiInputWrap = false;

    private int mAuiMenuLine = 0;

    private int mAuiMessageLine = 0;

    private String mAuiName = "";

    private String mAuiProcId = "";

    private String mAuiProcIdParent = "";

    private String mAuiProcIdWaiting = "";

    private int mAuiPromptLine = 0;

    /**
     * Default reported before any RUNTIME_STATUS attribute arrives; onSetAttributes passes the
     * stored value to the application once one does.
     */
    private RuntimeStatus mAuiRuntimeStatus = RuntimeStatus.INTERACTIVE;

    private String mAuiTag = "";

    private String mAuiText = "";

    private String mAuiThousandsSeparator = "";

    private String mAuiType = "";

    private UiMode mAuiUiMode = UiMode.DEFAULT;

    private SizeAttribute mAuiWidth = new SizeAttribute();

    // Flags for the above fields, sorted by alphabetical order

    private boolean mHasAuiCharLengthSemantics = false;

    /**
     * Each flag starts false and becomes true only in setAttribute; nothing in this class sets a
     * flag back to false, so a flag stays true after its first value.
     */
    private boolean mHasAuiClickedCanvasItemId = false;

    private boolean mHasAuiCommentLine = false;

    private boolean mHasAuiCommentLineHidden = false;

    private boolean mHasAuiContainer = false;

    private boolean mHasAuiCurrentWindow = false;

    private boolean mHasAuiDbCentury = false;

    private boolean mHasAuiDbDate = false;

    private boolean mHasAuiDecimalSeparator = false;

    private boolean mHasAuiErrorLine = false;

    private boolean mHasAuiFieldOrder = false;

    private boolean mHasAuiFieldSelection = false;

    private boolean mHasAuiFocus = false;

    private boolean mHasAuiFormLine = false;

    private boolean mHasAuiHeight = false;

    private boolean mHasAuiImage = false;

    private boolean mHasAuiInputWrap = false;

    private boolean mHasAuiMenuLine = false;

    private boolean mHasAuiMessageLine = false;

    private boolean mHasAuiName = false;

    private boolean mHasAuiProcId = false;

    private boolean mHasAuiProcIdParent = false;

    private boolean mHasAuiProcIdWaiting = false;

    private boolean mHasAuiPromptLine = false;

    private boolean mHasAuiRuntimeStatus = false;

    private boolean mHasAuiTag = false;

    private boolean mHasAuiText = false;

    private boolean mHasAuiThousandsSeparator = false;

    private boolean mHasAuiType = false;

    private boolean mHasAuiUiMode = false;

    private boolean mHasAuiWidth = false;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    /**
     * Creates a new User Interface node.
     * @param app The application
     * @param identifier A number that uniquely identifies this node for the current DVM instance
     * @param parent The parent node
     */
    public UserInterfaceNode(
        final Application     app,
        final int             identifier,
        final AbstractNode    parent)
    {
        // The controller is not built here; it is created in onAdded, so getController returns
        // null until the node has been added.
        super(app, identifier, parent);
        Log.v("public UserInterfaceNode(app='", app, "', idRef='", identifier,
            "', parent='", parent, "')");
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Property Accessors">
    @Override
    public final NodeType getType()
    {
        // Always the same node type, whatever attributes have been set.
        return NodeType.USER_INTERFACE;
    }

    @Override
    public AttributeType[] getAttributeTypes()
    {
        // The same static array is handed to every caller and every instance, so callers must not
        // write into it.
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(final AttributeType attr)
    {
        // Each attribute in this node's list answers with its own flag; a null attr makes the
        // switch throw NullPointerException.
        switch (attr)
        {
            case CHAR_LENGTH_SEMANTICS:
                return mHasAuiCharLengthSemantics;

            case CLICKED_CANVAS_ITEM_ID:
                return mHasAuiClickedCanvasItemId;

            case COMMENT_LINE:
                return mHasAuiCommentLine;

            case COMMENT_LINE_HIDDEN:
                return mHasAuiCommentLineHidden;

            case CONTAINER:
                return mHasAuiContainer;

            case CURRENT_WINDOW:
                return mHasAuiCurrentWindow;

            case DB_CENTURY:
                return mHasAuiDbCentury;

            case DB_DATE:
                return mHasAuiDbDate;

            case DECIMAL_SEPARATOR:
                return mHasAuiDecimalSeparator;

            case ERROR_LINE:
                return mHasAuiErrorLine;

            case FIELD_ORDER:
                return mHasAuiFieldOrder;

            case FIELD_SELECTION:
                return mHasAuiFieldSelection;

            case FOCUS:
                return mHasAuiFocus;

            case FORM_LINE:
                return mHasAuiFormLine;

            case HEIGHT:
                return mHasAuiHeight;

            case IMAGE:
                return mHasAuiImage;

            case INPUT_WRAP:
                return mHasAuiInputWrap;

            case MENU_LINE:
                return mHasAuiMenuLine;

            case MESSAGE_LINE:
                return mHasAuiMessageLine;

            case NAME:
                return mHasAuiName;

            case PROC_ID:
                return mHasAuiProcId;

            case PROC_ID_PARENT:
                return mHasAuiProcIdParent;

            case PROC_ID_WAITING:
                return mHasAuiProcIdWaiting;

            case PROMPT_LINE:
                return mHasAuiPromptLine;

            case RUNTIME_STATUS:
                return mHasAuiRuntimeStatus;

            case TAG:
                return mHasAuiTag;

            case TEXT:
                return mHasAuiText;

            case THOUSANDS_SEPARATOR:
                return mHasAuiThousandsSeparator;

            case TYPE:
                return mHasAuiType;

            case UI_MODE:
                return mHasAuiUiMode;

            case WIDTH:
                return mHasAuiWidth;

            default:
                // Attributes this node does not keep are answered by the base node.
                return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(final AttributeType attr)
    {
        // Values are rendered even when their flag is false, so an unset COMMENT_LINE yields "0"
        // and an unset NAME yields ""; check hasAttribute first to tell a default from a received
        // value.
        switch (attr)
        {
            case CHAR_LENGTH_SEMANTICS:
                // Booleans come back as "1" or "0"; because setAttribute treats any non-zero
                // number as true, a received "2" is read back as "1".
                return (mAuiCharLengthSemantics ? "1" : "0");

            case CLICKED_CANVAS_ITEM_ID:
                return Integer.toString(mAuiClickedCanvasItemId);

            case COMMENT_LINE:
                return Integer.toString(mAuiCommentLine);

            case COMMENT_LINE_HIDDEN:
                return Integer.toString(mAuiCommentLineHidden);

            case CONTAINER:
                return mAuiContainer;

            case CURRENT_WINDOW:
                return Integer.toString(mAuiCurrentWindow);

            case DB_CENTURY:
                return mAuiDbCentury;

            case DB_DATE:
                return mAuiDbDate;

            case DECIMAL_SEPARATOR:
                return mAuiDecimalSeparator;

            case ERROR_LINE:
                return Integer.toString(mAuiErrorLine);

            case FIELD_ORDER:
                // Enum-valued attributes are rendered through getDvmName, the counterpart of the
                // fromDvmName conversion used in setAttribute.
                return mAuiFieldOrder.getDvmName();

            case FIELD_SELECTION:
                return Integer.toString(mAuiFieldSelection);

            case FOCUS:
                return Integer.toString(mAuiFocus);

            case FORM_LINE:
                return Integer.toString(mAuiFormLine);

            case HEIGHT:
                // The SizeAttribute decides its own string form.
                return mAuiHeight.toString();

            case IMAGE:
                return mAuiImage;

            case INPUT_WRAP:
                return (mAuiInputWrap ? "1" : "0");

            case MENU_LINE:
                return Integer.toString(mAuiMenuLine);

            case MESSAGE_LINE:
                return Integer.toString(mAuiMessageLine);

            case NAME:
                return mAuiName;

            case PROC_ID:
                return mAuiProcId;

            case PROC_ID_PARENT:
                return mAuiProcIdParent;

            case PROC_ID_WAITING:
                return mAuiProcIdWaiting;

            case PROMPT_LINE:
                return Integer.toString(mAuiPromptLine);

            case RUNTIME_STATUS:
                return mAuiRuntimeStatus.getDvmName();

            case TAG:
                return mAuiTag;

            case TEXT:
                return mAuiText;

            case THOUSANDS_SEPARATOR:
                return mAuiThousandsSeparator;

            case TYPE:
                return mAuiType;

            case UI_MODE:
                return mAuiUiMode.getDvmName();

            case WIDTH:
                return mAuiWidth.toString();

            default:
                return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(final AttributeType attr, final String value)
    {
        // Logs every call, including attributes this node does not keep.
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr)
        {
            case CHAR_LENGTH_SEMANTICS:
                // A numeric value is parsed first; a non-numeric or null value makes
                // Integer.parseInt throw NumberFormatException before the flag is set, so the
                // field, the flag and the base node all stay unchanged. Any non-zero number counts
                // as true, for example "5" gives true.
                mAuiCharLengthSemantics = (Integer.parseInt(value) != 0);
                mHasAuiCharLengthSemantics = true;
                break;

            case CLICKED_CANVAS_ITEM_ID:
                // Negative numbers such as "-1" parse normally; a value outside the int range
                // throws, just as a non-numeric one does.
                mAuiClickedCanvasItemId = Integer.parseInt(value);
                mHasAuiClickedCanvasItemId = true;
                break;

            case COMMENT_LINE:
                mAuiCommentLine = Integer.parseInt(value);
                mHasAuiCommentLine = true;
                break;

            case COMMENT_LINE_HIDDEN:
                mAuiCommentLineHidden = Integer.parseInt(value);
                mHasAuiCommentLineHidden = true;
                break;

            case CONTAINER:
                // String attributes are stored as received, with no trimming or conversion.
                mAuiContainer = value;
                mHasAuiContainer = true;
                break;

            case CURRENT_WINDOW:
                mAuiCurrentWindow = Integer.parseInt(value);
                mHasAuiCurrentWindow = true;
                break;

            case DB_CENTURY:
                mAuiDbCentury = value;
                mHasAuiDbCentury = true;
                break;

            case DB_DATE:
                mAuiDbDate = value;
                mHasAuiDbDate = true;
                break;

            case DECIMAL_SEPARATOR:
                mAuiDecimalSeparator = value;
                mHasAuiDecimalSeparator = true;
                break;

            case ERROR_LINE:
                mAuiErrorLine = Integer.parseInt(value);
                mHasAuiErrorLine = true;
                break;

            case FIELD_ORDER:
                // The DVM name is converted through the enum's own lookup; its handling of unknown
                // names lies in FieldOrder.
                mAuiFieldOrder = FieldOrder.fromDvmName(value);
                mHasAuiFieldOrder = true;
                break;

            case FIELD_SELECTION:
                mAuiFieldSelection = Integer.parseInt(value);
                mHasAuiFieldSelection = true;
                break;

            case FOCUS:
                mAuiFocus = Integer.parseInt(value);
                mHasAuiFocus = true;
                break;

            case FORM_LINE:
                mAuiFormLine = Integer.parseInt(value);
                mHasAuiFormLine = true;
                break;

            case HEIGHT:
                // A new object replaces the old one instead of changing it, so a SizeAttribute
                // obtained earlier from getAuiHeight keeps the earlier size.
                mAuiHeight = new SizeAttribute(value);
                mHasAuiHeight = true;
                break;

            case IMAGE:
                mAuiImage = value;
                mHasAuiImage = true;
                break;

            case INPUT_WRAP:
                mAuiInputWrap = (Integer.parseInt(value) != 0);
                mHasAuiInputWrap = true;
                break;

            case MENU_LINE:
                mAuiMenuLine = Integer.parseInt(value);
                mHasAuiMenuLine = true;
                break;

            case MESSAGE_LINE:
                mAuiMessageLine = Integer.parseInt(value);
                mHasAuiMessageLine = true;
                break;

            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;

            case PROC_ID:
                mAuiProcId = value;
                mHasAuiProcId = true;
                break;

            case PROC_ID_PARENT:
                mAuiProcIdParent = value;
                mHasAuiProcIdParent = true;
                break;

            case PROC_ID_WAITING:
                mAuiProcIdWaiting = value;
                mHasAuiProcIdWaiting = true;
                break;

            case PROMPT_LINE:
                mAuiPromptLine = Integer.parseInt(value);
                mHasAuiPromptLine = true;
                break;

            case RUNTIME_STATUS:
                // The new status only reaches the application later, when onSetAttributes sees
                // RUNTIME_STATUS in its list.
                mAuiRuntimeStatus = RuntimeStatus.fromDvmName(value);
                mHasAuiRuntimeStatus = true;
                break;

            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;

            case TEXT:
                mAuiText = value;
                mHasAuiText = true;
                break;

            case THOUSANDS_SEPARATOR:
                mAuiThousandsSeparator = value;
                mHasAuiThousandsSeparator = true;
                break;

            case TYPE:
                mAuiType = value;
                mHasAuiType = true;
                break;

            case UI_MODE:
                mAuiUiMode = UiMode.fromDvmName(value);
                mHasAuiUiMode = true;
                break;

            case WIDTH:
                mAuiWidth = new SizeAttribute(value);
                mHasAuiWidth = true;
                break;

            // Attributes not in this node's list are stored only by the base node below.
            default:
                break;
        }

        // The base node receives every attribute, including the ones handled above, but only after
        // local parsing has succeeded.
        super.setAttribute(attr, value);
    }

    // Aui properties

    public final boolean isAuiCharLengthSemantics()
    {
        // Getters return the stored value, or the field default if the attribute never arrived;
        // pair them with the hasAui methods when the difference matters.
        return mAuiCharLengthSemantics;
    }

    public final int getAuiClickedCanvasItemId()
    {
        return mAuiClickedCanvasItemId;
    }

    public final int getAuiCommentLine()
    {
        return mAuiCommentLine;
    }

    public final int getAuiCommentLineHidden()
    {
        return mAuiCommentLineHidden;
    }

    public final String getAuiContainer()
    {
        return mAuiContainer;
    }

    public final int getAuiCurrentWindow()
    {
        return mAuiCurrentWindow;
    }

    public final String getAuiDbCentury()
    {
        return mAuiDbCentury;
    }

    public final String getAuiDbDate()
    {
        return mAuiDbDate;
    }

    public final String getAuiDecimalSeparator()
    {
        return mAuiDecimalSeparator;
    }

    public final int getAuiErrorLine()
    {
        return mAuiErrorLine;
    }

    public final FieldOrder getAuiFieldOrder()
    {
        return mAuiFieldOrder;
    }

    public final int getAuiFieldSelection()
    {
        return mAuiFieldSelection;
    }

    public final int getAuiFocus()
    {
        return mAuiFocus;
    }

    public final int getAuiFormLine()
    {
        return mAuiFormLine;
    }

    public final SizeAttribute getAuiHeight()
    {
        // Returns the live object held by the node; it is swapped for a new instance on the next
        // HEIGHT value.
        return mAuiHeight;
    }

    public final String getAuiImage()
    {
        return mAuiImage;
    }

    public final boolean isAuiInputWrap()
    {
        return mAuiInputWrap;
    }

    public final int getAuiMenuLine()
    {
        return mAuiMenuLine;
    }

    public final int getAuiMessageLine()
    {
        return mAuiMessageLine;
    }

    public final String getAuiName()
    {
        return mAuiName;
    }

    public final String getAuiProcId()
    {
        return mAuiProcId;
    }

    public final String getAuiProcIdParent()
    {
        return mAuiProcIdParent;
    }

    public final String getAuiProcIdWaiting()
    {
        return mAuiProcIdWaiting;
    }

    public final int getAuiPromptLine()
    {
        return mAuiPromptLine;
    }

    public final RuntimeStatus getAuiRuntimeStatus()
    {
        return mAuiRuntimeStatus;
    }

    public final String getAuiTag()
    {
        return mAuiTag;
    }

    public final String getAuiText()
    {
        return mAuiText;
    }

    public final String getAuiThousandsSeparator()
    {
        return mAuiThousandsSeparator;
    }

    public final String getAuiType()
    {
        return mAuiType;
    }

    public final UiMode getAuiUiMode()
    {
        return mAuiUiMode;
    }

    public final SizeAttribute getAuiWidth()
    {
        return mAuiWidth;
    }

    // Has attribute properties

    public final boolean hasAuiCharLengthSemantics()
    {
        // The hasAui methods read the same flags that hasAttribute reports, one for each kept
        // attribute.
        return mHasAuiCharLengthSemantics;
    }

    public final boolean hasAuiClickedCanvasItemId()
    {
        return mHasAuiClickedCanvasItemId;
    }

    public final boolean hasAuiCommentLine()
    {
        return mHasAuiCommentLine;
    }

    public final boolean hasAuiCommentLineHidden()
    {
        return mHasAuiCommentLineHidden;
    }

    public final boolean hasAuiContainer()
    {
        return mHasAuiContainer;
    }

    public final boolean hasAuiCurrentWindow()
    {
        return mHasAuiCurrentWindow;
    }

    public final boolean hasAuiDbCentury()
    {
        return mHasAuiDbCentury;
    }

    public final boolean hasAuiDbDate()
    {
        return mHasAuiDbDate;
    }

    public final boolean hasAuiDecimalSeparator()
    {
        return mHasAuiDecimalSeparator;
    }

    public final boolean hasAuiErrorLine()
    {
        return mHasAuiErrorLine;
    }

    public final boolean hasAuiFieldOrder()
    {
        return mHasAuiFieldOrder;
    }

    public final boolean hasAuiFieldSelection()
    {
        return mHasAuiFieldSelection;
    }

    public final boolean hasAuiFocus()
    {
        return mHasAuiFocus;
    }

    public final boolean hasAuiFormLine()
    {
        return mHasAuiFormLine;
    }

    public final boolean hasAuiHeight()
    {
        return mHasAuiHeight;
    }

    public final boolean hasAuiImage()
    {
        return mHasAuiImage;
    }

    public final boolean hasAuiInputWrap()
    {
        return mHasAuiInputWrap;
    }

    public final boolean hasAuiMenuLine()
    {
        return mHasAuiMenuLine;
    }

    public final boolean hasAuiMessageLine()
    {
        return mHasAuiMessageLine;
    }

    public final boolean hasAuiName()
    {
        return mHasAuiName;
    }

    public final boolean hasAuiProcId()
    {
        return mHasAuiProcId;
    }

    public final boolean hasAuiProcIdParent()
    {
        return mHasAuiProcIdParent;
    }

    public final boolean hasAuiProcIdWaiting()
    {
        return mHasAuiProcIdWaiting;
    }

    public final boolean hasAuiPromptLine()
    {
        return mHasAuiPromptLine;
    }

    public final boolean hasAuiRuntimeStatus()
    {
        return mHasAuiRuntimeStatus;
    }

    public final boolean hasAuiTag()
    {
        return mHasAuiTag;
    }

    public final boolean hasAuiText()
    {
        return mHasAuiText;
    }

    public final boolean hasAuiThousandsSeparator()
    {
        return mHasAuiThousandsSeparator;
    }

    public final boolean hasAuiType()
    {
        return mHasAuiType;
    }

    public final boolean hasAuiUiMode()
    {
        return mHasAuiUiMode;
    }

    public final boolean hasAuiWidth()
    {
        return mHasAuiWidth;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Callbacks">
    @Override
    public final void onAdded()
    {
        Log.v("public void onAdded()");
        // The controller is built once the node has been added and receives this node; it replaces
        // any earlier controller if onAdded runs again.
        mUserInterfaceController = new UserInterfaceController(this);
    }

    @Override
    public final void onRemoved()
    {
        Log.v("public void onRemoved()");
        // The base removal handling runs first, and only then is the connection told it has
        // closed.
        super.onRemoved();
        // Removing this node is treated as the end of the session, so the application's DVM
        // connection is notified.
        getApplication().getActivity().getDvmConnection().onClosed();
    }

    @Override
    public final UserInterfaceController getController()
    {
        // Null before onAdded has run.
        return mUserInterfaceController;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Methods">

    /**
     * Queries the node that currently owns the focus.
     * @return Returns the focused node.
     */
    public AbstractNode getFocusedNode()
    {
        // Uses the stored identifier even if FOCUS never arrived, in which case it asks the nodes
        // manager for identifier 0.
        return getNodesManager().getNode(mAuiFocus);
    }

    /**
     * Gets the active top-level window node.
     * @return The window node, or null if there is no current window.
     */
    public WindowNode getCurrentWindowNode()
    {
        // A window is looked up only if CURRENT_WINDOW has been received with a positive
        // identifier; 0 or a negative value returns null. The cast throws ClassCastException if
        // the identifier names a node that is not a window.
        if (mHasAuiCurrentWindow && mAuiCurrentWindow > 0)
        {
            return (WindowNode)getNodesManager().getNode(mAuiCurrentWindow);
        }

        return null;
    }

    /**
     * Gets the Navigator window, if opened.
     * @return The Navigator window.
     */
    public WindowNode getNavigatorWindowNode()
    {
        // Scans this node's window children in the order getChildren yields them and returns the
        // first one whose window type is the navigator; null if none matches.
        for (WindowNode wn: getChildren(WindowNode.class))
        {
            if (wn.getAuiWindowType() == WindowType.NAVIGATOR)
            {
                return wn;
            }
        }

        return null;
    }

    /**
     * Calculates the title to display.
     *
     * @return The title
     */
    public String getTitle()
    {
        // The user interface's own TEXT is the starting title if it was received, otherwise its
        // NAME, which may be the empty default; this value is kept whenever nothing below
        // overrides it.
        String title = mHasAuiText ? mAuiText : mAuiName;

        final WindowNode windowNode = this.getCurrentWindowNode();
        if (windowNode != null)
        {
            // Whether the current window holds a form decides which nodes may supply the title.
            final FormNode form = windowNode.getFirstChild(FormNode.class);
            if (form != null) // There is a form in this window
            {
                // Check for a text property
                if (windowNode.hasAuiText())
                {
                    // With a form present, the window's text wins over its name, and the menu is
                    // ignored.
                    title = windowNode.getAuiText();
                }
                // Check for a name property.
                else if (!windowNode.getAuiName().isEmpty())
                {
                    // An empty window name is skipped, so the earlier title survives.
                    title = windowNode.getAuiName();
                }
            }
            else
            {
                // No form in this window
                // Try to get menu title
                final MenuNode menu = windowNode.getLastChild(MenuNode.class);
                // Without a form, the order is menu text, window text, menu name, window name. For
                // example, a menu with no text inside a window whose text is "Orders" gives
                // "Orders"; a window without a menu keeps the user interface's own title.
                if (menu != null)
                {
                    // Check for a text property in the menu
                    if (menu.hasAuiText())
                    {
                        title = menu.getAuiText();
                    }
                    // Check for a text property in the window
                    else if (windowNode.hasAuiText())
                    {
                        title = windowNode.getAuiText();
                    }
                    // Check for a name property in the menu
                    else if (!menu.getAuiName().isEmpty())
                    {
                        title = menu.getAuiName();
                    }
                    // Check for a name property in the window
                    else if (!windowNode.getAuiName().isEmpty())
                    {
                        title = windowNode.getAuiName();
                    }
                }
            }
        }

        return title;
    }

    /**
     * Calculates the image to display.
     * @return The image name
     */
    public String getImage()
    {
        // Null, not "", when no IMAGE was received here; callers must handle a null result.
        String image = mHasAuiImage ? mAuiImage : null;

        final WindowNode windowNode = this.getCurrentWindowNode();
        if (windowNode != null)
        {
            final FormNode form = windowNode.getFirstChild(FormNode.class);
            // Later steps override earlier ones: the window image is taken first, then replaced by
            // a form image if the form has one.
            if (windowNode.hasAuiImage())
            {
                image = windowNode.getAuiImage();
            }

            if (form != null && form.hasAuiImage())
            {
                // A form image takes priority over any menu image.
                image = form.getAuiImage();
            }
            else
            {
                // No form image in this window.
                // Try to get the header image from a (non-dialog) menu
                final MenuNode menu = windowNode.getLastChild(MenuNode.class);
                // Otherwise the last menu's image is used unless that menu has the dialog style.
                // For example, with window image "a", a form without an image, and a menu of
                // another style with image "b", the result is "b"; if the menu has the dialog
                // style, it stays "a".
                if (menu != null &&
                    menu.hasAuiImage() &&
                    menu.getAuiStyle() != MenuNode.MenuStyle.DIALOG)
                {
                    image = menu.getAuiImage();
                }
            }
        }

        return image;
    }

    /**
     * Finds recursively all action container nodes (nodes that can contain action nodes).
     * @return The list of all action container nodes
     */
    public ArrayList<IActionContainerNode> getActionContainerNodes()
    {
        // The walk starts at this node, which is not one of the collected types, so only
        // descendants can be added.
        final ArrayList<IActionContainerNode> nodes = new ArrayList<>();
        fillActionContainerNodes(this, nodes);
        return nodes;
    }

    /**
     * Fills the specified containerNodes with all action container nodes (nodes
     * that can contain action nodes).
     * @param node Node which is going to be checked for container nodes
     * @param containerNodes Action container nodes list to fill
     */
    private void fillActionContainerNodes(
        final AbstractNode          node,
        final ArrayList<IActionContainerNode> containerNodes)
    {
        // Logs on every recursive call, once per node visited.
        Log.v("private void fillActionContainerNodes(node='", node,
            "', containerNodes='", containerNodes, "')");

        // Only these four node types are collected; each is cast to IActionContainerNode, so a
        // type in this list that does not implement it would throw ClassCastException.
        if (node instanceof ToolBarNode ||
            node instanceof TableNode ||
            node instanceof DialogNode ||
            node instanceof MenuNode)
        {
            containerNodes.add((IActionContainerNode)node);
        }

        // Depth-first, parent before children, so a container always appears before any containers
        // nested inside it.
        for (final AbstractNode child: node.getChildren())
        {
            fillActionContainerNodes(child, containerNodes);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Overrides">

    @Override
    public void onSetAttributes(final List<AttributeType> attrs)
    {
        Log.v("public void onSetAttributes(attributes='", attrs, "')");
        // The base node handles the batch before this node reacts to it.
        super.onSetAttributes(attrs);

        for (final AttributeType attr: attrs)
        {
            switch(attr)
            {
                // Only RUNTIME_STATUS triggers a notification, which uses the value setAttribute
                // has already stored; a list that names it twice notifies twice.
                case RUNTIME_STATUS:
                    final Application app = getApplication();
                    app.onRuntimeStatusChanged(mAuiRuntimeStatus);
                    break;

                default:
                    // attribute not handled
                    break;
            }
        }
    }

    // </editor-fold>
}
