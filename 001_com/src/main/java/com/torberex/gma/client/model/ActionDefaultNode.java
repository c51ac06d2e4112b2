/*
 * Holds the attribute values of an ACTION_DEFAULT node in the model tree, keeping each value in a
 * typed field next to a flag that records whether it was ever set. setAttribute stores a string
 * under its AttributeType and converts the two view-type attributes through ViewType, then passes
 * every call on to AbstractNode as well. hasAttribute and getAttribute read the same fields back,
 * turning view types into strings with getDvmName, and any attribute type not listed here falls
 * through to AbstractNode. The typed getters and has-methods read those fields without any
 * conversion.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class ActionDefaultNode extends AbstractNode {
	/**
	 * Attribute types this node handles itself, in the order getAttributeTypes reports them; each
	 * one also needs a case in hasAttribute, getAttribute and setAttribute, or it falls through to
	 * AbstractNode.
	 */
	private static final AttributeType[] mAttributeTypes = new AttributeType[] {
		// @formatter:off
		AttributeType.ACCELERATOR_NAME,
		AttributeType.ACCELERATOR_NAME2,
		AttributeType.ACCELERATOR_NAME3,
		AttributeType.ACCELERATOR_NAME4,
		AttributeType.COMMENT,
		AttributeType.CONTEXT_MENU,
		AttributeType.DEFAULT_VIEW,
		AttributeType.IMAGE,
		AttributeType.NAME,
		AttributeType.TAG,
		AttributeType.TEXT,
		AttributeType.VALIDATE
		// @formatter:on
	};	
	
	/**
	 * String values start empty and view types start at SHOW_IF_NO_EXPLICIT_VIEW, so an unset
	 * attribute still reads back as a usable default; the matching mHas flags tell that default
	 * apart from an equal value that was set on purpose.
	 */
	private String mAuiAcceleratorName = "";
	private String mAuiAcceleratorName2 = "";
	private String mAuiAcceleratorName3 = "";
	private String mAuiAcceleratorName4 = "";
	private String mAuiComment = "";
	private ViewType mAuiContextMenu = ViewType.SHOW_IF_NO_EXPLICIT_VIEW;
	private ViewType mAuiDefaultView = ViewType.SHOW_IF_NO_EXPLICIT_VIEW;
	private String mAuiImage = "";
	private String mAuiName = "";
	private String mAuiTag = "";
	private String mAuiText = "";
	private String mAuiValidate = "";
	/**
	 * Each flag becomes true on the first setAttribute for its attribute, and nothing in this
	 * class clears it again.
	 */
	private boolean mHasAuiAcceleratorName = false;
	private boolean mHasAuiAcceleratorName2 = false;
	private boolean mHasAuiAcceleratorName3 = false;
	private boolean mHasAuiAcceleratorName4 = false;
	private boolean mHasAuiComment = false;
	private boolean mHasAuiContextMenu = false;
	private boolean mHasAuiDefaultView = false;
	private boolean mHasAuiImage = false;
	private boolean mHasAuiName = false;
	private boolean mHasAuiTag = false;
	private boolean mHasAuiText = false;
	private boolean mHasAuiValidate = false;
	
	/**
	 * Only delegates to AbstractNode and logs; every attribute keeps its default until
	 * setAttribute is called.
	 */
	public ActionDefaultNode(Application app, int id, AbstractNode parent) {
		super(app, id, parent);
		Log.v("public ActionDefaultNode(app='", app, "', idRef='", id, "', parent='", parent, "')");
	}
	
	@Override
	public final NodeType getType() {
		return AbstractNode.NodeType.ACTION_DEFAULT;
	}

	@Override
	public AttributeType[] getAttributeTypes() {
		// Returns the shared static array itself, not a copy, so a change made through it is seen
		// by every ActionDefaultNode.
		return mAttributeTypes;
	}
	
	@Override
	public final boolean hasAttribute(AttributeType attr) {
		// Switching on a null attr throws NullPointerException before any case is tried.
		switch (attr) {
			case ACCELERATOR_NAME:      return mHasAuiAcceleratorName;
			case ACCELERATOR_NAME2:     return mHasAuiAcceleratorName2;
			case ACCELERATOR_NAME3:     return mHasAuiAcceleratorName3;
			case ACCELERATOR_NAME4:     return mHasAuiAcceleratorName4;
			case COMMENT:               return mHasAuiComment;
			case CONTEXT_MENU:          return mHasAuiContextMenu;
			case DEFAULT_VIEW:          return mHasAuiDefaultView;
			case IMAGE:                 return mHasAuiImage;
			case NAME:                  return mHasAuiName;
			case TAG:                   return mHasAuiTag;
			case TEXT:                  return mHasAuiText;
			case VALIDATE:              return mHasAuiValidate;
			default: break;
		}
		
		// Attribute types not kept in this class are answered by AbstractNode.
		return super.hasAttribute(attr);
	}
	
	@Override
	public final String getAttribute(AttributeType attr) {
		switch (attr) {
			case ACCELERATOR_NAME:      return mAuiAcceleratorName;
			case ACCELERATOR_NAME2:     return mAuiAcceleratorName2;
			case ACCELERATOR_NAME3:     return mAuiAcceleratorName3;
			case ACCELERATOR_NAME4:     return mAuiAcceleratorName4;
			case COMMENT:               return mAuiComment;
			// View types are held as ViewType and rebuilt into text with getDvmName, rather than
			// kept as the string that was passed to setAttribute.
			case CONTEXT_MENU:          return mAuiContextMenu.getDvmName();
			case DEFAULT_VIEW:          return mAuiDefaultView.getDvmName();
			case IMAGE:                 return mAuiImage;
			case NAME:                  return mAuiName;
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
		
		// Each handled case replaces the value and raises its flag, so a repeated call for the
		// same attribute simply overwrites the earlier value.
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
			
			case COMMENT: {
				mAuiComment = value;
				mHasAuiComment = true;
				break;
			}
			
			case CONTEXT_MENU: {
				// The conversion runs before the flag is set, so if fromDvmName throws, the flag
				// keeps its old state and the super call at the end is skipped.
				mAuiContextMenu = ViewType.fromDvmName(value);
				mHasAuiContextMenu = true;
				break;
			}
			
			case DEFAULT_VIEW: {
				mAuiDefaultView = ViewType.fromDvmName(value);
				mHasAuiDefaultView = true;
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
		
		// Runs for every attribute, including those handled above, so AbstractNode also receives
		// each value after this node has stored it.
		super.setAttribute(attr, value);
	}
	
	/**
	 * The typed getters return the stored fields directly and give the field defaults when nothing
	 * was set; the two view-type getters return the ViewType rather than its string form.
	 */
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
	
	public final String getAuiComment() {
		return mAuiComment;
	}
	
	public final ViewType getAuiContextMenu() {
		return mAuiContextMenu;
	}
	
	public final ViewType getAuiDefaultView() {
		return mAuiDefaultView;
	}
	
	public final String getAuiImage() {
		return mAuiImage;
	}
	
	public final String getAuiName() {
		return mAuiName;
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
	
	/**
	 * Each has-method reports only whether setAttribute was ever called for its attribute,
	 * whatever value was stored.
	 */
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
	
	public final boolean hasAuiComment() {
		return mHasAuiComment;
	}
	
	public final boolean hasAuiContextMenu() {
		return mHasAuiContextMenu;
	}
	
	public final boolean hasAuiDefaultView() {
		return mHasAuiDefaultView;
	}
	
	public final boolean hasAuiImage() {
		return mHasAuiImage;
	}
	
	public final boolean hasAuiName() {
		return mHasAuiName;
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
}
