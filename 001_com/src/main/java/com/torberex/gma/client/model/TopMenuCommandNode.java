/*
 * Holds the attributes of a top-menu command entry in the client node tree and offers them both as
 * strings keyed by AttributeType and through typed getters. Values arrive as strings through
 * setAttribute, which parses them into typed fields and raises a matching has-flag. getAttribute
 * turns the fields back into strings, and hasAttribute reports the flags. When the node is
 * attached, onAdded looks at the enclosing window to decide whether a TopMenuCommandController is
 * created, and getController returns it or null. The IActionNode methods answer from the same
 * name, text and active fields.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.TopMenuCommandController;
import com.torberex.gma.core.android.Log;

public final class TopMenuCommandNode extends AbstractNode implements IActionNode {
  private String mAuiAcceleratorName;

  private boolean mAuiActionActive;

  /**
   * Stays -1 until ACTION_ID_REF is parsed. A received "-1" looks the same, so only
   * mHasAuiActionIdRef shows whether a value came in.
   */
  private int mAuiActionIdRef;

  private String mAuiComment;

  private Visibility mAuiHidden;

  private String mAuiImage;

  private String mAuiName;

  private String mAuiStyle;

  private String mAuiTag;

  private String mAuiText;

  /**
   * A flag becomes true only in setAttribute for its own attribute, and nothing here clears it
   * again. Until then the value fields keep their constructor defaults, so the getters return "",
   * false, -1 or VISIBLE for attributes that never arrived.
   */
  private boolean mHasAuiAcceleratorName;
  private boolean mHasAuiActionActive;
  private boolean mHasAuiActionIdRef;
  private boolean mHasAuiComment;
  private boolean mHasAuiHidden;
  private boolean mHasAuiImage;
  private boolean mHasAuiName;
  private boolean mHasAuiStyle;
  private boolean mHasAuiTag;
  private boolean mHasAuiText;

  /**
   * The order follows the switch cases below. getAttributeTypes hands this same static array to
   * every caller and every instance, so callers must not write into it.
   */
  private static final AttributeType[] mAttributeTypes = {
      AttributeType.ACCELERATOR_NAME,
      AttributeType.ACTION_ACTIVE,
      AttributeType.ACTION_ID_REF,
      AttributeType.COMMENT,
      AttributeType.HIDDEN,
      AttributeType.IMAGE,
      AttributeType.NAME,
      AttributeType.STYLE,
      AttributeType.TAG,
      AttributeType.TEXT,
  };

  /**
   * Null before onAdded runs, and also afterwards when onAdded finds a navigator window above this
   * node.
   */
  private TopMenuCommandController mTopMenuCommandController;

  public TopMenuCommandNode(Application application, int id, AbstractNode parent) {
    super(application, id, parent);
    Log.v("public TopMenuCommandNode(app='", application, "', idRef='", id, "', parent='",
        parent, "')");

    mHasAuiAcceleratorName = false;
    mAuiAcceleratorName = "";

    mHasAuiActionActive = false;
    mAuiActionActive = false;

    mHasAuiActionIdRef = false;
    mAuiActionIdRef = -1;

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
    return NodeType.TOP_MENU_COMMAND;
  }

  @Override
  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  @Override
  public final boolean hasAttribute(AttributeType attr) {
    switch (attr) {
      case ACCELERATOR_NAME:
        return mHasAuiAcceleratorName;

      case ACTION_ACTIVE:
        return mHasAuiActionActive;

      case ACTION_ID_REF:
        return mHasAuiActionIdRef;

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
      case ACCELERATOR_NAME:
        return mAuiAcceleratorName;

      case ACTION_ACTIVE:
        // Booleans travel as "1" or "0". setAttribute treats any non-zero integer as true, so a
        // received "2" reads back as "1".
        return (mAuiActionActive) ? "1" : "0";

      case ACTION_ID_REF:
        return Integer.toString(mAuiActionIdRef);

      case COMMENT:
        return mAuiComment;

      case HIDDEN:
        // An unset HIDDEN reads back as the dvm name of VISIBLE, because that is the constructor
        // default.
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

    // Known attributes are first copied into typed fields. After that, every attribute, known or
    // not, also goes to super.setAttribute with the raw string.
    switch (attr) {
      case ACCELERATOR_NAME:
        mAuiAcceleratorName = value;
        mHasAuiAcceleratorName = true;
        break;

      case ACTION_ACTIVE:
        // Integer.parseInt throws NumberFormatException for null, empty or non-decimal text. When
        // that happens, neither the field nor its flag changes and super.setAttribute is not
        // reached.
        mAuiActionActive = (Integer.parseInt(value) != 0);
        mHasAuiActionActive = true;
        break;

      case ACTION_ID_REF:
        mAuiActionIdRef = Integer.parseInt(value);
        mHasAuiActionIdRef = true;
        break;

      case COMMENT:
        mAuiComment = value;
        mHasAuiComment = true;
        break;

      case HIDDEN:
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

  public final String getAuiAcceleratorName() {
    return mAuiAcceleratorName;
  }

  public final boolean isAuiActionActive() {
    return mAuiActionActive;
  }

  public final int getAuiActionIdRef() {
    return mAuiActionIdRef;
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

  public final boolean hasAuiAcceleratorName() {
    return mHasAuiAcceleratorName;
  }

  public final boolean hasAuiActionActive() {
    return mHasAuiActionActive;
  }

  public final boolean hasAuiActionIdRef() {
    return mHasAuiActionIdRef;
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

    // The controller is created only when there is no WindowNode ancestor or that window's type is
    // not NAVIGATOR. Inside a navigator window it stays null, so callers of getController must
    // expect null.
    WindowNode window = getAncestor(WindowNode.class);
    if (window == null || window.getAuiWindowType() != WindowType.NAVIGATOR) {
      mTopMenuCommandController = new TopMenuCommandController(this);
    }
  }

  @Override
  public TopMenuCommandController getController() {
    return mTopMenuCommandController;
  }

  @Override
  public boolean isActionActive() {
    // Returns false both when ACTION_ACTIVE was never sent and when it was sent as "0".
    // hasAuiActionActive is what tells these two cases apart.
    return mAuiActionActive;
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
    return mAuiName;
  }

  @Override
  public String getQualifiedActionName() {
    // No qualification is added here: the qualified name is the plain mAuiName, which is "" when
    // NAME was never set.
    return mAuiName;
  }

  @Override
  public String getActionText() {
    return mAuiText;
  }
}
