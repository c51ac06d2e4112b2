/*
 * Holds the display attributes of one message element and owns the controller that renders it.
 * setAttribute parses each incoming string into a typed field, marks it as explicitly set, and
 * forwards the pair to the base node. getAttribute turns the fields back into strings and reports
 * defaults for attributes never received. onAdded creates a MessageController unless the message
 * sits inside a navigator window; in that case getController keeps returning null.
 */
package com.torberex.gma.client.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.MessageController;
import com.torberex.gma.core.android.Log;

public final class MessageNode extends AbstractNode {
  /**
   * Attributes this node handles itself, each with a case in hasAttribute, getAttribute and
   * setAttribute. STYLE and TYPE are kept as raw strings here rather than parsed into an enum.
   */
  @NonNull
  private static final AttributeType[] mAttributeTypes = {
    AttributeType.BLINK,
    AttributeType.BOLD,
    AttributeType.COLOR,
    AttributeType.COUNT,
    AttributeType.DIM,
    AttributeType.GRID_HEIGHT,
    AttributeType.GRID_WIDTH,
    AttributeType.HEIGHT,
    AttributeType.IS_PASSWORD,
    AttributeType.NAME,
    AttributeType.POS_X,
    AttributeType.POS_Y,
    AttributeType.REVERSE,
    AttributeType.STYLE,
    AttributeType.TAG,
    AttributeType.TEXT,
    AttributeType.TYPE,
    AttributeType.UNDERLINE,
    AttributeType.WIDTH
  };

  /**
   * These initial values are what getAttribute reports before a value arrives: booleans read "0",
   * the color is BLACK, grid width and height are 1, and positions and count are 0.
   */
  private boolean           mAuiBlink        = false;
  private boolean           mAuiBold         = false;
  @NonNull
  private Color             mAuiColor        = Color.BLACK;
  private int               mAuiCount        = 0;
  private boolean           mAuiDim          = false;
  private int               mAuiGridHeight   = 1;
  private int               mAuiGridWidth    = 1;
  @NonNull
  private SizeAttribute     mAuiHeight       = new SizeAttribute();
  private boolean           mAuiIsPassword   = false;
  @NonNull
  private String            mAuiName         = "";
  private int               mAuiPosX         = 0;
  private int               mAuiPosY         = 0;
  private boolean           mAuiReverse      = false;
  @NonNull
  private String            mAuiStyle        = "";
  @NonNull
  private String            mAuiTag          = "";
  @NonNull
  private String            mAuiText         = "";
  @NonNull
  private String            mAuiType         = "";
  private boolean           mAuiUnderline    = false;
  @NonNull
  private SizeAttribute     mAuiWidth        = new SizeAttribute();
  /**
   * Each flag becomes true on the first setAttribute for its attribute and is not cleared here,
   * which separates a received value from a default. Setting GRID_WIDTH to "1" leaves the value
   * unchanged but makes hasAuiGridWidth true.
   */
  private boolean           mHasAuiBlink     = false;
  private boolean           mHasAuiBold      = false;
  private boolean           mHasAuiColor     = false;
  private boolean           mHasAuiCount     = false;
  private boolean           mHasAuiDim       = false;
  private boolean           mHasAuiGridHeight = false;
  private boolean           mHasAuiGridWidth = false;
  private boolean           mHasAuiHeight    = false;
  private boolean           mHasAuiIsPassword = false;
  private boolean           mHasAuiName      = false;
  private boolean           mHasAuiPosX      = false;
  private boolean           mHasAuiPosY      = false;
  private boolean           mHasAuiReverse   = false;
  private boolean           mHasAuiStyle     = false;
  private boolean           mHasAuiTag       = false;
  private boolean           mHasAuiText      = false;
  private boolean           mHasAuiType      = false;
  private boolean           mHasAuiUnderline = false;
  private boolean           mHasAuiWidth     = false;
  /**
   * Created by onAdded; it stays null before that and for messages under a navigator window.
   */
  @Nullable
  private MessageController mMessageController;

  public MessageNode(@NonNull final Application application, final int id, @NonNull final AbstractNode parent) {
    super(application, id, parent);

    Log.v("public MessageNode(app='", application, "', idRef='", id, "', parent='", parent, "')");
  }

  @Override
  @NonNull
  public final NodeType getType() {
    return NodeType.MESSAGE;
  }

  @Override
  @NonNull
  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  /**
   * Attributes outside the list fall through the switch, which has no default, to the base node.
   */
  @Override
  public final boolean hasAttribute(@NonNull final AttributeType attr) {
    switch (attr) {
      case BLINK:
        return mHasAuiBlink;
      case BOLD:
        return mHasAuiBold;
      case COLOR:
        return mHasAuiColor;
      case COUNT:
        return mHasAuiCount;
      case DIM:
        return mHasAuiDim;
      case GRID_HEIGHT:
        return mHasAuiGridHeight;
      case GRID_WIDTH:
        return mHasAuiGridWidth;
      case HEIGHT:
        return mHasAuiHeight;
      case IS_PASSWORD:
        return mHasAuiIsPassword;
      case NAME:
        return mHasAuiName;
      case POS_X:
        return mHasAuiPosX;
      case POS_Y:
        return mHasAuiPosY;
      case REVERSE:
        return mHasAuiReverse;
      case STYLE:
        return mHasAuiStyle;
      case TAG:
        return mHasAuiTag;
      case TEXT:
        return mHasAuiText;
      case TYPE:
        return mHasAuiType;
      case UNDERLINE:
        return mHasAuiUnderline;
      case WIDTH:
        return mHasAuiWidth;
    }

    return super.hasAttribute(attr);
  }

  /**
   * Booleans are written as "1" or "0" and integers in decimal. The color is written through its
   * name and sizes through SizeAttribute.toString.
   */
  @NonNull
  public final String getAttribute(@NonNull final AttributeType attr) {
    switch (attr) {
      case BLINK:
        return mAuiBlink ? "1" : "0";
      case BOLD:
        return mAuiBold ? "1" : "0";
      case COLOR:
        return mAuiColor.getDvmName();
      case COUNT:
        return Integer.toString(mAuiCount);
      case DIM:
        return mAuiDim ? "1" : "0";
      case GRID_HEIGHT:
        return Integer.toString(mAuiGridHeight);
      case GRID_WIDTH:
        return Integer.toString(mAuiGridWidth);
      case HEIGHT:
        return mAuiHeight.toString();
      case IS_PASSWORD:
        return mAuiIsPassword ? "1" : "0";
      case NAME:
        return mAuiName;
      case POS_X:
        return Integer.toString(mAuiPosX);
      case POS_Y:
        return Integer.toString(mAuiPosY);
      case REVERSE:
        return mAuiReverse ? "1" : "0";
      case STYLE:
        return mAuiStyle;
      case TAG:
        return mAuiTag;
      case TEXT:
        return mAuiText;
      case TYPE:
        return mAuiType;
      case UNDERLINE:
        return mAuiUnderline ? "1" : "0";
      case WIDTH:
        return mAuiWidth.toString();
      default:
        return super.getAttribute(attr);
    }
  }

  /**
   * Boolean attributes accept any integer, with nonzero meaning true, so BOLD "5" is read back as
   * "1". Non-numeric input to a boolean or integer attribute makes Integer.parseInt throw
   * NumberFormatException, which leaves the field, its flag and the base node untouched. HEIGHT
   * and WIDTH replace the held SizeAttribute with a new one built from the string.
   */
  public void setAttribute(@NonNull final AttributeType attr, @NonNull final String value) {
    Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

    switch (attr) {
      case BLINK:
        mAuiBlink    = Integer.parseInt(value) != 0;
        mHasAuiBlink = true;
        break;
      case BOLD:
        mAuiBold    = Integer.parseInt(value) != 0;
        mHasAuiBold = true;
        break;
      case COLOR:
        mAuiColor    = Color.fromDvmName(value);
        mHasAuiColor = true;
        break;
      case COUNT:
        mAuiCount    = Integer.parseInt(value);
        mHasAuiCount = true;
        break;
      case DIM:
        mAuiDim    = Integer.parseInt(value) != 0;
        mHasAuiDim = true;
        break;
      case GRID_HEIGHT:
        mAuiGridHeight    = Integer.parseInt(value);
        mHasAuiGridHeight = true;
        break;
      case GRID_WIDTH:
        mAuiGridWidth    = Integer.parseInt(value);
        mHasAuiGridWidth = true;
        break;
      case HEIGHT:
        mAuiHeight    = new SizeAttribute(value);
        mHasAuiHeight = true;
        break;
      case IS_PASSWORD:
        mAuiIsPassword    = Integer.parseInt(value) != 0;
        mHasAuiIsPassword = true;
        break;
      case NAME:
        mAuiName    = value;
        mHasAuiName = true;
        break;
      case POS_X:
        mAuiPosX    = Integer.parseInt(value);
        mHasAuiPosX = true;
        break;
      case POS_Y:
        mAuiPosY    = Integer.parseInt(value);
        mHasAuiPosY = true;
        break;
      case REVERSE:
        mAuiReverse    = Integer.parseInt(value) != 0;
        mHasAuiReverse = true;
        break;
      case STYLE:
        mAuiStyle    = value;
        mHasAuiStyle = true;
        break;
      case TAG:
        mAuiTag    = value;
        mHasAuiTag = true;
        break;
      case TEXT:
        mAuiText    = value;
        mHasAuiText = true;
        break;
      case TYPE:
        mAuiType    = value;
        mHasAuiType = true;
        break;
      case UNDERLINE:
        mAuiUnderline    = Integer.parseInt(value) != 0;
        mHasAuiUnderline = true;
        break;
      case WIDTH:
        mAuiWidth    = new SizeAttribute(value);
        mHasAuiWidth = true;
        break;
    }

    // Every pair, handled here or not, reaches the base node after the local parsing.
    super.setAttribute(attr, value);
  }

  /**
   * The typed getters return the stored field without checking its flag, so an unset attribute
   * yields its initial default. Pair them with the hasAui methods when that difference matters.
   */
  public final boolean isAuiBlink() {
    return mAuiBlink;
  }

  public final boolean isAuiBold() {
    return mAuiBold;
  }

  @NonNull
  public final Color getAuiColor() {
    return mAuiColor;
  }

  public final int getAuiCount() {
    return mAuiCount;
  }

  public final boolean isAuiDim() {
    return mAuiDim;
  }

  public final int getAuiGridHeight() {
    return mAuiGridHeight;
  }

  public final int getAuiGridWidth() {
    return mAuiGridWidth;
  }

  @NonNull
  public final SizeAttribute getAuiHeight() {
    return mAuiHeight;
  }

  public final boolean isAuiIsPassword() {
    return mAuiIsPassword;
  }

  @NonNull
  public final String getAuiName() {
    return mAuiName;
  }

  public final int getAuiPosX() {
    return mAuiPosX;
  }

  public final int getAuiPosY() {
    return mAuiPosY;
  }

  public final boolean isAuiReverse() {
    return mAuiReverse;
  }

  @NonNull
  public final String getAuiStyle() {
    return mAuiStyle;
  }

  @NonNull
  public final String getAuiTag() {
    return mAuiTag;
  }

  @NonNull
  public final String getAuiText() {
    return mAuiText;
  }

  @NonNull
  public final String getAuiType() {
    return mAuiType;
  }

  public final boolean isAuiUnderline() {
    return mAuiUnderline;
  }

  @NonNull
  public final SizeAttribute getAuiWidth() {
    return mAuiWidth;
  }

  /**
   * The hasAui methods expose the same per-attribute flags that hasAttribute reads.
   */
  public final boolean hasAuiBlink() {
    return mHasAuiBlink;
  }

  public final boolean hasAuiBold() {
    return mHasAuiBold;
  }

  public final boolean hasAuiColor() {
    return mHasAuiColor;
  }

  public final boolean hasAuiCount() {
    return mHasAuiCount;
  }

  public final boolean hasAuiDim() {
    return mHasAuiDim;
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

  public final boolean hasAuiIsPassword() {
    return mHasAuiIsPassword;
  }

  public final boolean hasAuiName() {
    return mHasAuiName;
  }

  public final boolean hasAuiPosX() {
    return mHasAuiPosX;
  }

  public final boolean hasAuiPosY() {
    return mHasAuiPosY;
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

  public final boolean hasAuiType() {
    return mHasAuiType;
  }

  public final boolean hasAuiUnderline() {
    return mHasAuiUnderline;
  }

  public final boolean hasAuiWidth() {
    return mHasAuiWidth;
  }

  /**
   * Looks for an enclosing WindowNode and skips controller creation when it is a navigator window,
   * so callers of getController must handle null. With no enclosing window, the controller is
   * still created.
   */
  @Override
  public final void onAdded() {
    Log.v("public void onAdded()");
    final WindowNode ancestor = getAncestor(WindowNode.class);

    // Messages in navigator windows get no controller
    if (ancestor != null && ancestor.getAuiWindowType() == WindowType.NAVIGATOR) {
      return;
    }

    mMessageController = new MessageController(this);
  }

  /**
   * Returns null until onAdded has created the controller.
   */
  @Nullable
  @Override
  public MessageController getController() {
    return mMessageController;
  }
}
