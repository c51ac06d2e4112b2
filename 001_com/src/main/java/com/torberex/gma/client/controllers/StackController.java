/*
 * Shows a stack node through the stacked LinearLayout provided by the base class, and adds that
 * layout to the parent view during construction. HIDDEN updates change the layout's visibility,
 * and STYLE updates rerun the style pass. The style pass applies only the background color, and no
 * extra grid size is reported.
 */
package com.torberex.gma.client.controllers;

import android.view.View;
import android.widget.LinearLayout;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.StackNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.core.android.Log;

public class StackController extends AbstractStackLayoutController {

    private final StackNode mStackNode;

    public StackController(final StackNode stackNode) {
        super(stackNode);

        Log.v("public StackController(stackNode='", stackNode, "')");

        mStackNode = stackNode;
        // Add the stacked layout to the parent
        addViewToParent(mStackNode, this, getView());
    }

    @Override
    public StackNode getNode() {
        return mStackNode;
    }

    @Override
    public LinearLayout getView() {
        return getStackedLayout();
    }

    @Override
    public final void onSetAttribute(final AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch (attributeType) {
            case HIDDEN:
                // Any state other than VISIBLE uses GONE, so a hidden stack takes no layout space.
                getView().setVisibility(mStackNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE ? View.VISIBLE : View.GONE);
                break;
            case STYLE:
                // STYLE reruns the style pass with no pseudo selectors; every other attribute type
                // is ignored.
                onUpdateStyles();
                break;
        }
    }

    @Override
    public void onUpdateStyles(final AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");
        super.onUpdateStyles(stylePseudoSelectors);
        // Only the BACKGROUND style is applied; a non-OK status restores the layout's default
        // background.
        getStylesManager().apply(new OnStyleChangedListener() {
            @Override
            public void onBackgroundColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
                Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
                if (status == StylesManager.Status.OK) {
                    StyleHelper.applyBackgroundColor(getStackedLayout(), colorId, from);
                } else {
                    StyleHelper.restoreBackgroundColor(getStackedLayout(), from);
                }
            }
        }, mStackNode, getStackedLayout(), StylesManager.Style.BACKGROUND);
    }

    @Override
    public int getGridExtraHeight() {
        // Zero extra height and width are reported, so the grid adds nothing for this layout.
        return 0;
    }

    @Override
    public int getGridExtraWidth() {
        return 0;
    }

}
