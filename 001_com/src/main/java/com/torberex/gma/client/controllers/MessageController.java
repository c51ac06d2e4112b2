/*
 * Shows a message node's text as a short Snackbar over the current window's view, styled from the
 * node's attributes and the window's styles. onSetAttribute reacts to TEXT and COUNT changes. Both
 * build the bar through makeSnackbar, and the step that shows a bar is posted to the application's
 * DVM input handler rather than run in place. The snackbar field is shared between the synchronous
 * path and those posted runnables, so a runnable acts on whatever bar is current when it runs. A
 * TEXT change shows a bar at most once per controller, while a COUNT above one replaces the bar
 * and shows it again.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.R;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.MessageNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;

public final class MessageController extends AbstractController {
  private final MessageNode mMessageNode;
  /**
   * Current bar; null until the first COUNT change or the first posted TEXT runnable builds one.
   */
  private Snackbar mSnackbar;
  /**
   * Background tint picked each time a bar is built: red when the message type is "error", dark
   * gray otherwise. The background style listener falls back to it.
   */
  private int mDefaultColor;
  // Indicates if the snackbar has been already displayed
  private boolean mHasBeenDisplayed = false;

  public MessageController(MessageNode messageNode) {
    super(messageNode);

    Log.v("public MessageController(messageNode='", messageNode, "')");

    mMessageNode = messageNode;
  }

  @Override
  public void onSetAttribute(final AbstractNode.AttributeType attributeType) {
    Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

    switch(attributeType) {
      case COUNT:
        // A count above one makes an existing bar with non-empty text be swapped for a fresh one
        // built from the current attributes and then shown. The checks run now; the swap happens
        // later on the handler.
        int count = mMessageNode.getAuiCount();
        final String text = mMessageNode.getAuiText();
        if(count > 1 && mSnackbar != null && !text.isEmpty()) {
          mMessageNode.getApplication().getDvmInputHandler().post(new Runnable() {
            @Override
            public void run() {
              // Replace the current snackbar by a new one
              mSnackbar.dismiss();
              mSnackbar = makeSnackbar();
              mSnackbar.show();
            }
          });
        }

        // Ensures a bar exists after the first COUNT change even though nothing is shown, so a
        // later count above one has something to dismiss. For example, a first COUNT of 1 builds
        // an unshown bar; a later count of 2 dismisses it and shows a new one.
        if(mSnackbar == null) {
          mSnackbar = makeSnackbar();
        }

        break;
      case TEXT:
        // Empty text shows nothing. The application and handler checks keep the post from running
        // against a missing application or handler.
        if(!mMessageNode.getAuiText().isEmpty()
            && mMessageNode.getApplication() != null
            && mMessageNode.getApplication().getDvmInputHandler() != null) {
          mMessageNode.getApplication().getDvmInputHandler().post(new Runnable() {
            @Override
            public void run() {
              // Checked inside the runnable, so later TEXT changes never show a second bar;
              // repeated display goes through COUNT instead.
              if(!mHasBeenDisplayed) {
                mSnackbar = makeSnackbar();
                mSnackbar.show();
                mHasBeenDisplayed = true;
              }
            }
          });
        }

        break;
    }
  }

  private Snackbar makeSnackbar() {
    Log.v("private Snackbar makeSnackbar()");

    // The anchor view comes from the current window node of the enclosing user interface node, so
    // a current window must exist when this runs.
    final Snackbar snackbar = Snackbar.make(
        mMessageNode.getAncestor(UserInterfaceNode.class).getCurrentWindowNode().getController().getView(),
        mMessageNode.getAuiText(),
        Snackbar.LENGTH_SHORT
    );

    final ViewGroup layout = (ViewGroup) snackbar.getView();
    final TextView textView = (TextView)layout.findViewById(R.id.snackbar_text);
    // setTextAlignment is used from API 23; older versions fall back to horizontal gravity. Both
    // center the text.
    if(Build.VERSION.SDK_INT >= 23) {
      textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    } else {
      textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }
    textView.setTextColor(Color.WHITE);
    StyleHelper.applyTextTypeface(textView, Typeface.DEFAULT_BOLD);

    if(mMessageNode.getAuiType().equals("error")) {
      mDefaultColor = Color.RED;
    }
    else {
      mDefaultColor = Color.DKGRAY;
    }

    // The tag records the unstyled background color before any style or attribute tint is applied.
    // SRC_IN keeps the background drawable's shape and alpha but paints it in the given color.
    layout.setTag(com.torberex.gma.core.R.id.original_view_background_color, mDefaultColor);
    layout.getBackground().setColorFilter(mDefaultColor, PorterDuff.Mode.SRC_IN);

    // Window-level background style: a resolved color is both tagged and tinted, and any other
    // status reverts to mDefaultColor as it stands when the callback runs.
    getStylesManager().apply(new OnStyleChangedListener() {
      @Override
      public void onBackgroundColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
        Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");

        if (status == StylesManager.Status.OK) {
          layout.setTag(com.torberex.gma.core.R.id.style_view_background_color, colorId);
          layout.getBackground().setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        }
        else {
          layout.getBackground().setColorFilter(mDefaultColor, PorterDuff.Mode.SRC_IN);
        }
      }
    }, mMessageNode, layout, WindowNode.class, StylesManager.Style.BACKGROUND);

    // Text styles target the inner TextView; on a non-OK status each property goes back through
    // the matching StyleHelper restore method.
    getStylesManager().apply(new OnStyleChangedListener() {
      @Override
      public void onTextColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
        Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");

        if (status == StylesManager.Status.OK) {
          StyleHelper.applyTextColor(textView, colorId, from);
        }
        else {
          StyleHelper.restoreTextColor(textView, from);
        }
      }

      @Override
      public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeFace) {
        Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");

        if (status == StylesManager.Status.OK) {
          StyleHelper.applyTextTypeface(textView, typeFace);
        }
        else {
          StyleHelper.restoreTextTypeface(textView);
        }
      }

      @Override
      public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
        Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");

        if (status == StylesManager.Status.OK) {
          StyleHelper.applyTextFontSize(textView, fontSize);
        }
        else {
          StyleHelper.restoreTextFontSize(textView);
        }
      }

      @Override
      public void onTextFormatChanged(StylesManager.Status status, String textFormat) {
        Log.v("public void onSpellCheckChanged(status='", status, "', textFormat='", textFormat, "')");

        // Rebuilds the bar text from the node and parses it as HTML only when the format equals
        // "html" in any letter case; a null format keeps plain text.
        CharSequence text = mMessageNode.getAuiText();
        if(textFormat != null && textFormat.equalsIgnoreCase("html")) {
          snackbar.setText(StringHelper.toHtml(text.toString()));
        } else {
          snackbar.setText(text);
        }
      }
    }, mMessageNode, textView, WindowNode.class, StylesManager.Style.TEXT);


    // Underline is changed only when the attribute is present. OR adds the flag, and AND with its
    // complement clears it, leaving the other paint flags as they were.
    if (mMessageNode.hasAuiUnderline()) {
      if (mMessageNode.isAuiUnderline()) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      } else {
        textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
      }
    }

    if (mMessageNode.hasAuiColor() || (mMessageNode.hasAuiColor() && mMessageNode.hasAuiReverse())) {
      // Without reverse, the attribute color goes to the text. With reverse, it tints the
      // background instead and is tagged as the attribute-level background color.
      if (mMessageNode.isAuiReverse() == false) {
        StyleHelper.applyTextColor(textView, mMessageNode.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE),
                StyleHelper.From.ATTRIBUTE);
      } else {
        layout.setTag(com.torberex.gma.core.R.id.attribute_view_background_color, mMessageNode.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE));
        layout.getBackground().setColorFilter(mMessageNode.getAuiColor().getColorId(StyleHelper.From.ATTRIBUTE),
                PorterDuff.Mode.SRC_IN);
      }
    }

    // Bold is changed only when the attribute is present; its value decides whether
    // applyTypefaceStyle turns the bold style on or off.
    if (mMessageNode.hasAuiBold()) {
      applyTypefaceStyle(textView, Typeface.BOLD, mMessageNode.isAuiBold());
    }

    return snackbar;
  }
}
