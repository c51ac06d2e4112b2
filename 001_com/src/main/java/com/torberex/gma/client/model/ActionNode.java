/*
 * Models an ACTION node that stores its attributes in typed fields with set-flags, parsing number
 * and flag attributes from strings in setAttribute and formatting them back in getAttribute. When
 * the node is added to the tree, onAdded gives it a controller, either a floating action button or
 * an action bar menu entry, unless the node sits under a navigator or prompt window. For two
 * particular action names onAdded also starts pending push-notification or Cordova work. The
 * AbstractActionNode overrides near the end derive the action name, text, active state and
 * visibility from the same fields.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.client.controllers.ActionBarMenuActionController;
import com.torberex.gma.client.controllers.FloatingActionButtonController;
import com.torberex.gma.client.fcm.FCMUtils;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;

public final class ActionNode extends AbstractActionNode {
	/**
	 * Attribute types handled directly by this class; hasAttribute, getAttribute and setAttribute
	 * pass any other type to the superclass.
	 */
	private static final AttributeType[] mAttributeTypes = new AttributeType[] {
		// @formatter:off
		AttributeType.ACCELERATOR_NAME,
		AttributeType.ACCELERATOR_NAME2,
		AttributeType.ACCELERATOR_NAME3,
		AttributeType.ACCELERATOR_NAME4,
		AttributeType.ACTIVE,
		AttributeType.COMMENT,
		AttributeType.CONTEXT_MENU,
		AttributeType.DEFAULT_VIEW,
		AttributeType.HELP_NUM,
		AttributeType.HIDDEN,
		AttributeType.IMAGE,
		AttributeType.NAME,
		AttributeType.TAB_INDEX_RT,
		AttributeType.TAG,
		AttributeType.TEXT,
		AttributeType.VALIDATE
		// @formatter:on
	};

	/**
	 * Set only by onAdded, so it stays null if the node was never added or sits under a navigator
	 * or prompt window, and getController then returns null.
	 */
	private AbstractController mItemMenuActionController;
	
	private String mAuiAcceleratorName = "";
	private String mAuiAcceleratorName2 = "";
	private String mAuiAcceleratorName3 = "";
	private String mAuiAcceleratorName4 = "";
	/**
	 * Number and flag attributes default to 0 and false, and HIDDEN defaults to VISIBLE, until
	 * they are set.
	 */
	private boolean mAuiActive = false;
	private String mAuiComment = "";
	private ViewType mAuiContextMenu = ViewType.SHOW_IF_NO_EXPLICIT_VIEW;
	private ViewType mAuiDefaultView = ViewType.SHOW_IF_NO_EXPLICIT_VIEW;
	private int mAuiHelpNum = 0;
	private Visibility mAuiHidden = Visibility.VISIBLE;
	private String mAuiImage = "";
	private String mAuiName = "";
	private int mAuiTabIndexRt = 0;
	private String mAuiTag = "";
	private String mAuiText = "";
	private String mAuiValidate = "";
	private boolean mHasAuiAcceleratorName = false;
	private boolean mHasAuiAcceleratorName2 = false;
	private boolean mHasAuiAcceleratorName3 = false;
	private boolean mHasAuiAcceleratorName4 = false;
	private boolean mHasAuiActive = false;
	private boolean mHasAuiComment = false;
	private boolean mHasAuiContextMenu = false;
	private boolean mHasAuiDefaultView = false;
	private boolean mHasAuiHelpNum = false;
	private boolean mHasAuiHidden = false;
	private boolean mHasAuiImage = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiTabIndexRt = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiValidate = false;
	/**
	 * Read and written only through isAlreadyAdded and setAlreadyAdded; onAdded neither checks nor
	 * changes it.
	 */
	private boolean mAlreadyAdded = false;
	
	public ActionNode(Application app, int id, AbstractNode parent) {
		super(app, id, parent);
		Log.v("public ActionNode(app='", app, "', idRef='", id, "', parent='", parent, "')");
	}
	
	@Override
	public final NodeType getType() {
		return AbstractNode.NodeType.ACTION;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		// Returns the shared static array itself, not a copy, so a change made through it is seen
		// by every ActionNode.
		return mAttributeTypes;
	}
	
	@Override
	public final boolean hasAttribute(AttributeType attr) {
		switch (attr) {
			case ACCELERATOR_NAME:      return mHasAuiAcceleratorName;
			case ACCELERATOR_NAME2:     return mHasAuiAcceleratorName2;
			case ACCELERATOR_NAME3:     return mHasAuiAcceleratorName3;
			case ACCELERATOR_NAME4:     return mHasAuiAcceleratorName4;
			case ACTIVE:                return mHasAuiActive;
			case COMMENT:               return mHasAuiComment;
			case CONTEXT_MENU:          return mHasAuiContextMenu;
			case DEFAULT_VIEW:          return mHasAuiDefaultView;
			case HELP_NUM:              return mHasAuiHelpNum;
			case HIDDEN:                return mHasAuiHidden;
			case IMAGE:                 return mHasAuiImage;
			case NAME:                  return mHasAuiName;
			case TAB_INDEX_RT:          return mHasAuiTabIndexRt;
			case TAG:                   return mHasAuiTag;
			case TEXT:                  return mHasAuiText;
			case VALIDATE:              return mHasAuiValidate;
			default: break;
		}
		
		return super.hasAttribute(attr);
	}
	
	@Override
	public final String getAttribute(AttributeType attr) {
		switch (attr) {
			case ACCELERATOR_NAME:      return mAuiAcceleratorName;
			case ACCELERATOR_NAME2:     return mAuiAcceleratorName2;
			case ACCELERATOR_NAME3:     return mAuiAcceleratorName3;
			case ACCELERATOR_NAME4:     return mAuiAcceleratorName4;
			// Formats the flag as "1" or "0", so a value set as "5" reads back as "1".
			case ACTIVE:                return mAuiActive ? "1" : "0";
			case COMMENT:               return mAuiComment;
			case CONTEXT_MENU:          return mAuiContextMenu.getDvmName();
			case DEFAULT_VIEW:          return mAuiDefaultView.getDvmName();
			case HELP_NUM:              return Integer.toString(mAuiHelpNum);
			case HIDDEN:                return mAuiHidden.getDvmName();
			case IMAGE:                 return mAuiImage;
			case NAME:                  return mAuiName;
			case TAB_INDEX_RT:          return Integer.toString(mAuiTabIndexRt);
			case TAG:                   return mAuiTag;
			case TEXT:                  return mAuiText;
			case VALIDATE:              return mAuiValidate;
			default: break;
		}
		
		return super.getAttribute(attr);
	}

	@Override
	public void setAttribute(AttributeType attr, String value) {
		Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
		
		// Integer attributes are parsed with Integer.parseInt, and a non-numeric value throws
		// NumberFormatException before the flag is raised. The attribute then keeps its old value
		// and flag, and super.setAttribute is never reached.
		switch (attr) {
			case ACCELERATOR_NAME: {
				mAuiAcceleratorName = value;
				mHasAuiAcceleratorName = true;
				break;
			}
			
			case ACCELERATOR_NAME2: {
				mAuiAcceleratorName2 = value;
				mHasAuiAcceleratorName2 = true;
				break;
			}
			
			case ACCELERATOR_NAME3: {
				mAuiAcceleratorName3 = value;
				mHasAuiAcceleratorName3 = true;
				break;
			}
			
			case ACCELERATOR_NAME4: {
				mAuiAcceleratorName4 = value;
				mHasAuiAcceleratorName4 = true;
				break;
			}
			
			case ACTIVE: {
				// Any nonzero integer counts as active: "0" gives false, while "1" or "-3" give
				// true.
				mAuiActive = (Integer.parseInt(value) != 0);
				mHasAuiActive = true;
				break;
			}
			
			case COMMENT: {
				mAuiComment = value;
				mHasAuiComment = true;
				break;
			}
			
			case CONTEXT_MENU: {
				mAuiContextMenu = ViewType.fromDvmName(value);
				mHasAuiContextMenu = true;
				break;
			}
			
			case DEFAULT_VIEW: {
				mAuiDefaultView = ViewType.fromDvmName(value);
				mHasAuiDefaultView = true;
				break;
			}
			
			case HELP_NUM: {
				mAuiHelpNum = Integer.parseInt(value);
				mHasAuiHelpNum = true;
				break;
			}
			
			case HIDDEN: {
				// Stored as a Visibility so that isVisible can compare it with VISIBLE.
				mAuiHidden = Visibility.fromDvmName(value);
				mHasAuiHidden = true;
				break;
			}
			
			case IMAGE: {
				mAuiImage = value;
				mHasAuiImage = true;
				break;
			}
			
			case NAME: {
				mAuiName = value;
				mHasAuiName = true;
				break;
			}
			
			case TAB_INDEX_RT: {
				mAuiTabIndexRt = Integer.parseInt(value);
				mHasAuiTabIndexRt = true;
				break;
			}
			
			case TAG: {
				mAuiTag = value;
				mHasAuiTag = true;
				break;
			}
			
			case TEXT: {
				mAuiText = value;
				mHasAuiText = true;
				break;
			}
			
			case VALIDATE: {
				mAuiValidate = value;
				mHasAuiValidate = true;
				break;
			}
			
			default: break;
		}
		
		// Called for every attribute, whether or not it was handled above.
		super.setAttribute(attr, value);
	}
	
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
	
	/**
	 * These overrides of AbstractActionNode read the same fields as getAttribute but return typed
	 * values instead of strings.
	 */
	@Override
	public final String getAuiComment() {
		return mAuiComment;
	}
	
	public final ViewType getAuiContextMenu() {
		return mAuiContextMenu;
	}
	
	public final ViewType getAuiDefaultView() {
		return mAuiDefaultView;
	}
	
	public final int getAuiHelpNum() {
		return mAuiHelpNum;
	}
	
	@Override
	public final Visibility getAuiHidden() {
		return mAuiHidden;
	}
	
	@Override
	public final String getAuiImage() {
		return mAuiImage;
	}
	
	public final String getAuiName() {
		return mAuiName;
	}
	
	public final int getAuiTabIndexRt() {
		return mAuiTabIndexRt;
	}
	
	@Override
	public final String getAuiTag() {
		return mAuiTag;
	}
	
	public final String getAuiText() {
		return mAuiText;
	}
	
	public final String getAuiValidate() {
		return mAuiValidate;
	}
	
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
	
	@Override
	public final boolean hasAuiComment() {
		return mHasAuiComment;
	}
	
	public final boolean hasAuiContextMenu() {
		return mHasAuiContextMenu;
	}
	
	public final boolean hasAuiDefaultView() {
		return mHasAuiDefaultView;
	}
	
	public final boolean hasAuiHelpNum() {
		return mHasAuiHelpNum;
	}
	
	@Override
	public final boolean hasAuiHidden() {
		return mHasAuiHidden;
	}
	
	@Override
	public final boolean hasAuiImage() {
		return mHasAuiImage;
	}
	
	public final boolean hasAuiName() {
		return mHasAuiName;
	}
	
	public final boolean hasAuiTabIndexRt() {
		return mHasAuiTabIndexRt;
	}
	
	@Override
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

	public void setAlreadyAdded(boolean alreadyAdded) {
		Log.v("public void setAlreadyAdded(value='", alreadyAdded, "')");
		mAlreadyAdded = alreadyAdded;
	}

	@Override
	public final void onAdded() {
		// The superclass handling runs first, before this node's own setup.
		super.onAdded();
		Log.v("public void onAdded()");

		// Nodes under a navigator window or a prompt window get no controller and skip the
		// action-name handling below; a node with no WindowNode ancestor carries on normally.
		WindowNode windowNode = this.getAncestor(WindowNode.class);
		if (windowNode != null) {
			if (windowNode.getAuiWindowType() == AbstractNode.WindowType.NAVIGATOR || windowNode.isPromptWindow()) {
				return;
			}
		}
		// Floating actions get a floating action button controller and all others an action bar
		// menu controller; each onAdded call builds a new one and replaces any earlier controller.
		if(this.isFloating()) {
			mItemMenuActionController = new FloatingActionButtonController(this);
		} else {
			mItemMenuActionController = new ActionBarMenuActionController(this);
		}

		AbstractClientActivity activity = this.getApplication().getActivity();
		// getActionName drops the qualifier, so a name such as "x.notificationpushed" matches as
		// well.
		if (this.getActionName().equals("notificationpushed")) {
			// registerBroadcast and then sendNotificationBroadcast are called only when the push
			// count is positive; a count of 0 does nothing.
			final long count = FCMUtils.getCountPush(activity);
			if (count > 0) {
				Log.d("[CLIENT][MODEL] Pushcount = ", count);

				FCMUtils.registerBroadcast(activity);
				FCMUtils.sendNotificationBroadcast(activity);
			}
		}
		else if (this.getActionName().equals("cordovacallback")) {
			// An ActionEvent for this node fires only when the Cordova manager reports pending
			// data, and it is marked noSibling and lowPriority before firing.
			if (this.getApplication().getCordovaManager().hasPendingData()) {
				final ActionEvent event = new ActionEvent(this);
				event.noSibling().lowPriority().fire();	
			}
		}
	}
	
	@Override
	public AbstractController getController() {
		return mItemMenuActionController;
	}
	
	@Override
	public boolean isActionActive() {
		// Gives the same value as isAuiActive: false until an ACTIVE attribute with a nonzero
		// number is set.
		return mAuiActive;
	}
	
	@Override
	public boolean hasActionName() {
		// True once any NAME was set, even an empty one.
		return mHasAuiName;
	}
	
	@Override
	public boolean hasActionText() {
		return mHasAuiText;
	}
	
	@Override
	public String getActionName() {
	  // A name with a dot is split on dots and the second piece returned, so "form.save" gives
	  // "save" and "a.b.c" gives "b", not "c"; a name without a dot is returned unchanged.
	  if(mAuiName.contains(".")){
	    return mAuiName.split("\\.")[1];
	  }
		return mAuiName;
	}
	
	@Override
	public String getQualifiedActionName() {
		// Returns NAME exactly as it was set, including any qualifier that getActionName drops.
		return mAuiName;
	}
	
	@Override
	public String getActionText() {
		return mAuiText;
	}
	
	@Override
	public boolean isVisible() {
		// Visible only when HIDDEN is VISIBLE, its default, and DEFAULT_VIEW was not set to
		// SHOW_NEVER; for example, HIDDEN unset with DEFAULT_VIEW set to SHOW_NEVER gives false.
		return (mAuiHidden == Visibility.VISIBLE && (!mHasAuiDefaultView || mAuiDefaultView != ViewType.SHOW_NEVER));
	}
}
