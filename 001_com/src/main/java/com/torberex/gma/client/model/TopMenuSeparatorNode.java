/*
 * Holds the attributes of a separator line in a top menu: visibility, name, style and tag.
 * setAttribute stores each incoming string, raising its has-flag, then passes it to the base
 * class, while getAttribute and hasAttribute read the stored state back. Unlike the other top-menu
 * nodes, onAdded creates a TopMenuSeparatorController without looking at the enclosing window.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.TopMenuSeparatorController;
import com.torberex.gma.core.android.Log;

public final class TopMenuSeparatorNode extends AbstractNode {
  private Visibility mAuiHidden;

  private String mAuiName;

  private String mAuiStyle;

  private String mAuiTag;

  private boolean mHasAuiHidden;
  private boolean mHasAuiName;
  private boolean mHasAuiStyle;
  private boolean mHasAuiTag;

  /**
   * The same static array is returned by getAttributeTypes for every separator, so it must not be
   * changed by callers.
   */
  private static final AttributeType[] mAttributeTypes = {
      AttributeType.HIDDEN, AttributeType.NAME, AttributeType.STYLE, AttributeType.TAG,
  };

  /**
   * Null only until onAdded has run.
   */
  private TopMenuSeparatorController mTopMenuSeparatorController;

  public TopMenuSeparatorNode(Application application, int id, AbstractNode parent) {
    super(application, id, parent);
    Log.v("public TopMenuSeparatorNode(app='", application, "', idRef='", id, "', parent='",
        parent, "')");

    // The fields start at VISIBLE or "" with their flags false. The getters return these defaults
    // until setAttribute supplies real values.
    mHasAuiHidden = false;
    mAuiHidden = Visibility.VISIBLE;

    mHasAuiName = false;
    mAuiName = "";

    mHasAuiStyle = false;
    mAuiStyle = "";

    mHasAuiTag = false;
    mAuiTag = "";
  }

  @Override
  public final NodeType getType() {
    return NodeType.TOP_MENU_SEPARATOR;
  }

  @Override
  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  @Override
  public final boolean hasAttribute(AttributeType attr) {
    switch (attr) {
      case HIDDEN:
        return mHasAuiHidden;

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
      case HIDDEN:
        // HIDDEN is stored as a Visibility and reported through its dvm name, which is VISIBLE's
        // when unset.
        return mAuiHidden.getDvmName();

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

    // The switch only records the four known attributes. super.setAttribute is called for every
    // attribute afterwards, including unknown ones.
    switch (attr) {
      case HIDDEN:
        mAuiHidden = Visibility.fromDvmName(value);
        mHasAuiHidden = true;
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

  public final Visibility getAuiHidden() {
    return mAuiHidden;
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

  public final boolean hasAuiHidden() {
    return mHasAuiHidden;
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

    // There is no navigator-window check here, so getController returns a controller for every
    // separator that has been added.
    mTopMenuSeparatorController = new TopMenuSeparatorController(this);
  }

  @Override
  public TopMenuSeparatorController getController() {
    return mTopMenuSeparatorController;
  }
}
