/*
 * Models a start menu group in the node tree with six attributes. setAttribute parses each into a
 * typed field and sets its flag, hasAttribute reports the flags, getAttribute turns the fields
 * back into text, and the typed getters expose them directly. Unhandled attributes go to the
 * parent class, and setAttribute forwards every pair to it too.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * StartMenuGroupNode is used to provide access to a start menu group.
 */
public final class StartMenuGroupNode extends AbstractNode {
  /**
   * Attributes handled here. Each needs a matching case in hasAttribute, getAttribute and
   * setAttribute.
   */
  private static final AttributeType[] mAttributeTypes = {
      AttributeType.DISABLED,
      AttributeType.HIDDEN,
      AttributeType.IMAGE,
      AttributeType.NAME,
      AttributeType.TAG,
      AttributeType.TEXT };

  /**
   * Defaults served before a value is set: enabled, visible and empty strings.
   */
  private boolean mAuiDisabled = false;
  private Visibility mAuiHidden = Visibility.VISIBLE;
  private String mAuiImage = "";
  private String mAuiName = "";
  private String mAuiTag = "";
  private String mAuiText = "";
  /**
   * Set flags, which are only ever turned on.
   */
  private boolean mHasAuiDisabled = false;
  private boolean mHasAuiHidden = false;
  private boolean mHasAuiImage = false;
  private boolean mHasAuiName = false;
  private boolean mHasAuiTag = false;
  private boolean mHasAuiText = false;

  /**
   * Creates a start menu group node.
   * @param app the application instance.
   * @param idRef the node it reference.
   * @param parent the parent node.
   */
  public StartMenuGroupNode(Application app, int idRef, AbstractNode parent) {
    super(app, idRef, parent);
    Log.v("public StartMenuGroupNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
  }

  @Override
  public final NodeType getType() {
    return NodeType.START_MENU_GROUP;
  }

  @Override
  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  // #################
  // # Auis: Section #
  // #################
  @Override
  public final boolean hasAttribute(AttributeType attr) {
    // Unset attributes answer false here, while getAttribute still returns their defaults.
    switch (attr) {
      case TEXT:
        return mHasAuiText;
      case DISABLED:
        return mHasAuiDisabled;
      case NAME:
        return mHasAuiName;
      case HIDDEN:
        return mHasAuiHidden;
      case TAG:
        return mHasAuiTag;
      case IMAGE:
        return mHasAuiImage;
      default:
        // Root class has attributes of its own
        return super.hasAttribute(attr);
    }
  }

  @Override
  public final String getAttribute(AttributeType attr) {
    switch (attr) {
      case TEXT:
        return mAuiText;
      case DISABLED:
        // The boolean is rendered as "1" or "0", whatever integer was originally given.
        return mAuiDisabled ? "1" : "0";
      case HIDDEN:
        return mAuiHidden.getDvmName();
      case NAME:
        return mAuiName;
      case TAG:
        return mAuiTag;
      case IMAGE:
        return mAuiImage;
      default:
        // Root class has attributes of its own
        return super.getAttribute(attr);
    }
  }

  @Override
  public void setAttribute(AttributeType attr, String value) {
    Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
    switch (attr) {
      case TEXT:
        mAuiText = value;
        mHasAuiText = true;
        break;
      case DISABLED:
        // Any nonzero integer means disabled. A non-integer value throws NumberFormatException,
        // leaving the flag unset and the parent uncalled.
        mAuiDisabled = Integer.parseInt(value) != 0;
        mHasAuiDisabled = true;
        break;
      case HIDDEN:
        // The text is converted with Visibility.fromDvmName, and getAttribute turns it back with
        // getDvmName.
        mAuiHidden = Visibility.fromDvmName(value);
        mHasAuiHidden = true;
        break;
      case NAME:
        mAuiName = value;
        mHasAuiName = true;
        break;
      case TAG:
        mAuiTag = value;
        mHasAuiTag = true;
        break;
      case IMAGE:
        mAuiImage = value;
        mHasAuiImage = true;
        break;
      // Unknown attributes are handled only by the parent call below.
      default:
    }

    // Always call the super setAttribute
    super.setAttribute(attr, value);
  }

  // #################
  // # Aui's: Section #
  // #################
  public final boolean isAuiDisabled() {
    // False when DISABLED is unset or set to zero; hasAuiDisabled tells the two apart.
    return mAuiDisabled;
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

  public final boolean hasAuiDisabled() {
    return mHasAuiDisabled;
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
}
