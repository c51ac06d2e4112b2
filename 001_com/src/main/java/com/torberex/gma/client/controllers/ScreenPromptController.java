/*
 * Stacks a screen node's children vertically in a full-width LinearLayout instead of a grid. Each
 * child spans the full width at its own height, with a 5-pixel gap below it. The layout is
 * attached to the parent controller in the constructor and detached in onRemoved, and getView
 * returns null after that. HIDDEN is the only attribute it handles.
 */
package com.torberex.gma.client.controllers;

import android.view.View;
import android.widget.LinearLayout;

import com.torberex.gma.client.model.AbstractGridLayoutableNode;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ScreenNode;
import com.torberex.gma.core.android.Log;

public class ScreenPromptController extends AbstractController {

    private ScreenNode mScreenNode;
    private LinearLayout mPromptLayout;

    public ScreenPromptController(AbstractNode screenNode) {
        super(screenNode);
        Log.d("[CLIENT][CONTROLLER] public AbstractLayoutableController(node='", screenNode, "')");

        // The cast makes any node that is not a ScreenNode fail here with a ClassCastException.
        mScreenNode = (ScreenNode)screenNode;

        mPromptLayout = new LinearLayout(mScreenNode.getApplication().getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPromptLayout.setOrientation(LinearLayout.VERTICAL);
        mPromptLayout.setLayoutParams(params);
        mPromptLayout.setGravity(128);
        mPromptLayout.setPadding(2, 2, 2, 2);
        
        addViewToParent(mScreenNode, this, mPromptLayout);
    }

    @Override
    public AbstractNode getNode() {
        return mScreenNode;
    }

    @Override
    public View getView() {
        return mPromptLayout;
    }

    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.d("[CLIENT][CONTROLLER] public void onSetAttribute(attributeType='", attributeType, "')");

        switch(attributeType) {

            case HIDDEN:
                mPromptLayout.setVisibility(mScreenNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void removeView(AbstractNode child, View childWidget) {
        Log.d("[CLIENT][CONTROLLER] public void removeView(node='", child, "', widget='", childWidget, "')");
        mPromptLayout.removeView(childWidget);
    }

    @Override
    public void addView(AbstractNode child,  AbstractController childController, View childWidget, int x, int y) {
        Log.d("[CLIENT][CONTROLLER] public void addView(child='", child,
                "', childController='", childController, "', view='", childWidget, "', xOffset='", x, "', yOffset='", y, "')");

        // Children that are not AbstractGridLayoutableNode are rejected with a RuntimeException.
        // For accepted children the x and y offsets are ignored: the order of the addView calls
        // alone sets their position.
        if(!(child instanceof AbstractGridLayoutableNode)) {
            throw new RuntimeException("Grid layout cannot handle node that doesn't implement ILayoutableNode interface. ("
                    + child.getClass().getName() + ")");
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels.
        params.bottomMargin=5;
        mPromptLayout.addView(childWidget, params);
    }

    @Override
    public final void onRemoved() {
        Log.d("[CLIENT][CONTROLLER] public void onRemoved()");
        removeViewFromParent(getNode(), mPromptLayout);
        // Cleared after detaching, so getView returns null from now on.
        mPromptLayout = null;
    }
}
