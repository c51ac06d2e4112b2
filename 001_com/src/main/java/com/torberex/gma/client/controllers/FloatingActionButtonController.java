/*
 * Shows an action node as a floating action button in the bottom-end corner of its window's
 * FrameLayout, and fires an ActionEvent for the node on each tap. The constructor builds the
 * button, adds it to the window, and leaves it disabled and dimmed. Attribute updates then set its
 * content description, image, enabled state and visibility. Images requested from the drawable
 * factory come back through onDrawableRetrieved, which reapplies the alpha that matches the
 * enabled state. onRemoved detaches the button and nulls the field, so the other methods that use
 * the button without a null check expect it to still exist.
 */
package com.torberex.gma.client.controllers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.torberex.gma.client.FloatingActionDefault;
import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.UriHelper;
import com.mikepenz.iconics.IconicsDrawable;

public class FloatingActionButtonController extends AbstractActionController {


    /**
     * Tag set on each button created here, so code holding the window container can find these
     * buttons by tag.
     */
    public static final String TAG_FLOATING_ACTION_BUTTON = "FLOATING_ACTION_BUTTON";

    private final IMenuActionNode mActionNode;
    private FloatingActionButton mFloatingActionButton;
    /**
     * Becomes false after setItemVisiblePermanently(false). From then on, HIDDEN and DEFAULT_VIEW
     * updates keep the button hidden even when the node itself is visible.
     */
    private boolean mItemVisiblePermanently = true;

    public FloatingActionButtonController(IMenuActionNode actionNode) {
        super(actionNode);
        Log.v("public FloatingActionButtonController(actionNode='", actionNode, "')");

        mActionNode = actionNode;
        Activity activity = mActionNode.getApplication().getActivity();

        // Setup icon
        FloatingActionDefault fadLocal = FloatingActionDefault.fromName(mActionNode.getActionName());
        // Stays null when the action name has no FloatingActionDefault; the button then starts
        // without an image until an IMAGE or NAME update supplies one.
        IconicsDrawable fontDrawable = null;
        if (fadLocal != null) {
            fontDrawable = new GeneroIconicsDrawable(getActivity())
                    .icon(fadLocal.getIcon())
                    .color(activity.getResources().getColor(R.color.action_bar_text));
        }
        // createFloatingActionButton reads the WindowNode ancestor's view, so the node must
        // already sit under a window when this controller is built.
        mFloatingActionButton = createFloatingActionButton(fontDrawable);
        // The button starts disabled and dimmed until an ACTIVE or ACTION_ACTIVE update arrives.
        // The button must be assigned first, because toggleIconAlpha reads its drawable.
        mFloatingActionButton.setEnabled(false);
        toggleIconAlpha(false);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("public void onClick(v='", v, "')");
                new ActionEvent(mActionNode).fire();
            }
        });
    }

    @Override
    public FloatingActionButton getView() {
        return mFloatingActionButton;
    }


    @Override
    public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

        switch (attributeType) {
            case TEXT:
                // Uses the action text when the node has one and the action name otherwise; the
                // result becomes the accessibility description, not visible text.
                String title = "";
                if (mActionNode.hasActionText()) {
                    title = mActionNode.getActionText();
                } else {
                    title = mActionNode.getActionName();
                }
                mFloatingActionButton.setContentDescription(title);
                break;

            case IMAGE:
                // The image is requested as a square, menu_icon_size on each side. This controller
                // is passed to the factory, and the loaded drawable arrives later in
                // onDrawableRetrieved rather than here.
                float iconSize = getActivity().getResources().getDimension(
                        R.dimen.menu_icon_size);

                mActionNode.getApplication().getDrawableFactory()
                        .build(this, mActionNode)
                        .setUri(UriHelper.parseAndCleanUri(mActionNode.getAuiImage()))
                        .setWidth(iconSize)
                        .setHeight(iconSize)
                        .fire();
                break;

            case NAME:
                // Only needed when the action node has no image.
                if (!mActionNode.hasAuiImage()) {
                    // A NAME change only looks up a default image by name when no explicit image
                    // is set, so an explicit image always takes precedence.
                    fetchDefaultActionImageWithName(mActionNode, mActionNode.getActionName());
                }
                break;

            case ACTION_ACTIVE:
            case ACTIVE:
                // if floating action button disabled if it has attribute "active" (Genero) set to "0"
                mFloatingActionButton.setEnabled(mActionNode.isActionActive());
                toggleIconAlpha(mActionNode.isActionActive());
                break;

            case HIDDEN:
            case DEFAULT_VIEW:
                WindowNode windowNode = mActionNode.getAncestor(WindowNode.class);
                // A node with no window ancestor counts as current. The button is shown only when
                // the permanent flag is set, the window is current and the node is visible; it is
                // hidden if any of these fails.
                boolean isFromCurrentWindow = windowNode == null || windowNode.isCurrentWindow();
                if (mItemVisiblePermanently && isFromCurrentWindow && mActionNode.isVisible()) {
                    mFloatingActionButton.show();
                } else {
                    mFloatingActionButton.hide();
                }
                break;
        }
    }

    @Override
    void setItemVisible(boolean visible) {
        // Shows or hides directly, ignoring the permanent flag and node visibility; the next
        // HIDDEN or DEFAULT_VIEW update can undo it.
        if (visible) {
            mFloatingActionButton.show();
        } else {
            mFloatingActionButton.hide();
        }
    }

    @Override
    void setItemVisiblePermanently(boolean isVisible) {
        // Stores the flag before applying it, so later attribute updates keep the same choice.
        mItemVisiblePermanently = isVisible;
        setItemVisible(isVisible);
    }

    @Override
    public void onRemoved() {
        Log.v("public void onRemoved()");

        WindowNode windowNode = mActionNode.getAncestor(WindowNode.class);
        // Expects the node to still have a WindowNode ancestor at removal time.
        FrameLayout windowContent = (FrameLayout) windowNode.getController().getView();

        windowContent.removeView(mFloatingActionButton);
        // Clearing the listener and the field stops the removed button from firing events;
        // onDrawableRetrieved checks for this null.
        mFloatingActionButton.setOnClickListener(null);
        mFloatingActionButton = null;
    }


    private void toggleIconAlpha(boolean isEnabled) {
        Log.v("private void toggleIconAlpha(enabled='", isEnabled, "')");

        if (mFloatingActionButton.getDrawable() != null) {
            // 255 is fully opaque and 100 of 255 is about 39%. The call does nothing while the
            // button has no drawable.
            mFloatingActionButton.getDrawable().setAlpha(isEnabled ? 255 : 100);
        }
    }

    /**
     * Create and configure the button and add it to the window/fragment container
     */
    public FloatingActionButton createFloatingActionButton(IconicsDrawable fontDrawable) {
        Log.v("public FloatingActionButton createFloatingActionButton(fontDrawable='", fontDrawable, "')");

        Activity activity = mActionNode.getApplication().getActivity();
        // The container is the window controller's view cast to FrameLayout, not the direct parent
        // node's view.
        FrameLayout windowContent = (FrameLayout) mActionNode.getAncestor(WindowNode.class).getController().getView();

        int margin_right = activity.getResources().getDimensionPixelSize(
                R.dimen.floating_action_button_margin_right);
        int margin_bottom = activity.getResources().getDimensionPixelSize(
                R.dimen.floating_action_button_margin_bottom);

        FloatingActionButton floatingActionButton = new FloatingActionButton(activity);
        floatingActionButton.setTag(TAG_FLOATING_ACTION_BUTTON);
        floatingActionButton.setRippleColor(activity.getResources().getColor(R.color.primary));

        // iconic font
        if (fontDrawable != null) {
            floatingActionButton.setImageDrawable(fontDrawable);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // END|BOTTOM gravity with the right and bottom margin dimensions pins the button to the
        // bottom-end corner.
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        lp.setMargins(0, 0, margin_right, margin_bottom);
        // Adding the view here means construction alone puts the button on screen.
        windowContent.addView(floatingActionButton, lp);

        return floatingActionButton;
    }

    @Override
    public void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
        Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");

        // Guards against a drawable that arrives after onRemoved. The alpha is reapplied because
        // the new drawable replaces the one toggleIconAlpha last adjusted.
        if (mFloatingActionButton != null) {
            mFloatingActionButton.setImageDrawable(drawable);
            toggleIconAlpha(mFloatingActionButton.isEnabled());
        }
    }

    @Override
    public int getFallBackColor() {
        // Uses the same action_bar_text color as the font icon built in the constructor.
        return ActivityHelper.getColor(
                mActionNode.getApplication().getActivity(), R.color.action_bar_text);
    }


    @Override
    public Drawable getImageDrawable() {
        return mFloatingActionButton.getDrawable();
    }


}
