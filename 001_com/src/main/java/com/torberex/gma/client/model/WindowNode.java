/*
 * Models one window in the client's node tree. It holds a fixed set of window attributes, each as
 * a typed field paired with a flag that records whether setAttribute has ever supplied it.
 * setAttribute parses incoming strings into those fields, getAttribute turns them back into
 * strings and hasAttribute reports the flags; attribute types outside the set go to AbstractNode.
 * onAdded picks a controller from the window type and name, so both must already be set when it
 * runs. The remaining methods search child nodes for the active action container or a dialog
 * action, and use an optional split view controller to decide whether actions may be shown.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.PromptController;
import com.torberex.gma.client.controllers.WindowController;
import com.torberex.gma.client.controllers.WindowSplitViewController;
import com.torberex.gma.core.android.Log;

import java.util.List;

public final class WindowNode extends AbstractNode {

	/**
	 * Static array shared by every WindowNode and returned as is by getAttributeTypes, so all
	 * instances report the same array object.
	 */
	private static final AttributeType[] mAttributeTypes = { AttributeType.BLINK,
			AttributeType.BOLD,
			AttributeType.BORDER,
			AttributeType.COLOR,
			AttributeType.COMMENT_LINE,
			AttributeType.COMMENT_LINE_HIDDEN,
			AttributeType.DIM,
			AttributeType.ERROR_LINE,
			AttributeType.FORM_LINE,
			AttributeType.GRID_HEIGHT,
			AttributeType.GRID_WIDTH,
			AttributeType.HEIGHT,
			AttributeType.IMAGE,
			AttributeType.IS_PASSWORD,
			AttributeType.MENU_LINE,
			AttributeType.MESSAGE_LINE,
			AttributeType.NAME,
			AttributeType.PARENT,
			AttributeType.POS_X,
			AttributeType.POS_Y,
			AttributeType.PROMPT_LINE,
			AttributeType.REVERSE,
			AttributeType.STYLE,
			AttributeType.TAG,
			AttributeType.TEXT,
			AttributeType.UNDERLINE,
			AttributeType.WIDTH, 
			AttributeType.WINDOW_TYPE};
	/**
	 * Assigned only in onAdded; it stays null before onAdded and for a NAVIGATOR window whose name
	 * is not "Prompt".
	 */
	private WindowController mWindowController;
	/**
	 * Typed values start at these defaults, and getAttribute returns the default even when the
	 * matching mHas flag is false, so the returned string alone cannot tell a set value from an
	 * unset one.
	 */
	private boolean mAuiBlink = false;
	private boolean mAuiBold = false;
	private boolean mAuiBorder = false;
	private Color mAuiColor = Color.BLACK;
	private int mAuiCommentLine = 0;
	private int mAuiCommentLineHidden = 0;
	private boolean mAuiDim = false;
	private int mAuiErrorLine = 0;
	private int mAuiFormLine = 0;
	/**
	 * Grid sizes default to 1 rather than 0, so an unset grid width or height reads as "1".
	 */
	private int mAuiGridHeight = 1;
	private int mAuiGridWidth = 1;
	private SizeAttribute mAuiHeight = new SizeAttribute();
	private String mAuiImage = "";
	private boolean mAuiIsPassword = false;
	private int mAuiMenuLine = 0;
	private int mAuiMessageLine = 0;
	private String mAuiName = "";
	/**
	 * Reads as "-1" through getAttribute until PARENT is set.
	 */
	private int mAuiParent = -1;
	private int mAuiPosX = 0;
	private int mAuiPosY = 0;
	private int mAuiPromptLine = 0;
	private boolean mAuiReverse = false;
	private String mAuiStyle = "";
	private String mAuiTag = "";
	private String mAuiText = "";
	private boolean mAuiUnderline = false;
	private SizeAttribute mAuiWidth = new SizeAttribute();
	private WindowType mAuiWindowType = WindowType.NORMAL;
	/**
	 * Each flag turns true only when setAttribute parses its attribute without error, and nothing
	 * in this class resets it. A false flag means the field still holds its default.
	 */
	private boolean mHasAuiBlink = false;
	private boolean mHasAuiBold = false;
	private boolean mHasAuiBorder = false;
	private boolean mHasAuiColor = false;
	private boolean mHasAuiCommentLine = false;
	private boolean mHasAuiCommentLineHidden = false;
	private boolean mHasAuiDim = false;
	private boolean mHasAuiErrorLine = false;
	private boolean mHasAuiFormLine = false;
	private boolean mHasAuiGridHeight = false;
	private boolean mHasAuiGridWidth = false;
	private boolean mHasAuiHeight = false;
	private boolean mHasAuiImage = false;
	private boolean mHasAuiIsPassword = false;
	private boolean mHasAuiMenuLine = false;
	private boolean mHasAuiMessageLine = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiParent = false;
	private boolean mHasAuiPosX = false;
	private boolean mHasAuiPosY = false;
	private boolean mHasAuiPromptLine = false;
	private boolean mHasAuiReverse = false;
	private boolean mHasAuiStyle = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiUnderline = false;
	private boolean mHasAuiWidth = false;
	private boolean mHasAuiWindowType = false;
	/**
	 * Stays null until setSplitViewController is called; canDisplayActions treats null as having
	 * no split view.
	 */
	private WindowSplitViewController mSplitViewController=null;



	/**
	 * All window attributes keep their field defaults until setAttribute is called for them.
	 */
	public WindowNode(Application app, int idRef, AbstractNode parent)  { 
		super(app, idRef, parent);
		Log.v("public WindowNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
	}

	public final NodeType getType() {
		return NodeType.WINDOW;
	}

	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}

	/**
	 * Every listed case overwrites the initial true, so that value is never returned for a window
	 * attribute. For example, hasAttribute(TEXT) stays false until setAttribute(TEXT, ...)
	 * succeeds.
	 */
	public final boolean hasAttribute(AttributeType attr) {
		boolean hasAttr = true;
		switch (attr) {
			case BLINK:
				hasAttr = mHasAuiBlink;
				break;
			case BOLD:
				hasAttr = mHasAuiBold;
				break;
			case BORDER:
				hasAttr = mHasAuiBorder;
				break;
			case COLOR:
				hasAttr = mHasAuiColor;
				break;
			case COMMENT_LINE:
				hasAttr = mHasAuiCommentLine;
				break;
			case COMMENT_LINE_HIDDEN:
				hasAttr = mHasAuiCommentLineHidden;
				break;
			case DIM:
				hasAttr = mHasAuiDim;
				break;
			case ERROR_LINE:
				hasAttr = mHasAuiErrorLine;
				break;
			case FORM_LINE:
				hasAttr = mHasAuiFormLine;
				break;
			case GRID_HEIGHT:
				hasAttr = mHasAuiGridHeight;
				break;
			case GRID_WIDTH:
				hasAttr = mHasAuiGridWidth;
				break;
			case HEIGHT:
				hasAttr = mHasAuiHeight;
				break;
			case IMAGE:
				hasAttr = mHasAuiImage;
				break;
			case IS_PASSWORD:
				hasAttr = mHasAuiIsPassword;
				break;
			case MENU_LINE:
				hasAttr = mHasAuiMenuLine;
				break;
			case MESSAGE_LINE:
				hasAttr = mHasAuiMessageLine;
				break;
			case NAME:
				hasAttr = mHasAuiName;
				break;
			case PARENT:
				hasAttr = mHasAuiParent;
				break;
			case POS_X:
				hasAttr = mHasAuiPosX;
				break;
			case POS_Y:
				hasAttr = mHasAuiPosY;
				break;
			case PROMPT_LINE:
				hasAttr = mHasAuiPromptLine;
				break;
			case REVERSE:
				hasAttr = mHasAuiReverse;
				break;
			case STYLE:
				hasAttr = mHasAuiStyle;
				break;
			case TAG:
				hasAttr = mHasAuiTag;
				break;
			case TEXT:
				hasAttr = mHasAuiText;
				break;
			case UNDERLINE:
				hasAttr = mHasAuiUnderline;
				break;
			case WIDTH:
				hasAttr = mHasAuiWidth;
				break;
			case WINDOW_TYPE:
				hasAttr = mHasAuiWindowType;
				break;
			default:
				hasAttr = super.hasAttribute(attr);
				break;
		}
		
		return hasAttr;
	}

	/**
	 * Booleans come back as "1" or "0", integers as decimal text, COLOR and WINDOW_TYPE through
	 * getDvmName, sizes through SizeAttribute.toString, and strings exactly as stored. Flags do
	 * not round-trip: after setAttribute(BOLD, "7"), getAttribute(BOLD) returns "1".
	 */
	public final String getAttribute(AttributeType attr) {
		String attributeValue = "";
		switch (attr) {
			case BLINK:
				attributeValue = mAuiBlink? "1" : "0";
				break;
			case BOLD:
				attributeValue = mAuiBold? "1" : "0";
				break;
			case BORDER:
				attributeValue = mAuiBorder? "1" : "0";
				break;
			case COLOR:
				attributeValue = mAuiColor.getDvmName();
				break;
			case COMMENT_LINE:
				attributeValue = Integer.toString(mAuiCommentLine);
				break;
			case COMMENT_LINE_HIDDEN:
				attributeValue = Integer.toString(mAuiCommentLineHidden);
				break;
			case DIM:
				attributeValue = mAuiDim? "1" : "0";
				break;
			case ERROR_LINE:
				attributeValue = Integer.toString(mAuiErrorLine);
				break;
			case FORM_LINE:
				attributeValue = Integer.toString(mAuiFormLine);
				break;
			case GRID_HEIGHT:
				attributeValue = Integer.toString(mAuiGridHeight);
				break;
			case GRID_WIDTH:
				attributeValue = Integer.toString(mAuiGridWidth);
				break;
			case HEIGHT:
				attributeValue = mAuiHeight.toString();
				break;
			case IMAGE:
				attributeValue = mAuiImage;
				break;
			case IS_PASSWORD:
				attributeValue = mAuiIsPassword? "1" : "0";
				break;
			case MENU_LINE:
				attributeValue = Integer.toString(mAuiMenuLine);
				break;
			case MESSAGE_LINE:
				attributeValue = Integer.toString(mAuiMessageLine);
				break;
			case NAME:
				attributeValue = mAuiName;
				break;
			case PARENT:
				attributeValue = Integer.toString(mAuiParent);
				break;
			case POS_X:
				attributeValue = Integer.toString(mAuiPosX);
				break;
			case POS_Y:
				attributeValue = Integer.toString(mAuiPosY);
				break;
			case PROMPT_LINE:
				attributeValue = Integer.toString(mAuiPromptLine);
				break;
			case REVERSE:
				attributeValue = mAuiReverse? "1" : "0";
				break;
			case STYLE:
				attributeValue = mAuiStyle;
				break;
			case TAG:
				attributeValue = mAuiTag;
				break;
			case TEXT:
				attributeValue = mAuiText;
				break;
			case UNDERLINE:
				attributeValue = mAuiUnderline? "1" : "0";
				break;
			case WIDTH:
				attributeValue = mAuiWidth.toString();
				break;
			case WINDOW_TYPE:
				attributeValue = mAuiWindowType.getDvmName();
				break;
			default:
				attributeValue = super.getAttribute(attr);
				break;
		}
		
		return attributeValue;
	}

	/**
	 * Flag attributes treat any nonzero integer as true, so "2" and "-1" both give true and only
	 * "0" gives false. A non-numeric or null value for a numeric attribute makes Integer.parseInt
	 * throw NumberFormatException. That happens before the flag is set, so the old value and flag
	 * stay and super.setAttribute is not reached. String attributes are stored unchanged.
	 */
	public void setAttribute(AttributeType attr, String value) {
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

		switch (attr) {
			case BLINK:
				mAuiBlink = Integer.parseInt(value) != 0;
				mHasAuiBlink = true;
				break;
			case BOLD:
				mAuiBold = Integer.parseInt(value) != 0;
				mHasAuiBold = true;
				break;
			case BORDER:
				mAuiBorder = Integer.parseInt(value) != 0;
				mHasAuiBorder = true;
				break;
			case COLOR:
				mAuiColor = Color.fromDvmName(value);
				mHasAuiColor = true;
				break;
			case COMMENT_LINE:
				mAuiCommentLine = Integer.parseInt(value);
				mHasAuiCommentLine = true;
				break;
			case COMMENT_LINE_HIDDEN:
				mAuiCommentLineHidden = Integer.parseInt(value);
				mHasAuiCommentLineHidden = true;
				break;
			case DIM:
				mAuiDim = Integer.parseInt(value) != 0;
				mHasAuiDim = true;
				break;
			case ERROR_LINE:
				mAuiErrorLine = Integer.parseInt(value);
				mHasAuiErrorLine = true;
				break;
			case FORM_LINE:
				mAuiFormLine = Integer.parseInt(value);
				mHasAuiFormLine = true;
				break;
			case GRID_HEIGHT:
				mAuiGridHeight = Integer.parseInt(value);
				mHasAuiGridHeight = true;
				break;
			case GRID_WIDTH:
				mAuiGridWidth = Integer.parseInt(value);
				mHasAuiGridWidth = true;
				break;
			case HEIGHT:
				mAuiHeight = new SizeAttribute(value);
				mHasAuiHeight = true;
				break;
			case IMAGE:
				mAuiImage = value;
				mHasAuiImage = true;
				break;
			case IS_PASSWORD:
				mAuiIsPassword = Integer.parseInt(value) != 0;
				mHasAuiIsPassword = true;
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
			case PARENT:
				mAuiParent = Integer.parseInt(value);
				mHasAuiParent = true;
				break;
			case POS_X:
				mAuiPosX = Integer.parseInt(value);
				mHasAuiPosX = true;
				break;
			case POS_Y:
				mAuiPosY = Integer.parseInt(value);
				mHasAuiPosY = true;
				break;
			case PROMPT_LINE:
				mAuiPromptLine = Integer.parseInt(value);
				mHasAuiPromptLine = true;
				break;
			case REVERSE:
				mAuiReverse = Integer.parseInt(value) != 0;
				mHasAuiReverse = true;
				break;
			case STYLE:
				mAuiStyle = value;
				mHasAuiStyle = true;
				break;
			case TAG:
				mAuiTag = value;
				mHasAuiTag = true;
				break;
			case TEXT:
				mAuiText = value;
				mHasAuiText = true;
				break;
			case UNDERLINE:
				mAuiUnderline = Integer.parseInt(value) != 0;
				mHasAuiUnderline = true;
				break;
			case WIDTH:
				mAuiWidth = new SizeAttribute(value);
				mHasAuiWidth = true;
				break;
			case WINDOW_TYPE:
				mAuiWindowType = WindowType.fromDvmName(value);
				mHasAuiWindowType = true;
				break;
			default:
				break;
		}
		// Runs for every attribute type, including those handled above, and only after the local
		// field and flag have been updated.
		super.setAttribute(attr, value);
	}

	/**
	 * The typed getters return the current field, which is the default if the attribute was never
	 * set; use the matching hasAui method to tell the two apart.
	 */
	public final boolean isAuiBlink() {
		return mAuiBlink;
	}

	public final boolean isAuiBold() {
		return mAuiBold;
	}

	public final boolean isAuiBorder() {
		return mAuiBorder;
	}

	public final Color getAuiColor() {
		return mAuiColor;
	}

	public final int getAuiCommentLine() {
		return mAuiCommentLine;
	}

	public final int getAuiCommentLineHidden() {
		return mAuiCommentLineHidden;
	}

	public final boolean isAuiDim() {
		return mAuiDim;
	}

	public final int getAuiErrorLine() {
		return mAuiErrorLine;
	}

	public final int getAuiFormLine() {
		return mAuiFormLine;
	}

	public final int getAuiGridHeight() {
		return mAuiGridHeight;
	}

	public final int getAuiGridWidth() {
		return mAuiGridWidth;
	}

	/**
	 * Returns the stored SizeAttribute object; setAttribute(HEIGHT, ...) replaces it with a new
	 * instance instead of changing the old one.
	 */
	public final SizeAttribute getAuiHeight() {
		return mAuiHeight;
	}

	public final String getAuiImage() {
		return mAuiImage;
	}

	public final boolean isAuiIsPassword() {
		return mAuiIsPassword;
	}

	public final int getAuiMenuLine() {
		return mAuiMenuLine;
	}

	public final int getAuiMessageLine() {
		return mAuiMessageLine;
	}

	public final String getAuiName() {
		return mAuiName;
	}

	public final int getAuiParent() {
		return mAuiParent;
	}

	public final int getAuiPosX() {
		return mAuiPosX;
	}

	public final int getAuiPosY() {
		return mAuiPosY;
	}

	public final int getAuiPromptLine() {
		return mAuiPromptLine;
	}

	public final boolean isAuiReverse() {
		return mAuiReverse;
	}

	public final String getAuiStyle() {
		return mAuiStyle;
	}

	public final String getAuiTag() {
		return mAuiTag;
	}

	public final String getAuiText() {
		return mAuiText;
	}

	public final boolean isAuiUnderline() {
		return mAuiUnderline;
	}

	public final SizeAttribute getAuiWidth() {
		return mAuiWidth;
	}

	public final WindowType getAuiWindowType() {
		return mAuiWindowType;
	}

	/**
	 * These flag getters give the same answers as hasAttribute for the matching attribute type.
	 */
	public final boolean hasAuiBlink() {
		return mHasAuiBlink;
	}

	public final boolean hasAuiBold() {
		return mHasAuiBold;
	}

	public final boolean hasAuiBorder() {
		return mHasAuiBorder;
	}

	public final boolean hasAuiColor() {
		return mHasAuiColor;
	}

	public final boolean hasAuiCommentLine() {
		return mHasAuiCommentLine;
	}

	public final boolean hasAuiCommentLineHidden() {
		return mHasAuiCommentLineHidden;
	}

	public final boolean hasAuiDim() {
		return mHasAuiDim;
	}

	public final boolean hasAuiErrorLine() {
		return mHasAuiErrorLine;
	}

	public final boolean hasAuiFormLine() {
		return mHasAuiFormLine;
	}

	public final boolean hasAuiGridHeight() {
		return mHasAuiGridHeight;
	}

	public final boolean hasAuiGridWidth() {
		return mHasAuiGridWidth;
	}

	public final boolean hasAuiHeight() {
		return mHasAuiHeight;
	}

	public final boolean hasAuiImage() {
		return mHasAuiImage;
	}

	public final boolean hasAuiIsPassword() {
		return mHasAuiIsPassword;
	}

	public final boolean hasAuiMenuLine() {
		return mHasAuiMenuLine;
	}

	public final boolean hasAuiMessageLine() {
		return mHasAuiMessageLine;
	}

	public final boolean hasAuiName() {
		return mHasAuiName;
	}

	public final boolean hasAuiParent() {
		return mHasAuiParent;
	}

	public final boolean hasAuiPosX() {
		return mHasAuiPosX;
	}

	public final boolean hasAuiPosY() {
		return mHasAuiPosY;
	}

	public final boolean hasAuiPromptLine() {
		return mHasAuiPromptLine;
	}

	public final boolean hasAuiReverse() {
		return mHasAuiReverse;
	}

	public final boolean hasAuiStyle() {
		return mHasAuiStyle;
	}

	public final boolean hasAuiTag() {
		return mHasAuiTag;
	}

	public final boolean hasAuiText() {
		return mHasAuiText;
	}

	public final boolean hasAuiUnderline() {
		return mHasAuiUnderline;
	}

	public final boolean hasAuiWidth() {
		return mHasAuiWidth;
	}

	public final boolean hasAuiWindowType() {
		return mHasAuiWindowType;
	}

	/**
	 * A window named exactly "Prompt" gets a PromptController whatever its type, even NAVIGATOR.
	 * Any other non-NAVIGATOR window gets a plain WindowController, and a NAVIGATOR window with
	 * another name gets none. The name and type are read once here, so later changes to NAME or
	 * WINDOW_TYPE do not swap the controller, while a second call builds a new one.
	 */
	public final void onAdded() {
		Log.v("public void onAdded()");
		if (mAuiWindowType != WindowType.NAVIGATOR && !isPromptWindow()) {
			mWindowController = new WindowController(this);
		}else if(isPromptWindow()){
			mWindowController =new PromptController(this);
		}
	}

	/**
	 * Returns null before onAdded and for a NAVIGATOR window not named "Prompt".
	 */
	public WindowController getController() {
		return mWindowController;	
	}
	
	/**
	 * Walks the IActionContainerNode children in the order getChildren returns them and stops at
	 * the first active one. If several are active, the earliest wins; with none active or no such
	 * children the result is null.
	 */
	public IActionContainerNode getCurrentActionContainerNode() {
		IActionContainerNode currentActionContainerNode = null;
		List<IActionContainerNode> actionContainerNodeList = getChildren(IActionContainerNode.class);
		for (IActionContainerNode actionContainerNode : actionContainerNodeList) {
			if (actionContainerNode.isActive()) {
				currentActionContainerNode = actionContainerNode;
				break;
			}
		}
		return currentActionContainerNode;
	}
	
	/**
	 * Checks every ActionNode child of every DialogNode child and returns the first one that is
	 * active and named exactly "dialogtouched", case-sensitive. It returns null if none matches.
	 */
	public ActionNode getDialogTouchedNode(){
		List<DialogNode> dialogNodes = getChildren(DialogNode.class);
		for (DialogNode dialogNode : dialogNodes) {
			for (ActionNode actionNode : dialogNode.getChildren(ActionNode.class)) {
				if(actionNode.isAuiActive()){
					if(actionNode.getAuiName().equals("dialogtouched")){
						return actionNode;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Searches only the container chosen by getCurrentActionContainerNode, so an action in an
	 * inactive container is never found. The result is null when no container is active.
	 */
	public IMenuActionNode getActionNode(String actionName) {
		IMenuActionNode actionNode = null;
		IActionContainerNode actionContainer = getCurrentActionContainerNode();
		if (null != actionContainer) {
			actionNode = actionContainer.getActionNode(actionName);
		}
		return actionNode;
	}
	/**
	 * True only for the LEFT and RIGHT window types; the default NORMAL gives false.
	 */
	public boolean isSplitViewFragment(){
		return mAuiWindowType==WindowType.LEFT || mAuiWindowType==WindowType.RIGHT;
	}
	
	/**
	 * Exact, case-sensitive match on the NAME attribute. Since the name defaults to "", this is
	 * false until NAME is set to "Prompt".
	 */
	public boolean isPromptWindow(){
		if(mAuiName.equals("Prompt"))
			return true;
		else 
			return false;
	}
	
	public WindowSplitViewController getSplitViewController() {
		return mSplitViewController;
	}

	/**
	 * Only stores the reference; canDisplayActions starts consulting it on its next call.
	 */
	public void setSplitViewController(WindowSplitViewController splitViewController) {
		Log.v("public void setSplitViewController(controller='", splitViewController, "')");
		this.mSplitViewController = splitViewController;
	}

	/**
	 * Requires the parent node to be a UserInterfaceNode: another parent type causes a
	 * ClassCastException, and a null parent a NullPointerException. The result is true when the
	 * parent's current window id equals this node's idRef.
	 */
	public boolean isCurrentWindow() {
		return ((UserInterfaceNode) getParent()).getAuiCurrentWindow() == getIdRef();
	}

	/**
	 * When a split view controller exists and is not in portrait orientation, the split view's
	 * visibility decides and whether this is the current window is ignored. Otherwise, with no
	 * controller or in portrait, only the current window may display actions. For example, a RIGHT
	 * fragment in landscape shows actions whenever its split view is visible.
	 */
	public boolean canDisplayActions(){
		Log.v("public boolean canDisplayActions()");
		WindowSplitViewController svc = getSplitViewController();
		if(svc!=null && !svc.isPortraitOrientation()){
			return svc.isVisible();
		}else{
			return isCurrentWindow();
		}
	}
}
