/*
 * Holds tree data sent to a node: a current parent row number and whether there are children.
 * setAttribute parses both from decimal strings into typed fields with has-flags, and getAttribute
 * turns them back into strings. The node has no controller; onAdded reports "TreeView" to the
 * application's unsupported-operation handler.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class TreeInfoNode extends AbstractNode {
  private int mAuiCurrentParentRow;

  private boolean mAuiHasChildren;

  private boolean mHasAuiCurrentParentRow;
  private boolean mHasAuiHasChildren;

  private static final AttributeType[] mAttributeTypes = {
      AttributeType.CURRENT_PARENT_ROW,
      AttributeType.HAS_CHILDREN,
  };

  public TreeInfoNode(Application application, int id, AbstractNode parent) {
    super(application, id, parent);
    Log.v("public TreeInfoNode(app='", application, "', idRef='", id, "', parent='", parent, "')");
    mHasAuiCurrentParentRow = false;
    // Defaults to row 0 and no children, both with flags false, so a real row 0 can only be told
    // apart from the default through hasAuiCurrentParentRow.
    mAuiCurrentParentRow = 0;

    mHasAuiHasChildren = false;
    mAuiHasChildren = false;
  }

  @Override
  public final NodeType getType() {
    return NodeType.TREE_INFO;
  }

  @Override
  public AttributeType[] getAttributeTypes() {
    return mAttributeTypes;
  }

  @Override
  public final boolean hasAttribute(AttributeType attr) {
    switch (attr) {
      case CURRENT_PARENT_ROW:
        return mHasAuiCurrentParentRow;

      case HAS_CHILDREN:
        return mHasAuiHasChildren;

      default:
        return super.hasAttribute(attr);
    }
  }

  @Override
  public final String getAttribute(AttributeType attr) {
    switch (attr) {
      case CURRENT_PARENT_ROW:
        return Integer.toString(mAuiCurrentParentRow);

      case HAS_CHILDREN:
        // HAS_CHILDREN is written back as "1" or "0". Because parsing accepts any non-zero integer
        // as true, a received "5" reads back as "1".
        return (mAuiHasChildren) ? "1" : "0";

      default:
        return super.getAttribute(attr);
    }
  }

  @Override
  public void setAttribute(AttributeType attr, String value) {
    Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");

    switch (attr) {
      case CURRENT_PARENT_ROW:
        // A NumberFormatException from parseInt on null or non-decimal text leaves the field and
        // flag unchanged and skips super.setAttribute.
        mAuiCurrentParentRow = Integer.parseInt(value);
        mHasAuiCurrentParentRow = true;
        break;

      case HAS_CHILDREN:
        mAuiHasChildren = (Integer.parseInt(value) != 0);
        mHasAuiHasChildren = true;
        break;

      default:
        break;
    }

    super.setAttribute(attr, value);
  }

  public final int getAuiCurrentParentRow() {
    return mAuiCurrentParentRow;
  }

  public final boolean isAuiHasChildren() {
    return mAuiHasChildren;
  }

  public final boolean hasAuiCurrentParentRow() {
    return mHasAuiCurrentParentRow;
  }

  public final boolean hasAuiHasChildren() {
    return mHasAuiHasChildren;
  }

  @Override
  public void onAdded() {
    Log.v("public void onAdded()");
    // Adding this node hands "TreeView" to throwUnsupportedOperationException instead of creating
    // a controller.
    getApplication().throwUnsupportedOperationException("TreeView");
  }
}
