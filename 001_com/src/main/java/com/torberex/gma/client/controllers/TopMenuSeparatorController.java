/*
 * Handles a separator node of the top menu and reacts only to the HIDDEN attribute and to removal.
 */
package com.torberex.gma.client.controllers;

import android.view.View;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.TopMenuSeparatorNode;
import com.torberex.gma.core.android.Log;

public class TopMenuSeparatorController extends AbstractController {

    /**
     * Read by getView, by the HIDDEN case and by onRemoved; the HIDDEN case does nothing while it
     * is null.
     */
    private View mView;
    private TopMenuSeparatorNode mTopMenuSeparatorNode;

    public TopMenuSeparatorController(TopMenuSeparatorNode topMenuSeparatorNode) {
        super(topMenuSeparatorNode);
        Log.v("public TopMenuSeparatorController(topMenuSeparatorNode='", topMenuSeparatorNode, "')");
        mTopMenuSeparatorNode = topMenuSeparatorNode;
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        switch (attributeType) {
            case HIDDEN:
                // Any state other than VISIBLE uses GONE, so the separator takes no layout space.
                // In the top menu's drawer the separator has no view, so there is nothing to hide.
                if (mView == null) {
                    break;
                }
                if (mTopMenuSeparatorNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE) {
                    mView.setVisibility(View.GONE);
                } else {
                    mView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public final void onRemoved() {
        Log.v("public void onRemoved()");
        // Hands the node and whatever mView currently holds to the shared removeViewFromParent
        // helper.
        removeViewFromParent(mTopMenuSeparatorNode, mView);
    }
}
