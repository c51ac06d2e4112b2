/*
 * Controls a grid-layoutable node, using the GeneroGridLayout built by the superclass as its view.
 * Only when the node is a GridNode does it attach that layout to the parent and apply the node's
 * background style. The HIDDEN attribute switches the layout between VISIBLE and GONE.
 */
package com.torberex.gma.client.controllers;

import android.view.View;

import com.torberex.gma.client.model.AbstractGridLayoutableNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.GridNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.widgets.GeneroGridLayout;
import com.torberex.gma.core.android.Log;

/**
 * Controller for a grid layout node.
 * Reuses the GeneroGridLayout instance created in superclass
 */
public class GridGeneroController extends AbstractGeneroGridController
{
    private final AbstractGridLayoutableNode mGridNode;

    public GridGeneroController(AbstractGridLayoutableNode gridNode)
    {
        super(gridNode, gridNode.getWidth().getValue(), gridNode.getHeight().getValue());

        Log.v("public GridGeneroController(gridNode='", gridNode, "')");

        mGridNode = gridNode;

        if(gridNode instanceof GridNode) addViewToParent(gridNode, this, getGridLayout());
    }

    @Override
    public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
        Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");

        super.onUpdateStyles(stylePseudoSelectors);

        if(mGridNode instanceof GridNode) {

            getStylesManager().apply(new OnStyleChangedListener() {
                @Override
                public void onBackgroundColorChanged(StylesManager.Status result, int newColor, StyleHelper.From from) {
                    Log.v("public void onBackgroundColorChanged(status='", result, "', colorId='", newColor, "')");

                    // A failed style lookup restores the layout's background from the given source
                    // instead of keeping the previous color.
                    if (result == StylesManager.Status.OK) {
                        StyleHelper.applyBackgroundColor(getGridLayout(), newColor, from);
                    } else {
                        StyleHelper.restoreBackgroundColor(getGridLayout(), from);
                    }
                }

            }, mGridNode, getGridLayout(), StylesManager.Style.BACKGROUND);
        }
    }

    @Override
    public AbstractNode getNode() {
        return mGridNode;
    }

    /**
     * No card or padding surrounds this layout, so the grid needs no extra width or height.
     */
    @Override
    public int getGridExtraWidth() {
        return 0;
    }

    @Override
    public int getGridExtraHeight() {
        return 0;
    }

    @Override
    public GeneroGridLayout getView() {
        return getGridLayout();
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        // Only HIDDEN is handled; every other attribute type is ignored.
        switch (attributeType) {
            case HIDDEN:
                // GONE rather than INVISIBLE, so a hidden grid takes no space in its parent.
                getGridLayout().setVisibility(mGridNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
