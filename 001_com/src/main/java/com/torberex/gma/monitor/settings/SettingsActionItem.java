/*
 * Plain holder for one settings row: its label, icon, optional control view, click listener and
 * requested insert position. SettingsRecyclerViewAdapter reads these values when it adds and binds
 * rows, and each setter logs the value it stores.
 */
package com.torberex.gma.monitor.settings;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.torberex.gma.core.android.Log;

public class SettingsActionItem {

  /**
   * A value of -1 means no fixed place: SettingsRecyclerViewAdapter.addAdvancedAction appends such
   * an item, and any other value is used as its insert index.
   */
  private int mPosition = -1;

  private String mText;
  private Drawable mDrawable;
  /**
   * When the row is bound, this view is taken from any earlier parent and placed in the row's
   * widget container.
   */
  private View mControlWidget;

  private View.OnClickListener mOnClickListener;

  public SettingsActionItem() {
    Log.v("public SettingsActionItem()");
  }

  public void setText(String text) {
    Log.v("public void setText(text='", text, "')");
    mText = text;
  }

  public String getText() {
    return mText;
  }

  public void setDrawable(Drawable drawable) {
    Log.v("public void setDrawable(drawable='", drawable, "')");
    mDrawable = drawable;
  }

  public Drawable getDrawable() {
    return mDrawable;
  }

  public void setControlWidget(View view) {
    Log.v("public void setControlWidget(view='", view, "')");
    mControlWidget = view;
  }

  public View getControlWidget() {
    return mControlWidget;
  }

  public void setOnClickListener(View.OnClickListener onClickListener) {
    Log.v("public void setOnClickListener(onClickListener='", onClickListener, "')");
    mOnClickListener = onClickListener;
  }

  public View.OnClickListener getOnClickListener() {
    return mOnClickListener;
  }

  public void setPosition(int position) {
    Log.v("public void setPosition(position='", position, "')");
    mPosition = position;
  }

  public int getPosition() {
    return mPosition;
  }
}
