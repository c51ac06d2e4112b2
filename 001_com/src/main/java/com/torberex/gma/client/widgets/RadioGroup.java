/*
 * Lays out radio-style buttons in a LinearLayout and offers group operations over its direct
 * children: unchecking every FRadioButton, listing the checked ones and enabling or disabling all
 * children. The multi-selection and no-selection flags are only stored and reported here; nothing
 * in this class acts on them.
 */
package com.torberex.gma.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.torberex.gma.core.android.Log;

import java.util.ArrayList;

/**
 * @see FRadioButton
 */
public class RadioGroup extends LinearLayout {
  /**
   * Default to single selection with an empty selection permitted.
   */
  private boolean                                                                            mAllowMultiSelection = false;
  private boolean                                                                            mAllowNoSelection    = true;

  public RadioGroup(Context context) {
    super(context);
    Log.v("public RadioGroup(context='", context, "')");
  }

  public RadioGroup(Context context, int orientation) {
    super(context);
    Log.v("public RadioGroup(context='", context, "', orientation='", orientation, "')");
    setOrientation(orientation);
  }

  public RadioGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    Log.v("public RadioGroup(context='", context, "', attrs='", attrs, "')");
  }

  public RadioGroup(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Log.v("public RadioGroup(context='", context, "', attrs='", attrs, "', defStyle='", defStyle, "')");
  }

  public void setMultiSelectionAllowed(boolean allow) {
    Log.v("public void setMultiSelectionAllowed(allow='", allow, "')");
    mAllowMultiSelection = allow;
  }

  public boolean isMultiSelectionAllowed() {
    return mAllowMultiSelection;
  }

  public void setNoSelectionAllowed(boolean allow) {
    Log.v("public void setNoSelectionAllowed(allow='", allow, "')");
    mAllowNoSelection = allow;
  }

  public boolean isNoSelectionAllowed() {
    return mAllowNoSelection;
  }

  /**
   * Only direct FRadioButton children are unchecked; other children and nested buttons are left
   * alone.
   */
  public void clearCheck() {
    Log.v("public void clearCheck()");

    for (int i = 0; i < getChildCount(); i++) {
      View view = getChildAt(i);
      if (view instanceof FRadioButton) {
        ((FRadioButton) view).setChecked(false);
      }
    }
  }

  /**
   * Passes the state to every direct child, whatever its type.
   */
  @Override
  public void setEnabled(boolean enabled) {
    Log.v("public void setEnabled(enabled='", enabled, "')");
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setEnabled(enabled);
    }
  }

  /**
   * Returns a new list of the checked direct FRadioButton children in child order; it is empty
   * when none is checked.
   */
  public ArrayList<FRadioButton> getCheckedButtons() {
    ArrayList<FRadioButton> checkedButtons = new ArrayList<FRadioButton>();
    for (int i = 0; i < getChildCount(); i++) {
      View view = getChildAt(i);
      if (view instanceof FRadioButton) {
        FRadioButton button = (FRadioButton) view;
        if (button.isChecked()) {
          checkedButtons.add(button);
        }
      }
    }
    return checkedButtons;
  }

  /**
   * Children added without layout params get wrap-content size, centred vertically in the row.
   */
  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    Log.v("protected generateDefaultLayoutParams()");
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_VERTICAL;
    return params;
  }
}
