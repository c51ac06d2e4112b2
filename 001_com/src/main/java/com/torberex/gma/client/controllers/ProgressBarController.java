/*
 * Mirrors a value node as a horizontal ProgressBar. Its minimum and maximum come from the
 * decoration node, while its enabled state and visibility come from the value container node. The
 * range is shifted so the minimum maps to zero on the bar. The content description follows
 * whichever of name or text changed last.
 */
package com.torberex.gma.client.controllers;

import android.view.View;
import android.widget.ProgressBar;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.ProgressBarNode;
import com.torberex.gma.core.android.Log;

public class ProgressBarController extends AbstractLayoutableController {
  private IValueNode mValueNode;
  private IValueContainerNode mContainerNode;
  private ProgressBarNode mDecorationNode;
  private ProgressBar mProgressBar;

  public ProgressBarController(ProgressBarNode decorationNode, IValueContainerNode valueContainerNode, IValueNode valueNode) {
    super(decorationNode);

    Log.v("public ProgressBarController(decorationNode='", decorationNode, "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");

    mDecorationNode = decorationNode;
    mContainerNode = valueContainerNode;
    mValueNode = valueNode;

    mProgressBar = new ProgressBar(mDecorationNode.getApplication().getActivity(), null, android.R.attr.progressBarStyleHorizontal);

    // Disable progress bar by default
    mProgressBar.setEnabled(false);

    addViewToParent(mDecorationNode, this, mProgressBar);
  }

  @Override
  public void onSetAttribute(AbstractNode.AttributeType attributeType) {
    Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

    switch(attributeType) {
      case ACTIVE:
        mProgressBar.setEnabled(mContainerNode.isAuiActive());
        break;

      case HIDDEN:
        // Any state other than VISIBLE maps to GONE, so a hidden bar gives up its layout space.
        mProgressBar.setVisibility((mContainerNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE)?View.VISIBLE:View.GONE);
        break;

      case NAME:
        mProgressBar.setContentDescription(mDecorationNode.getAuiName());
        break;

      case TEXT:
        mProgressBar.setContentDescription(mDecorationNode.getAuiText());
        break;

      case VALUE_MIN:
      case VALUE_MAX:
        // The bar's scale starts at zero, so its max is the span between the two bounds; for
        // example, min 10 and max 50 give a max of 40.
        mProgressBar.setMax(mDecorationNode.getAuiValueMax() - mDecorationNode.getAuiValueMin());
        // Falls through to update the progress within the new range

      case VALUE:
        int progress;

        try {
          // Progress is the value minus the minimum; for example, value 30 with min 10 gives 20.
          // An empty value gives 0.
          if(!mValueNode.getAuiValue().isEmpty()) {
            progress = Integer.parseInt(mValueNode.getAuiValue()) - mDecorationNode.getAuiValueMin();
          } else {
            progress = 0;
          }

          mProgressBar.setProgress(progress);
        }
        catch (NumberFormatException e) {
          // A value that is not an integer is only logged and leaves the previous progress on the
          // bar.
          Log.e("[CLIENT][CONTROLLER] '" + mValueNode.getAuiValue() + "' cannot be converted to int");
        }
        break;
    }
  }

  @Override
  public final View getView() {
    return mProgressBar;
  }

  @Override
  public void onRemoved() {
    Log.v("public void onRemoved()");

    removeViewFromParent(mDecorationNode, mProgressBar);
  }

  @Override
  public int getGridExtraWidth() {
    // The extra grid space on each axis is the bar's own padding on that axis.
    return (mProgressBar.getPaddingLeft() + mProgressBar.getPaddingRight());
  }

  @Override
  public int getGridExtraHeight() {
    return (mProgressBar.getPaddingTop() + mProgressBar.getPaddingBottom());
  }
}
