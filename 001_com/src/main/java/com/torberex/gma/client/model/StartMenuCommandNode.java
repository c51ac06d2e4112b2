/*
 * Models a start menu command in the node tree. setAttribute parses each incoming text value into
 * a typed field and marks it as set, while hasAttribute and getAttribute answer from those fields
 * and the typed getters expose them directly. Attributes not handled here go to the parent class,
 * and setAttribute forwards every pair to the parent as well.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * StartMenuCommandNode is used to provide access to a start menu command.
 */
public final class StartMenuCommandNode extends AbstractNode {
  /**
   * The nine attributes handled here. This list and the three switch statements must name the same
   * set.
   */
  private static final AttributeType[] mAttributeTypes = {
      AttributeType.COMMENT,
      AttributeType.DISABLED,
      AttributeType.EXEC,
      AttributeType.HIDDEN,
      AttributeType.IMAGE,
      AttributeType.NAME,
      AttributeType.TAG,
      AttributeType.TEXT,
      AttributeType.WAITING };

  /**
   * Defaults served before setAttribute stores a value. DISABLED is held as a boolean and WAITING
   * as an int.
   */
  private String mAuiComment = "";
  private boolean mAuiDisabled = false;
  private String mAuiExec = "";
  private Visibility mAuiHidden = Visibility.VISIBLE;
  private String mAuiImage = "";
  private String mAuiName = "";
  private String mAuiTag = "";
  private String mAuiText = "";
  private int mAuiWaiting = 0;
  /**
   * Flags recording which attributes were explicitly set; none is ever cleared.
   */
  private boolean mHasAuiComment = false;
  private boolean mHasAuiDisabled = false;
  private boolean mHasAuiExec = false;
  private boolean mHasAuiHidden = false;
  private boolean mHasAuiImage = false;
  private boolean mHasAuiName = false;
  private boolean mHasAuiTag = false;
  private boolean mHasAuiText = false;
  private boolean mHasAuiWaiting = false;

  public StartMenuCommandNode(Application app, int idRef, AbstractNode parent) {
    super(app, idRef, parent);
    Log.v("public StartMenuCommandNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
  }

  @Override
  public final NodeType getType() {
    return NodeType.START_MENU_COMMAND;
  }

  // #################
  // # Auis: Section #
  // #################
  @Override
  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  @Override
  public final boolean hasAttribute(AttributeType attr) {
    // True only after setAttribute stored the attribute, even when the stored value equals the
    // default.
    switch (attr) {
      case NAME:
        return mHasAuiName;
      case COMMENT:
        return mHasAuiComment;
      case HIDDEN:
        return mHasAuiHidden;
      case TEXT:
        return mHasAuiText;
      case IMAGE:
        return mHasAuiImage;
      case DISABLED:
        return mHasAuiDisabled;
      case TAG:
        return mHasAuiTag;
      case EXEC:
        return mHasAuiExec;
      case WAITING:
        return mHasAuiWaiting;
      default:
        // Root class has attributes of its own
        return super.hasAttribute(attr);
    }
  }

  @Override
  public final String getAttribute(AttributeType attr) {
    switch (attr) {
      case NAME:
        return mAuiName;
      case COMMENT:
        return mAuiComment;
      case HIDDEN:
        return mAuiHidden.getDvmName();
      case TEXT:
        return mAuiText;
      case IMAGE:
        return mAuiImage;
      case DISABLED:
        // The boolean is written back as "1" or "0", so a stored "5" reads back as "1".
        return mAuiDisabled ? "1" : "0";
      case TAG:
        return mAuiTag;
      case EXEC:
        return mAuiExec;
      case WAITING:
        return Integer.toString(mAuiWaiting);
      default:
        // Root class has attributes of its own
        return super.getAttribute(attr);
    }
  }

  @Override
  public void setAttribute(AttributeType attr, String value) {
    Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
    switch (attr) {
      case COMMENT:
        mAuiComment = value;
        mHasAuiComment = true;
        break;
      case HIDDEN:
        mAuiHidden = Visibility.fromDvmName(value);
        mHasAuiHidden = true;
        break;
      case TEXT:
        mAuiText = value;
        mHasAuiText = true;
        break;
      case IMAGE:
        mAuiImage = value;
        mHasAuiImage = true;
        break;
      case NAME:
        mAuiName = value;
        mHasAuiName = true;
        break;
      case DISABLED:
        // Any nonzero integer disables, so "2" gives true. Text that is not an integer throws
        // NumberFormatException before the flag is set or the parent is called.
        mAuiDisabled = Integer.parseInt(value) != 0;
        mHasAuiDisabled = true;
        break;
      case TAG:
        mAuiTag = value;
        mHasAuiTag = true;
        break;
      case EXEC:
        mAuiExec = value;
        mHasAuiExec = true;
        break;
      case WAITING:
        // The parsed integer is kept as is, and getAttribute renders it in decimal, so "007" reads
        // back as "7".
        mAuiWaiting = Integer.parseInt(value);
        mHasAuiWaiting = true;
        break;
      // Other attributes are stored only by the parent call that follows.
      default:
    }

    // Always call the super setAttribute
    super.setAttribute(attr, value);
  }

  // #################
  // # Aui's: Section #
  // #################
  public final String getAuiComment() {
    return mAuiComment;
  }

  public final boolean isAuiDisabled() {
    // False both when DISABLED is unset and when it was set to zero; hasAuiDisabled tells these
    // apart.
    return mAuiDisabled;
  }

  public final String getAuiExec() {
    return mAuiExec;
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

  public final String getAuiTag() {
    return mAuiTag;
  }

  public final String getAuiText() {
    return mAuiText;
  }

  public final int getAuiWaiting() {
    return mAuiWaiting;
  }

  public final boolean hasAuiComment() {
    return mHasAuiComment;
  }

  public final boolean hasAuiDisabled() {
    return mHasAuiDisabled;
  }

  public final boolean hasAuiExec() {
    return mHasAuiExec;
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

  public final boolean hasAuiTag() {
    return mHasAuiTag;
  }

  public final boolean hasAuiText() {
    return mHasAuiText;
  }

  public final boolean hasAuiWaiting() {
    return mHasAuiWaiting;
  }
}
