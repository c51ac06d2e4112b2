/*
 * Lays out a screen node's children on a grid sized from the screen's width and height values,
 * attaches that grid to the parent controller and animates changes to its children. Style updates
 * touch only the background, and HIDDEN is the only attribute it acts on.
 */
package com.torberex.gma.client.controllers;

import android.animation.LayoutTransition;
import android.view.View;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ScreenNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.core.android.Log;

public class ScreenGeneroController extends AbstractGeneroGridController {

    private ScreenNode mScreenNode;

    public ScreenGeneroController(ScreenNode screenNode) {
        super(screenNode, screenNode.getWidth().getValue(), screenNode.getHeight().getValue());
        Log.v("public ScreenGeneroController(screenNode='", screenNode, "')");

        mScreenNode = screenNode;

        // An Android LayoutTransition animates child views in the grid as they are added or
        // removed.
        getGridLayout().setLayoutTransition(new LayoutTransition());

        addViewToParent(mScreenNode, this, getGridLayout());
    }

    @Override
    public void onUpdateStyles(AbstractNode.StylePseudoSelector... pseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", pseudoSelectors, "')");
        super.onUpdateStyles(pseudoSelectors);

        // Only the BACKGROUND style is requested, so the listener handles background color alone,
        // and a non-OK status restores the previous background.
        getStylesManager().apply(

            new OnStyleChangedListener() {
                @Override
                public void onBackgroundColorChanged(StylesManager.Status status, int colorId, StyleHelper.From from) {
                    Log.v("public void onBackgroundColorChanged(status='", status,
                          "', colorId='", colorId, "')");

                    if(status == StylesManager.Status.OK) {
                        StyleHelper.applyBackgroundColor(getGridLayout(), colorId, from);
                    } else {
                        StyleHelper.restoreBackgroundColor(getGridLayout(), from);
                    }
                }

            },
            mScreenNode,
            getGridLayout(),
            StylesManager.Style.BACKGROUND);
    }

    @Override
    public AbstractNode getNode() {
        return mScreenNode;
    }

    @Override
    public View getView() {
        return getGridLayout();
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch(attributeType) {

            case HIDDEN:
                // Any value other than VISIBLE uses GONE, so the hidden grid takes no layout
                // space.
                getGridLayout().setVisibility(mScreenNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public int getGridExtraWidth() {
        // The screen reports no extra width or height for grid sizing.
        return 0;
    }

    @Override
    public int getGridExtraHeight() {
        return 0;
    }
}
