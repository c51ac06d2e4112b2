/*
 * Provides a no-op listener for style changes: every callback only logs its arguments at verbose
 * level. A subclass can therefore override just the events it cares about and leave the rest as
 * logging.
 */
package com.torberex.gma.client.styles;

import android.graphics.Typeface;

import com.torberex.gma.core.android.Log;

public class OnStyleChangedListener {
  /**
   * The three color callbacks carry a StylesManager status, an int color id and a StyleHelper.From
   * source. The typeface, font size, spell check and text format callbacks carry only the status
   * and the new value.
   */
  public void onBackgroundColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
    Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "', from='", from, "')");
  }

  public void onDefaultTTFColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
    Log.v("public void onDefaultTTFColorChanged(status='", status, "', colorId='", colorId, "', from='", from, "')");
  }

  public void onTextColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
    Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "', from='", from, "')");
  }

  public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeFace) {
    Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
  }

  public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
    Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
  }

  public void onSpellCheckChanged(StylesManager.Status status, String spellCheck) {
    Log.v("public void onSpellCheckChanged(status='", status, "', spellCheck='", spellCheck, "')");
  }

  public void onTextFormatChanged(StylesManager.Status status, String textFormat) {
    Log.v("public void onTextFormatChanged(status='", status, "', textFormat='", textFormat, "')");
  }
}
