/*
 * Holds the display attributes of a single menu action as typed fields, each paired with a flag
 * that records whether it was explicitly set. setAttribute parses the incoming string into the
 * field's type, and getAttribute turns it back into a string, writing booleans as "1"/"0" and
 * enums by their DVM name; other attribute types go to the superclass. onAdded picks a controller
 * based on the parent's controller type. refreshController later replaces that controller when the
 * parent's type no longer matches, then resets attributes. Visibility combines the hidden
 * attribute with the default view.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ActionBarMenuActionController;
import com.torberex.gma.client.controllers.ActionBarMenuController;
import com.torberex.gma.client.controllers.DialogMenuController;
import com.torberex.gma.client.controllers.FloatingActionButtonController;
import com.torberex.gma.client.controllers.ListMenuActionController;
import com.torberex.gma.client.controllers.ListMenuController;
import com.torberex.gma.core.android.Log;

public final class MenuActionNode extends AbstractActionNode implements IMenuActionNode{

	/**
	 * One static array shared by every instance; getAttributeTypes returns this same reference, so
	 * a caller that writes into it changes the list for all menu action nodes.
	 */
	private final static AttributeType[] mAttributeTypes = {
		AttributeType.ACCELERATOR_NAME,
		AttributeType.ACCELERATOR_NAME2,
		AttributeType.ACCELERATOR_NAME3,
		AttributeType.ACCELERATOR_NAME4,
		AttributeType.ACTIVE,
		AttributeType.COMMENT,
		AttributeType.CONTEXT_MENU,
		AttributeType.DEFAULT_VIEW,
		AttributeType.DISCLOSURE_INDICATOR,
		AttributeType.HELP_NUM,
		AttributeType.HIDDEN,
		AttributeType.IMAGE,
		AttributeType.IS_HOT_KEY,
		AttributeType.NAME,
		AttributeType.TAB_INDEX_RT,
		AttributeType.TAG,
		AttributeType.TEXT,
		AttributeType.VALIDATE
	};
	
	/**
	 * Stays null until onAdded runs, and stays null after it if the parent's controller is neither
	 * an action bar menu nor a list menu controller.
	 */
	private AbstractController mMenuActionController; 
	
	/* ATTRIBUTES */
	
	private String mAuiAcceleratorName = "";
	/**
	 * These defaults are what the getters and getAttribute return for an attribute that
	 * setAttribute has never received.
	 */
	private String mAuiAcceleratorName2 = "";
	private String mAuiAcceleratorName3 = "";
	private String mAuiAcceleratorName4 = "";
	private boolean mAuiActive = false;
	private String mAuiComment = "";
	private ViewType mAuiContextMenu = ViewType.SHOW_IF_NO_EXPLICIT_VIEW;
	private ViewType mAuiDefaultView = ViewType.SHOW_IF_NO_EXPLICIT_VIEW;
	private boolean mAuiDisclosureIndicator = false;
	private int mAuiHelpNum = 0;
	private Visibility mAuiHidden = Visibility.VISIBLE;
	private String mAuiImage = "";
	private int mAuiIsHotKey = 0;
	private String mAuiName = "";
	private int mAuiTabIndexRt = 0;
	private String mAuiTag = "";
	private String mAuiText = "";
	private String mAuiValidate = "";
	
	/**
	 * Each flag turns true only inside setAttribute and is never cleared in this class, so it
	 * separates an explicit value from a default even when the two are equal, such as an explicit
	 * empty string.
	 */
	private boolean mHasAuiAcceleratorName = false;
	private boolean mHasAuiAcceleratorName2 = false;
	private boolean mHasAuiAcceleratorName3 = false;
	private boolean mHasAuiAcceleratorName4 = false;
	private boolean mHasAuiActive = false;
	private boolean mHasAuiComment = false;
	private boolean mHasAuiContextMenu = false;
	private boolean mHasAuiDefaultView = false;
	private boolean mHasAuiDisclosureIndicator = false;
	private boolean mHasAuiHelpNum = false;
	private boolean mHasAuiHidden = false;
	private boolean mHasAuiImage = false;
	private boolean mHasAuiIsHotKey = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiTabIndexRt = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiValidate = false;
	
	/**
	 * Only stored and reported here; this class never reads it to decide anything.
	 */
	private boolean mAlreadyAdded = false;
	
	/* CONSTRUCTOR */
	
	public MenuActionNode(Application application, int idRef, AbstractNode parent) {
		super(application, idRef, parent);
		Log.v("public MenuActionNode(app='", application, "', idRef='", idRef, "', parent='", parent ,"')");
	}

	public final NodeType getType() {
		return NodeType.MENU_ACTION;
	}
	
	/* METHODS TO GET THE VALUES OF THE APPLICATION ATTRIBUTES */
	
	public AttributeType[] getAttributeTypes() {
		return mAttributeTypes;
	}
	
	/**
	 * Answers from the local flag for the eighteen types listed above, and asks the superclass for
	 * any other type.
	 */
	public final boolean hasAttribute(AttributeType attr) {
		
		switch (attr) {
			case ACCELERATOR_NAME:
				return mHasAuiAcceleratorName;
			case ACCELERATOR_NAME2:
				return mHasAuiAcceleratorName2;
			case ACCELERATOR_NAME3:
				return mHasAuiAcceleratorName3;
			case ACCELERATOR_NAME4:
				return mHasAuiAcceleratorName4;
			case ACTIVE:
				return mHasAuiActive;
			case COMMENT:
				return mHasAuiComment;
			case CONTEXT_MENU:
				return mHasAuiContextMenu;
			case DEFAULT_VIEW:
				return mHasAuiDefaultView;
			case DISCLOSURE_INDICATOR:
				return mHasAuiDisclosureIndicator;
			case HELP_NUM:
				return mHasAuiHelpNum;
			case HIDDEN:
				return mHasAuiHidden;
			case IMAGE:
				return mHasAuiImage;
			case IS_HOT_KEY:
				return mHasAuiIsHotKey;
			case NAME:
				return mHasAuiName;
			case TAB_INDEX_RT:
				return mHasAuiTabIndexRt;
			case TAG:
				return mHasAuiTag;
			case TEXT:
				return mHasAuiText;
			case VALIDATE:
				return mHasAuiValidate;
			default:
				return super.hasAttribute(attr);
		}
	}

	/**
	 * Numbers go through Integer.toString, so a help number of 12 comes back as "12". Enums come
	 * back as their DVM name, which keeps the output in the same format that setAttribute parses.
	 */
	public final String getAttribute(AttributeType attr) {
		
		switch (attr) {
			case ACCELERATOR_NAME:
				return mAuiAcceleratorName;
			case ACCELERATOR_NAME2:
				return mAuiAcceleratorName2;
			case ACCELERATOR_NAME3:
				return mAuiAcceleratorName3;
			case ACCELERATOR_NAME4:
				return mAuiAcceleratorName4;
			case ACTIVE:
				return mAuiActive ? "1" : "0";
			case COMMENT:
				return mAuiComment;
			case CONTEXT_MENU:
				return mAuiContextMenu.getDvmName();
			case DEFAULT_VIEW:
				return mAuiDefaultView.getDvmName();
			case DISCLOSURE_INDICATOR:
				return mAuiDisclosureIndicator ? "1" : "0";
			case HELP_NUM:
				return Integer.toString(mAuiHelpNum);
			case HIDDEN:
				return mAuiHidden.getDvmName();
			case IMAGE:
				return mAuiImage;
			case IS_HOT_KEY:
				return Integer.toString(mAuiIsHotKey);
			case NAME:
				return mAuiName;
			case TAB_INDEX_RT:
				return Integer.toString(mAuiTabIndexRt);
			case TAG:
				return mAuiTag;
			case TEXT:
				return mAuiText;
			case VALIDATE:
				return mAuiValidate;
			default:
				return super.getAttribute(attr);
		}
	}

	public void setAttribute(AttributeType attr, String value) {

		// Logging happens before parsing, so even a value that later fails to parse is logged.
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		
		switch (attr) {
			case ACCELERATOR_NAME:
				mAuiAcceleratorName = value;
				mHasAuiAcceleratorName = true;
				break;
			case ACCELERATOR_NAME2:
				mAuiAcceleratorName2 = value;
				mHasAuiAcceleratorName2 = true;
				break;
			case ACCELERATOR_NAME3:
				mAuiAcceleratorName3 = value;
				mHasAuiAcceleratorName3 = true;
				break;
			case ACCELERATOR_NAME4:
				mAuiAcceleratorName4 = value;
				mHasAuiAcceleratorName4 = true;
				break;
			case ACTIVE:
				// Any nonzero integer counts as true, so "2" gives true and "0" gives false. A
				// non-numeric value such as "yes" throws NumberFormatException before the flag is
				// set, which leaves this attribute unchanged and skips the superclass call.
				mAuiActive = Integer.parseInt(value) != 0;
				mHasAuiActive = true;
				break;
			case COMMENT:
				mAuiComment = value;
				mHasAuiComment = true;
				break;
			case CONTEXT_MENU:
				// The parsed result of fromDvmName is stored whatever it is, and the flag is set
				// even if that result is not a known view.
				mAuiContextMenu = ViewType.fromDvmName(value);
				mHasAuiContextMenu = true;
				break;
			case DEFAULT_VIEW:
				mAuiDefaultView = ViewType.fromDvmName(value);
				mHasAuiDefaultView = true;
				break;
			case DISCLOSURE_INDICATOR:
				mAuiDisclosureIndicator = Integer.parseInt(value) != 0;
				mHasAuiDisclosureIndicator = true;
				break;
			case HELP_NUM:
				mAuiHelpNum = Integer.parseInt(value);
				mHasAuiHelpNum = true;
				break;
			case HIDDEN:
				mAuiHidden = Visibility.fromDvmName(value);
				mHasAuiHidden = true;
				break;
			case IMAGE:
				mAuiImage = value;
				mHasAuiImage = true;
				break;
			case IS_HOT_KEY:
				mAuiIsHotKey = Integer.parseInt(value);
				mHasAuiIsHotKey = true;
				break;
			case NAME:
				mAuiName = value;
				mHasAuiName = true;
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
			case VALIDATE:
				mAuiValidate = value;
				mHasAuiValidate = true;
				break;
		}
		// Runs for every attribute type, including those handled above, and only after the local
		// field has been updated, so the superclass sees the new local state.
		super.setAttribute(attr, value);
	}

	
	/* FOR EACH ATTRIBUTE, A SERIES OF GETTER METHODS */
	
	public final String getAuiAcceleratorName() {
		return mAuiAcceleratorName;
	}
	
	public final String getAuiAcceleratorName2() {
		return mAuiAcceleratorName2;
	}
	
	public final String getAuiAcceleratorName3() {
		return mAuiAcceleratorName3;
	}
	
	public final String getAuiAcceleratorName4() {
		return mAuiAcceleratorName4;
	}
	
	public final boolean isAuiActive() {
		return mAuiActive;
	}
	
	public final String getAuiComment() {
		return mAuiComment;
	}
	
	public final ViewType getAuiContextMenu() {
		return mAuiContextMenu;
	}
	
	public final ViewType getAuiDefaultView() {
		return mAuiDefaultView;
	}

	public final boolean isAuiDisclosureIndicator() {
		return mAuiDisclosureIndicator;
	}
	
	public final int getAuiHelpNum() {
		return mAuiHelpNum;
	}
	
	public final Visibility getAuiHidden() {
		return mAuiHidden;
	}
	
	public final String getAuiImage() {
		return mAuiImage;
	}
	
	public final int getAuiIsHotKey() {
		return mAuiIsHotKey;
	}
	
	public final String getAuiName() {
		return mAuiName;
	}
	
	public final int getAuiTabIndexRt() {
		return mAuiTabIndexRt;
	}

	public final String getAuiTag() {
		return mAuiTag;
	}
	
	public final String getAuiText() {
		return mAuiText;
	}
	
	public final String getAuiValidate() {
		return mAuiValidate;
	}
	
	
	/* FOR EACH ATTRIBUTE, A SERIES OF 'HAS' METHODS */
	
	public final boolean hasAuiAcceleratorName() {
		return mHasAuiAcceleratorName;
	}
	
	public final boolean hasAuiAcceleratorName2() {
		return mHasAuiAcceleratorName2;
	}
	
	public final boolean hasAuiAcceleratorName3() {
		return mHasAuiAcceleratorName3;
	}
	
	public final boolean hasAuiAcceleratorName4() {
		return mHasAuiAcceleratorName4;
	}
	
	public final boolean hasAuiActive() {
		return mHasAuiActive;
	}
	
	public final boolean hasAuiComment() {
		return mHasAuiComment;
	}
	
	public final boolean hasAuiContextMenu() {
		return mHasAuiContextMenu;
	}
	
	public final boolean hasAuiDefaultView() {
		return mHasAuiDefaultView;
	}

	public final boolean hasAuiDisclosureIndicator() {
		return mHasAuiDisclosureIndicator;
	}
	
	public final boolean hasAuiHelpNum() {
		return mHasAuiHelpNum;
	}
	
	public final boolean hasAuiHidden() {
		return mHasAuiHidden;
	}
	
	public final boolean hasAuiImage() {
		return mHasAuiImage;
	}
	
	public final boolean hasAuiIsHotKey() {
		return mHasAuiIsHotKey;
	}
	
	public final boolean hasAuiName() {
		return mHasAuiName;
	}
	
	public final boolean hasAuiTabIndexRt() {
		return mHasAuiTabIndexRt;
	}

	public final boolean hasAuiTag() {
		return mHasAuiTag;
	}
	
	public final boolean hasAuiText() {
		return mHasAuiText;
	}
	
	public final boolean hasAuiValidate() {
		return mHasAuiValidate;
	}
	
	public final boolean isAlreadyAdded() {
		return mAlreadyAdded;
	}
	
	public void setAlreadyAdded(boolean added) {
		Log.v("public void setAlreadyAdded(value='", added, "')");
		mAlreadyAdded = added;
	}
	
	public void onAdded() {
		super.onAdded();
		Log.v("public void onAdded()");
		
		// getParent() must already be set. If the parent controller is null or of any other type,
		// both instanceof tests fail and no controller is created.
		AbstractController c = getParent().getController();
		// The choice between floating button and action bar item is made once, from isFloating()
		// at the time this runs.
		if (c instanceof ActionBarMenuController)
			mMenuActionController = isFloating() ? new FloatingActionButtonController(this) : new ActionBarMenuActionController(this);
		else if (c instanceof ListMenuController)
			mMenuActionController = new ListMenuActionController(this);
	}
	
	public AbstractController getController() {
		return mMenuActionController;
	}
	
	
	/**
	 * Unlike onAdded, an unrecognised parent controller type here is an error. Attributes are
	 * reset only when the controller is actually replaced.
	 */
	public final void refreshController() {
		Log.v("public void refreshController()");
		
		boolean resetAttributes = false;
		// A null parent controller fails every instanceof test below and ends in the exception.
		AbstractController ctrl = getParent().getController();
				
		if (ctrl instanceof DialogMenuController) {
			// Actions of a dialog menu keep their current controller
		} else if (ctrl instanceof ActionBarMenuController) {
			// Only the controller's type is compared, so an existing controller of the matching
			// type is kept and attributes are not reset.
			if (!(mMenuActionController instanceof ActionBarMenuActionController)) {
				resetAttributes = true;
				mMenuActionController = isFloating() ? new FloatingActionButtonController(this) : new ActionBarMenuActionController(this);
			}
		} else if (ctrl instanceof ListMenuController) {
			if (!(mMenuActionController instanceof ListMenuActionController)) {
				resetAttributes = true;
				mMenuActionController = new ListMenuActionController(this);
			}
		} else { 
			// A null parent controller ends up here as well.
			throw new RuntimeException("MenuNode controller is of an unknown type");
		}
			
		// Runs after the new controller is stored, so the reset applies against the replacement
		// rather than the old controller.
		if (resetAttributes)
			resetAttributes();
	}
	
	@Override
	public boolean isActionActive() {
		// Reports the stored value whether or not ACTIVE was ever set, so an unset node counts as
		// inactive.
		return mAuiActive;
	}

	@Override
	public boolean hasActionName() {
		return mHasAuiName;
	}

	@Override
	public boolean hasActionText() {
		return mHasAuiText;
	}

	@Override
	public String getActionName() {
		
		// Cuts at the first dot only: "file.open" gives "open", "a.b.c" gives "b.c", and a name
		// with no dot, or the empty default, comes back unchanged.
		int dotIdx = mAuiName.indexOf(".");
		if (dotIdx != -1)
			return mAuiName.substring(dotIdx+1);
		else
			return mAuiName;
	}

	@Override
	public String getQualifiedActionName() {
		// Unlike getActionName, this keeps any prefix before the first dot.
		return mAuiName;
	}

	@Override
	public String getActionText() {
		return mAuiText;
	}

	@Override
	public boolean isVisible() {
		// The node must be VISIBLE. The default view matters only if it was set explicitly, so an
		// unset DEFAULT_VIEW never hides the node, while an explicit SHOW_NEVER hides it even when
		// the hidden attribute says VISIBLE.
		return (mAuiHidden == Visibility.VISIBLE && (!mHasAuiDefaultView || (mAuiDefaultView != ViewType.SHOW_NEVER)));
	}
}
