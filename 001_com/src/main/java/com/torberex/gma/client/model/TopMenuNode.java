/*
 * Holds the attributes of a top menu (file name, name, style, tag) in the client node tree.
 * setAttribute copies each incoming string into its field, raises a has-flag, and then forwards
 * the attribute to the base class. getAttribute and hasAttribute read those fields and flags back.
 * onAdded creates a TopMenuController unless the menu lives in a navigator window, and isGlobal
 * tells menus attached directly under the user interface apart from the others.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.TopMenuController;
import com.torberex.gma.core.android.Log;

public final class TopMenuNode extends AbstractNode {
  private String mAuiFileName;

  private String mAuiName;

  private String mAuiStyle;

  private String mAuiTag;

  private boolean mHasAuiFileName;
  private boolean mHasAuiName;
  private boolean mHasAuiStyle;
  private boolean mHasAuiTag;

  /**
   * Static and shared by every TopMenuNode, and returned as-is by getAttributeTypes, so callers
   * must not modify it.
   */
  private static final AttributeType[] mAttributeTypes = {
      AttributeType.FILE_NAME, AttributeType.NAME, AttributeType.STYLE, AttributeType.TAG,
  };

  /**
   * Null until onAdded runs, and stays null for menus under a NAVIGATOR window.
   */
  private TopMenuController mTopMenuController;

  public TopMenuNode(Application application, int id, AbstractNode parent) {
    super(application, id, parent);
    Log.v("public TopMenuNode(app='", application, "', idRef='", id, "', parent='", parent, "')");
    // Every field starts as "" with its flag false. The flags are the only record of which
    // attributes the server actually sent.
    mHasAuiFileName = false;
    mAuiFileName = "";

    mHasAuiName = false;
    mAuiName = "";

    mHasAuiStyle = false;
    mAuiStyle = "";

    mHasAuiTag = false;
    mAuiTag = "";
  }

  @Override
  public final NodeType getType() {
    return NodeType.TOP_MENU;
  }

  @Override
  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  @Override
  public final boolean hasAttribute(AttributeType attr) {
    switch (attr) {
      case FILE_NAME:
        return mHasAuiFileName;

      case NAME:
        return mHasAuiName;

      case STYLE:
        return mHasAuiStyle;

      case TAG:
        return mHasAuiTag;

      default:
        return super.hasAttribute(attr);
    }
  }

  @Override
  public final String getAttribute(AttributeType attr) {
    switch (attr) {
      case FILE_NAME:
        return mAuiFileName;

      case NAME:
        return mAuiName;

      case STYLE:
        return mAuiStyle;

      case TAG:
        return mAuiTag;

      default:
        return super.getAttribute(attr);
    }
  }

  @Override
  public void setAttribute(AttributeType attr, String value) {
    Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

    // All four attributes are plain strings, so nothing is parsed here. Every attribute, whether
    // or not it matches a case, still reaches super.setAttribute afterwards.
    switch (attr) {
      case FILE_NAME:
        mAuiFileName = value;
        mHasAuiFileName = true;
        break;

      case NAME:
        mAuiName = value;
        mHasAuiName = true;
        break;

      case STYLE:
        mAuiStyle = value;
        mHasAuiStyle = true;
        break;

      case TAG:
        mAuiTag = value;
        mHasAuiTag = true;
        break;

      default:
        break;
    }

    super.setAttribute(attr, value);
  }

  public final String getAuiFileName() {
    return mAuiFileName;
  }

  public final String getAuiName() {
    return mAuiName;
  }

  public final String getAuiStyle() {
    return mAuiStyle;
  }

  public final String getAuiTag() {
    return mAuiTag;
  }

  public final boolean hasAuiFileName() {
    return mHasAuiFileName;
  }

  public final boolean hasAuiName() {
    return mHasAuiName;
  }

  public final boolean hasAuiStyle() {
    return mHasAuiStyle;
  }

  public final boolean hasAuiTag() {
    return mHasAuiTag;
  }

  @Override
  public final void onAdded() {
    Log.v("public void onAdded()");

    WindowNode window = getAncestor(WindowNode.class);
    // When there is no enclosing WindowNode at all, the controller is still created; only a window
    // whose type is NAVIGATOR suppresses it.
    if (window == null || window.getAuiWindowType() != WindowType.NAVIGATOR) {
      mTopMenuController = new TopMenuController(this);
    }
  }

  @Override
  public TopMenuController getController() {
    return mTopMenuController;
  }

  // A TopMenu placed directly under the UserInterface node is global to the application.
  public boolean isGlobal() {
    return getParent() instanceof UserInterfaceNode;
  }
}
