/*
 * Connects a slider node to an inflated SeekBar whose progress runs from 0 to max minus min, so a
 * shown value is always progress plus the node's minimum. User drags are snapped to the step and
 * sent as the real value, and a dialog-touched action is fired when one exists and the value
 * changed. Node attribute changes travel the other way through onSetAttribute. The value itself
 * lives in the separate value node, and editability and visibility are read from the container
 * node passed to the constructor.
 */
package com.torberex.gma.client.controllers;

import android.view.View;
import android.widget.SeekBar;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.SliderNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public final class SliderController extends AbstractFocusableController implements IDecorationController
{
  private final SliderNode        mSliderNode;
  private final SeekBar           mSeekBar;
  private final IValueContainerNode mContainerNode;
  private final IValueNode          mValueNode;

  public SliderController(final SliderNode sliderNode, IValueContainerNode pVariableContainer, IValueNode pNumberHolderNode)
  {
    super(sliderNode);
    Log.v("public SliderController(sliderNode='", sliderNode, "', valueContainerNode='", pVariableContainer, "', valueNode='", pNumberHolderNode, "')");

    mSliderNode = sliderNode;
    mContainerNode = pVariableContainer;
    mValueNode = pNumberHolderNode;

    mSeekBar = (SeekBar)mSliderNode.
      getApplication().
      getActivity().
      getLayoutInflater().
      inflate(R.layout.gma_widget_seekbar, null);

    // The bar starts disabled; DIALOG_TYPE and ACTIVE later enable it according to the container's
    // editability.
    mSeekBar.setEnabled(false);

    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      public void onStartTrackingTouch(SeekBar seekBar)
      {
        Log.v("public void onStartTrackingTouch(seekBar='", seekBar, "')");
      }

      public void onStopTrackingTouch(SeekBar seekBar)
      {
        Log.v("public void onStopTrackingTouch(seekBar='", seekBar, "')");
      }

      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        Log.v("public void onProgressChanged(seekBar='", seekBar, "', progress='", Integer.valueOf(progress), "', fromUser='", Boolean.valueOf(fromUser), "')");
        if(fromUser)
        {
          // Progress is snapped to the nearest step, e.g. step 5: progress 7 gives round(1.4) = 1,
          // so 5; progress 8 gives round(1.6) = 2, so 10.
          int newProgress = Math.round((progress / (float) mSliderNode.getAuiStep())) * mSliderNode.getAuiStep();
          // Setting progress from code calls onProgressChanged again with fromUser false, which
          // this listener ignores.
          mSeekBar.setProgress(newProgress);
          // The snapped progress is shifted back to node units, e.g. min 10 and progress 10 send
          // "20".
          int real = newProgress + mSliderNode.getAuiValueMin();
          sendValue(String.valueOf(real));
          ActionNode dialogTouchedNode = getDialogTouchedNode(mSliderNode);
          // The value and cursors are sent and the action fired only when the widget value differs
          // from the node value and a dialog-touched action node is found.
          if(hasWidgetValueChanged() && dialogTouchedNode != null)
          {
            sendValueAndCursorsIfModified();
            new ActionEvent(dialogTouchedNode).fire();
          }
        }
      }
    });

    registerListeners(mSliderNode.getParent(), mSeekBar);
    // This class's override only logs.
    registerDialogTouchedListener();

    addViewToParent(mSliderNode, this, mSeekBar);
  }

  @Override
  public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors)
  {
    Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
    super.onUpdateStyles(stylePseudoSelectors);
    OnStyleChangedListener onStyleChangedListener = new OnStyleChangedListener()
    {
      @Override
      public void onBackgroundColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from)
      {
        Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", Integer.valueOf(colorId), "')");
        if(status == StylesManager.Status.OK)
        {
          StyleHelper.applyBackgroundColor(mSeekBar, colorId, from);
        }
        else
        {
          StyleHelper.restoreBackgroundColor(mSeekBar, from);
        }
      }
    };
    getStylesManager().apply(onStyleChangedListener, mSliderNode, mSeekBar, StylesManager.Style.BACKGROUND);
  }

  @Override
  public final void onSetAttribute(IAttributeNode node, AbstractNode.AttributeType type)
  {
    Log.v("public void onSetAttribute(attributeType='", type, "')");
    switch(type)
    {
      case DIALOG_TYPE:
        // Editability is judged on the container node, not on the slider node.
        getView().setEnabled(isEditable(mContainerNode));
        break;
      case ACTIVE:
        getView().setEnabled(isEditable(mContainerNode));
        break;
      case VALUE_MAX:
      case VALUE_MIN:
        // The bar's range is the width of the node's range, e.g. min 10 and max 50 give a max of
        // 40.
        mSeekBar.setMax(mSliderNode.getAuiValueMax() - mSliderNode.getAuiValueMin());
        // Falls through to update the progress with the new range.
      case VALUE:
        try
        {
          final int min = mSliderNode.getAuiValueMin();
          final String strValue = mValueNode.getAuiValue();
          // An empty value leaves the progress as it is; "30" with min 10 sets progress 20, and a
          // non-numeric value is only logged.
          if(!strValue.isEmpty())
          {
            final int progress = Integer.parseInt(strValue) - min;
            mSeekBar.setProgress(progress);
          }
        }
        catch(final NumberFormatException e)
        {
          Log.e("[CLIENT][CONTROLLER] Value is not a number", e);
        }
        break;

      case STEP:
        // The step sets the key increment only; touch drags are snapped separately in the
        // listener.
        mSeekBar.setKeyProgressIncrement(mSliderNode.getAuiStep());
        break;

      case COLOR:
      case REVERSE:
        // COLOR and REVERSE share this case: the node color is applied as background only in
        // reverse mode, otherwise the attribute background is restored.
        if(!node.isAuiReverse())
        {
          StyleHelper.restoreBackgroundColor(getView(), StyleHelper.From.ATTRIBUTE);
        }
        else
        {
          AbstractNode abstractNode = (AbstractNode) node;
          StyleHelper.applyBackgroundColor(getView(),
            reverseBackgroundColor(abstractNode, node.getAuiColor()).getColorId(StyleHelper.From.ATTRIBUTE), StyleHelper.From.ATTRIBUTE);
        }
        break;
      case HIDDEN:
        // Visibility is read from the container node; anything other than VISIBLE hides the bar
        // with GONE.
        if(mContainerNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE)
        {
          mSeekBar.setVisibility(View.VISIBLE);
        }
        else
        {
          mSeekBar.setVisibility(View.GONE);
        }
        break;
      default:
        break;
    }
  }

 @Override
  public final SeekBar getView()
 {
   return mSeekBar;
 }

  @Override
  public final void onRemoved()
  {
    Log.v("public void onRemoved()");
    removeViewFromParent(mSliderNode, mSeekBar);
  }

  @Override
  protected final String getNodeValue()
  {
    // An empty value is reported as "0".
    return mValueNode.getAuiValue().isEmpty() ? "0" : mValueNode.getAuiValue();
  }

  @Override
  protected final IValueNode getValueNode()
  {
    return mValueNode;
  }

  @Override
  protected final String getWidgetValue()
  {
    // Progress is shifted by the minimum so the widget value is in the same units as the node
    // value it is compared with.
    return Integer.toString(mSeekBar.getProgress()+ mSliderNode.getAuiValueMin());
  }

  @Override
  public void registerDialogTouchedListener()
  {
    Log.v("public void registerDialogTouchedListener()");
  }

  @Override
  public int getGridExtraWidth()
  {
    // Extra grid width and height are the bar's own horizontal and vertical padding.
    return mSeekBar.getPaddingLeft() + mSeekBar.getPaddingRight();
  }

  @Override
  public int getGridExtraHeight()
  {
    return mSeekBar.getPaddingTop() + mSeekBar.getPaddingBottom();
  }
}
