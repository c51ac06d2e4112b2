/*
 * Serves as the base for controllers placed in a grid. Each one owns an off-screen FEditText that
 * acts as a measuring ruler for grid sizing. The ruler's typeface and font size follow the node's
 * TEXT styles, so measured widths and heights match the real text. Subclasses supply the extra
 * width and height added to each measurement, while the margins default to 0. addViewToParent
 * decides where a child's view is attached.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractMultipleValuesContainerNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.core.android.Log;

public abstract class AbstractLayoutableController extends AbstractController {

  private final FEditText mReferenceTextView;

  public AbstractLayoutableController(final AbstractNode node) {
    super(node);

    Log.v("public AbstractLayoutableController(node='", node, "')");

    // Multi-line mode lets newline-separated sample text measure as several lines, and
    // WRAP_CONTENT keeps the measured size equal to the text's own size.
    mReferenceTextView = new FEditText(getActivity());
    mReferenceTextView.setSingleLine(false);
    mReferenceTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    mReferenceTextView.setAbstractController(this);
  }

  public TextView getReferenceTextView() {
    return mReferenceTextView;
  }

  /**
   * Added to each character- or line-based measurement, but not to PIXEL sizes.
   */
  public abstract int getGridExtraHeight();

  public abstract int getGridExtraWidth();

  /**
   * Added after the fixed size in the grid callbacks; 0 unless a subclass overrides it.
   */
  public int getGridMarginWidth() {
    return 0;
  }

  public int getGridMarginHeight() {
    return 0;
  }

  @Override
  public void addViewToParent(AbstractNode childNode, AbstractController childController, View view) {
    Log.v("public void addViewToParent(child='", childNode, "', childController='", childController, "', view='", view, "')");

    // Children anywhere under a multiple-values container are never attached to a parent view.
    if (childNode.getAncestor(AbstractMultipleValuesContainerNode.class) != null){
      Log.v("Child node ", childNode.getType(), " which have a multiple values parent node ",
              childNode.getParent().getType(), " cannot be added to the parent view");
      return;
    }
    // A form-field parent that has a controller receives the view itself; any other parent uses
    // the default attachment.
    if (!(childNode.getParent() instanceof FormFieldNode) || ((FormFieldNode) childNode.getParent()).getFormFieldController() == null) {
      super.addViewToParent(childNode, childController, view);
    } else {
      ((FormFieldNode) childNode.getParent()).getFormFieldController().addView(childNode, childController, view);
    }
  }

  @Override
  public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
    super.onUpdateStyles(stylePseudoSelectors);

    Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");

    // A style that applies with status OK is copied to the ruler; otherwise the default is
    // restored, so an old font does not skew later measurements.
    getStylesManager().apply(new OnStyleChangedListener() {
      @Override
      public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeFace) {
        Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");

        if (status == StylesManager.Status.OK) {
          StyleHelper.applyTextTypeface(mReferenceTextView, typeFace);
        } else {
          StyleHelper.restoreTextTypeface(mReferenceTextView);
        }
      }

      @Override
      public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
        Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");

        if (status == StylesManager.Status.OK) {
          StyleHelper.applyTextFontSize(mReferenceTextView, fontSize);
        } else {
          StyleHelper.restoreTextFontSize(mReferenceTextView);
        }
      }
    }, getNode(), mReferenceTextView, StylesManager.Style.TEXT);
  }
}
