/*
 * Wraps a box node in the stacked LinearLayout supplied by the superclass through
 * getStackedLayout. The constructor registers that layout with the parent, and the controller
 * keeps the layout's background colour and visibility in step with the node. Hidden and style
 * attribute changes both lead to onUpdateStyles, which reapplies the background style to the same
 * layout.
 */
package com.torberex.gma.client.controllers;

import android.view.View;
import android.widget.LinearLayout;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.BoxNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.core.android.Log;

public class BoxStackedController extends AbstractStackLayoutController {
    private BoxNode mBoxNode;

    public BoxStackedController(BoxNode boxNode) {
        super(boxNode);
        Log.v("public BoxStackedController(boxNode='", boxNode, "')");

        this.mBoxNode = boxNode;

        // getView already returns the stacked layout here, so the parent receives the same view
        // that styling and visibility act on.
        addViewToParent(mBoxNode, this, this.getView());
    }

    @Override
    public void onUpdateStyles(final AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");

        super.onUpdateStyles(stylePseudoSelectors);

        // An OK status applies the colour to the stacked layout, and any other status restores its
        // background from the given source.
        this.getStylesManager().apply(new OnStyleChangedListener() {

            @Override public void onBackgroundColorChanged(StylesManager.Status status, int backgroundColor, StyleHelper.From from) {
                Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", backgroundColor, "')");

                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyBackgroundColor(BoxStackedController.this.getView(), backgroundColor, from);
                } else {
                    StyleHelper.restoreBackgroundColor(BoxStackedController.this.getView(), from);
                }
            }

        }, mBoxNode, this.getView(), StylesManager.Style.BACKGROUND);
    }

    @Override
    public final LinearLayout getView() {
        return getStackedLayout();
    }

    @Override
    public int getGridExtraWidth() {
        return 0;
    }

    @Override
    public int getGridExtraHeight() {
        return 0;
    }


    @Override
    public void onSetAttribute(final AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        switch(attributeType) {
        case HIDDEN: {
            // Any hidden value other than VISIBLE collapses the layout with GONE; styles are
            // reapplied in both cases.
            if (mBoxNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE) {
                getView().setVisibility(View.GONE);
            } else {
                getView().setVisibility(View.VISIBLE);
            }
            onUpdateStyles();
        }
        break;

        case STYLE:
            onUpdateStyles();
            break;

        default:
            break;
        }
    }

}
