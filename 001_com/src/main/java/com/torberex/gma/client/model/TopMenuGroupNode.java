/*
 * Holds the attributes of a top-menu group in the client node tree, covering visibility, image,
 * name, style, tag, text and comment. setAttribute stores each incoming string in a typed field
 * and raises its has-flag before passing the attribute on to the base class. getAttribute and
 * hasAttribute read those fields and flags back, and send other attributes to the base class.
 * onAdded creates a TopMenuGroupController unless the node sits inside a navigator window.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.TopMenuGroupController;
import com.torberex.gma.core.android.Log;

public final class TopMenuGroupNode extends AbstractNode {
  private String mAuiComment;

  private Visibility mAuiHidden;

  private String mAuiImage;

  private String mAuiName;

  private String mAuiStyle;

  private String mAuiTag;

  private String mAuiText;

  /**
   * Each flag becomes true only when setAttribute receives its attribute. The matching value field
   * keeps its "" or VISIBLE default until then, so use the flag, not the value, to test whether an
   * attribute was sent.
   */
  private boolean mHasAuiComment;
  private boolean mHasAuiHidden;
  private boolean mHasAuiImage;
  private boolean mHasAuiName;
  private boolean mHasAuiStyle;
  private boolean mHasAuiTag;
  private boolean mHasAuiText;

  /**
   * getAttributeTypes returns this same static array to every caller, so it must stay unmodified.
   */
  private static final AttributeType[] mAttributeTypes = {
      AttributeType.COMMENT,
      AttributeType.HIDDEN,
      AttributeType.IMAGE,
      AttributeType.NAME,
      AttributeType.STYLE,
      AttributeType.TAG,
      AttributeType.TEXT,
  };

  /**
   * Remains null if onAdded has not run or if the group lies under a NAVIGATOR window.
   */
  private TopMenuGroupController mTopMenuGroupController;

  public TopMenuGroupNode(Application application, int id, AbstractNode parent) {
    super(application, id, parent);
    Log.v("public TopMenuGroupNode(app='", application, "', idRef='", id, "', parent='",
        parent, "')");

    mHasAuiComment = false;
    mAuiComment = "";

    mHasAuiHidden = false;
    mAuiHidden = Visibility.VISIBLE;

    mHasAuiImage = false;
    mAuiImage = "";

    mHasAuiName = false;
    mAuiName = "";

    mHasAuiStyle = false;
    mAuiStyle = "";

    mHasAuiTag = false;
    mAuiTag = "";

    mHasAuiText = false;
    mAuiText = "";
  }

  @Override
  public final NodeType getType() {
    return NodeType.TOP_MENU_GROUP;
  }

  @Override
  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  @Override
  public final boolean hasAttribute(AttributeType attr) {
    switch (attr) {
      case COMMENT:
        return mHasAuiComment;

      case HIDDEN:
        return mHasAuiHidden;

      case IMAGE:
        return mHasAuiImage;

      case NAME:
        return mHasAuiName;

      case STYLE:
        return mHasAuiStyle;

      case TAG:
        return mHasAuiTag;

      case TEXT:
        return mHasAuiText;

      default:
        return super.hasAttribute(attr);
    }
  }

  @Override
  public final String getAttribute(AttributeType attr) {
    switch (attr) {
      case COMMENT:
        return mAuiComment;

      case HIDDEN:
        // HIDDEN is kept as a Visibility and converted back through its dvm name. An unset value
        // reports VISIBLE's name.
        return mAuiHidden.getDvmName();

      case IMAGE:
        return mAuiImage;

      case NAME:
        return mAuiName;

      case STYLE:
        return mAuiStyle;

      case TAG:
        return mAuiTag;

      case TEXT:
        return mAuiText;

      default:
        return super.getAttribute(attr);
    }
  }

  @Override
  public void setAttribute(AttributeType attr, String value) {
    Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

    // After the switch, every attribute, handled here or not, is also forwarded unchanged to
    // super.setAttribute.
    switch (attr) {
      case COMMENT:
        mAuiComment = value;
        mHasAuiComment = true;
        break;

      case HIDDEN:
        // How an unrecognised name is handled is up to Visibility.fromDvmName. The flag is raised
        // only after that call returns.
        mAuiHidden = Visibility.fromDvmName(value);
        mHasAuiHidden = true;
        break;

      case IMAGE:
        mAuiImage = value;
        mHasAuiImage = true;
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

      case TEXT:
        mAuiText = value;
        mHasAuiText = true;
        break;

      default:
        break;
    }

    super.setAttribute(attr, value);
  }

  public final String getAuiComment() {
    return mAuiComment;
  }

  public final Visibility getAuiHidden() {
    return mAuiHidden;
  }

  public final String getAuiImage() {
    return mAuiImage;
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

  public final String getAuiText() {
    return mAuiText;
  }

  public final boolean hasAuiComment() {
    return mHasAuiComment;
  }

  public final boolean hasAuiHidden() {
    return mHasAuiHidden;
  }

  public final boolean hasAuiImage() {
    return mHasAuiImage;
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

  public final boolean hasAuiText() {
    return mHasAuiText;
  }

  @Override
  public final void onAdded() {
    Log.v("public void onAdded()");

    WindowNode window = getAncestor(WindowNode.class);
    // Groups inside a navigator window get no controller, so getController returns null for them.
    if (window == null || window.getAuiWindowType() != WindowType.NAVIGATOR) {
      mTopMenuGroupController = new TopMenuGroupController(this);
    }
  }

  @Override
  public TopMenuGroupController getController() {
    return mTopMenuGroupController;
  }
}
