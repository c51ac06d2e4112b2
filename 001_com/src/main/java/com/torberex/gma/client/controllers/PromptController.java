/*
 * Shows a window as an Android alert dialog whose choices come from the active, visible action
 * nodes of the dialog node that belongs to the same window. The constructor builds both layouts
 * and the dialog builder, then collects those actions in checkActionNodesAdded, which calls
 * drawMenuActionNode once if any were found. Three or fewer actions become native positive,
 * negative and neutral buttons; more become rows of a list view inside an inflated layout, and
 * mHasMultipleActionNodes records which mode was chosen so addView and removeView use the matching
 * layout. A button or row click hides the soft keyboard, sends the focused field's pending edit,
 * then fires an ActionEvent for that action.
 */
package com.torberex.gma.client.controllers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.DialogNode;
import com.torberex.gma.client.model.IActionContainerNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.MenuNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

public class PromptController extends WindowController {

    /**
     * Actions shown by the dialog; in button mode indexes 0, 1 and 2 map to positive, negative and
     * neutral, and in list mode each index is a row position.
     */
    private final LinkedList<ActionNode> mAvailableActionNodes = new LinkedList<ActionNode>();
    private final WindowNode              mWindowNode;
    private final AlertDialog.Builder     mAlertDialogBuilder;
    /**
     * Action containers of the enclosing UserInterfaceNode, scanned to find the DialogNode that
     * belongs to this window.
     */
    private final ArrayList<IActionContainerNode> mMenuActionContainers;
    /**
     * Created only in drawMenuActionNode, so it stays null when no action was collected; onRemoved
     * checks for that.
     */
    private AlertDialog mAlertDialog;
    private LinearLayout mLayout;
    private LinearLayout mMenuDialogLayout;
    private DialogNode   mDialogNode;
    /**
     * Guards drawMenuActionNode so checkActionNodesAdded builds and shows the dialog at most once
     * per controller.
     */
    private boolean      mActionNodesAlreadyDraw  = false;
    /**
     * Set only in list mode (more than three actions); decides whether child views go into
     * mMenuDialogLayout or mLayout.
     */
    private boolean      mHasMultipleActionNodes = false;

    public PromptController(final WindowNode node) {
        super(node);
        Log.v("public PromptController(node='", node, "')");

        mWindowNode = node;

        // Plain vertical layout that becomes the dialog content in button mode.
        mLayout = new LinearLayout(getActivity());
       final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(lp);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CLIP_VERTICAL);
        mLayout.setPadding(16, 16, 16, 16);

        // Inflated layout holding the list view; it becomes the dialog content in list mode.
        mMenuDialogLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.gma_prompt_dialog, null);

       mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The back key cannot cancel this dialog; it closes through dismiss in onRemoved.
        mAlertDialogBuilder.setCancelable(false);

       UserInterfaceNode userInterface = mWindowNode.getAncestor(UserInterfaceNode.class);
        mMenuActionContainers = userInterface.getActionContainerNodes();

        // Must run last, because it reads mMenuActionContainers and may build the dialog from
        // mLayout and mAlertDialogBuilder.
        checkActionNodesAdded();

    }

    private void checkActionNodesAdded() {
        Log.v("public void checkActionNodesAdded()");

        for (final IActionContainerNode actionContainerNode : mMenuActionContainers) {
            if (actionContainerNode instanceof DialogNode) {
               final WindowNode windowNode = actionContainerNode.getAncestor(WindowNode.class);
                // Only the first DialogNode whose WindowNode ancestor is this window is used; the
                // mDialogNode check skips any later match.
                if ((mDialogNode == null) && (windowNode == mWindowNode)) {
                    mDialogNode = (DialogNode) actionContainerNode;
                    for (final ActionNode actionNode : mDialogNode.getChildren(ActionNode.class)) {
                       final boolean   isVisible   = (actionNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE);
                        // The already-added flag is stored on the node itself, so an action taken
                        // here is not collected again by a later scan.
                        if ((actionNode.isAuiActive()) && (isVisible) && (!actionNode.isAlreadyAdded())) {
                            mAvailableActionNodes.add(actionNode);
                            actionNode.setAlreadyAdded(true);
                        }
                    }
                }
            }
        }

        // With zero actions no dialog is built, and mAlertDialog stays null.
        if ((mAvailableActionNodes.size() != 0) && ((!mActionNodesAlreadyDraw))) {
            drawMenuActionNode();
            mActionNodesAlreadyDraw = true;
        }
    }

    @Override
    public void onSetAttribute(AbstractNode.AttributeType attributeType) {
        Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
        // A NAME or TEXT change refreshes the window title through the user interface controller;
        // other attributes are ignored.
        switch (attributeType) {
        case NAME:
        case TEXT:
            mWindowNode.getAncestor(UserInterfaceNode.class).getController().updateWindowTitle();
            break;
        default:
            break;
        }
    }

    @Override
    public void onRemoved() {
        Log.v("public void onRemoved()");
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public final void removeView(AbstractNode childNode, View view) {
        Log.v("public void removeView(node='", childNode, "', view='",view,"')");
        // Removes from the same layout that addView used, which depends on the mode picked in
        // drawMenuActionNode.
        if (mHasMultipleActionNodes) {
            mMenuDialogLayout.removeView(view);
        } else {
            mLayout.removeView(view);
        }
    }

    @Override
    public void addView(AbstractNode child, AbstractController childController, View view) {
        Log.v("public void addView(child='", child, "', childController='", childController, "', view='",view,"')");
        // Inserting at index 0 puts each new child before earlier ones; adding A then B gives the
        // order B, A.
        if (mHasMultipleActionNodes) {
            mMenuDialogLayout.addView(view, 0);
        } else {
            mLayout.addView(view, 0);
        }
    }

    /**
     * Finds and returns an action node among the dialog and menu action containers.
     *
     * @param name
     *            a string representing the name that uniquely identifies
     *            an action node.
     *
     * @return the action node otherwise null if no action node was found.
     */
    public IMenuActionNode getActionNode(final String name) {

       final UserInterfaceNode ui = mWindowNode.getAncestor(UserInterfaceNode.class);

        IMenuActionNode result = null;

       //Finds the container that holds this action node.
       final ArrayList<IActionContainerNode> children = ui.getActionContainerNodes();
        // Containers are searched in list order, only DialogNode and MenuNode are asked, and the
        // first non-null match wins; if none match, null is returned.
        for (IActionContainerNode child : children) {
            if (child instanceof DialogNode || child instanceof MenuNode) {
                result = child.getActionNode(name);
                if (result != null) {
                    break;
                }
    }
        }
        return result;
    }

    public void drawMenuActionNode() {
        Log.v("public void drawMenuActionNode()");

       // Looked up for both modes but used only in list mode.
       final ListView listView = (ListView) mMenuDialogLayout.findViewById(R.id.menuPromptButtonsListView);

        if (mAvailableActionNodes.size() <= 3) {

            ActionNode accept = null;
            ActionNode cancel = null;
            ActionNode other = null;

            for (final ActionNode node : mAvailableActionNodes) {

               // Names are lowercased with the default locale and must equal "accept" or "cancel"
               // exactly; any other name fills the other role, and when two names share a role the
               // later one wins. Example: "Accept", "OK", "Cancel" give accept, other and cancel,
               // so the role layout is used.
               final String text = node.getAuiName().toLowerCase(Locale.getDefault());

                if (text.contentEquals("accept")) {
                    accept = node;
                } else if (text.contentEquals("cancel")) {
                    cancel = node;
                } else {
                    other = node;
                }
            }

            // The accept/cancel/other layout is used only when all three roles are found.
            // Otherwise the buttons follow list order: one action gives positive only, two give
            // positive and negative, and three give positive, negative and neutral.
            if ((accept == null) || (cancel == null) || (other == null)) {
                if (mAvailableActionNodes.size() >= 1){
                    createNativeDialogButton(DialogInterface.BUTTON_POSITIVE, mAvailableActionNodes.get(0));
                }
                // The builder assigns each button by role, so the call order here does not change
                // where the buttons appear.
                if (mAvailableActionNodes.size() >= 3){
                    createNativeDialogButton(DialogInterface.BUTTON_NEUTRAL, mAvailableActionNodes.get(2));
                }
                if (mAvailableActionNodes.size() >= 2){
                    createNativeDialogButton(DialogInterface.BUTTON_NEGATIVE, mAvailableActionNodes.get(1));
                }
            } else {
                createNativeDialogButton(DialogInterface.BUTTON_NEGATIVE, cancel);
                createNativeDialogButton(DialogInterface.BUTTON_NEUTRAL, other);
                createNativeDialogButton(DialogInterface.BUTTON_POSITIVE, accept);

                // Keep the list in positive, negative, neutral order so the click handlers match the labels.
                mAvailableActionNodes.clear();
                mAvailableActionNodes.add(accept);
                mAvailableActionNodes.add(cancel);
                mAvailableActionNodes.add(other);
            }

           // In button mode the plain layout is the content, and the buttons come from the builder
           // calls above.
           mAlertDialogBuilder.setView(mLayout);
           mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.setCanceledOnTouchOutside(false);

           // Click handlers are attached in onShow because getButton returns buttons only once the
           // dialog is shown. Replacing a button's own click listener also means a click does not
           // dismiss the dialog automatically.
           mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                        Log.v("public void onShow(dialog='", dialog, "')");
                    {

                        Log.v("public void onShow(dialog='", dialog, "')");
                        // These indexes match the role order used when the buttons were created,
                        // including the reordered accept, cancel, other list.
                        if (mAvailableActionNodes.size() >= 1){
                            buttonOnShowListener(DialogInterface.BUTTON_POSITIVE, mAvailableActionNodes.get(0));
                        }

                        if (mAvailableActionNodes.size() >= 2){
                            buttonOnShowListener(DialogInterface.BUTTON_NEGATIVE, mAvailableActionNodes.get(1));
                        }

                        if (mAvailableActionNodes.size() >= 3){
                            buttonOnShowListener(DialogInterface.BUTTON_NEUTRAL, mAvailableActionNodes.get(2));
                        }
                    }
                }
            });

        } else {
           // List mode: every action becomes a row instead of a native button.
           mHasMultipleActionNodes = true;

           final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(mDialogNode.getApplication().getActivity(),
                    android.R.layout.select_dialog_item, android.R.id.text1, mAvailableActionNodes.toArray()) {
                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent) {
                   // The row reads its node from mAvailableActionNodes by position, so the label
                   // comes from the node's text or name rather than from the array element's
                   // string form.
                   final ActionNode node = mAvailableActionNodes.get(position);
                   final View row = super.getView(position, convertView, parent);
                   final TextView textView = (TextView) row.findViewById(android.R.id.text1);

                    // Same label rule as createNativeDialogButton: text first, then name,
                    // otherwise empty.
                    textView.setText(node.hasAuiText() ? node.getAuiText() : node.hasAuiName() ? node.getAuiName() : "");
                    textView.setTextColor(Color.parseColor("#9476c6"));
                    textView.setTextSize(16.0f);

                   final float scale = mDialogNode.getApplication().getActivity().getResources().getDisplayMetrics().density;
                   // Screen density turned into a pixel padding; with a scale of 2.0 this is 5 *
                   // 2.0 + 0.7 = 10.7, truncated to 10.
                   final int dp7 = (int) ((5 * scale) + 0.7f);

                   new IDrawableRequester() {
                        @Override
                        public final void onDrawableRetrieved(final Drawable pDrawable, final DrawableFactory.LoadedBy pLoadedBy) {
                                Log.v("public void onDrawableRetrieved(drawable='", pDrawable, "')");
                                    textView.setCompoundDrawablesWithIntrinsicBounds(pDrawable, null, null, null);
                                    textView.setCompoundDrawablePadding(dp7);
                        }
                    };
                    return row;
                }
            };

           // In list mode the inflated layout with the list view is the dialog content, not
           // mLayout.
           mAlertDialogBuilder.setView(mMenuDialogLayout);
           mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.setCanceledOnTouchOutside(false);

            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Log.v("public void onItemClicked(parent='", adapterView, "', view='", view, "', position='", position, "', id='", l, "')");
                   // The keyboard is hidden before the action fires, as it is for native buttons.
                   mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    fireAction(mAvailableActionNodes.get(position));
                }
            });
        }

       // Asks the input method to show the soft keyboard before the dialog appears.
       final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

       mAlertDialog.show();
       // Clearing these window flags after show lets views in the dialog take focus and work with
       // the input method, and the last line asks for the keyboard to stay visible.
       mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
       mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
       mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    private void createNativeDialogButton(final int buttonId, final ActionNode child) {

        Log.v("private void createNativeDialogButton(buttonId='", buttonId, "', child='", child, "')");
        final String text;

        // The label prefers the node's text, falls back to its name, and is empty if neither is
        // set.
        if (child.hasAuiText()) {
            text = child.getAuiText();
        } else if (child.hasAuiName()) {
            text = child.getAuiName();
        } else {
            text = "";
        }

        // Any id other than positive or negative becomes the neutral button. A null listener is
        // passed because buttonOnShowListener attaches the real handler after show.
        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
           mAlertDialogBuilder.setPositiveButton(text, null);
        } else if (buttonId == DialogInterface.BUTTON_NEGATIVE) {
           mAlertDialogBuilder.setNegativeButton(text, null);
        } else {
           mAlertDialogBuilder.setNeutralButton(text, null);
        }
    }


    private void buttonOnShowListener(final int buttonId, final ActionNode child) {

        Log.v("private void buttonOnShowListener(buttonId='", buttonId, "', child='", child, "')");

        // getButton gives null for a role never set on the builder, and in that case no handler is
        // attached.
        final Button Button = mAlertDialog.getButton(buttonId);
        if (Button != null) {
            Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.v("public void onClick(view='", view, "')");
                    // The keyboard is hidden before the action is sent.
                    mAlertDialog.getWindow().
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    fireAction(child);
                }
            });
        }
    }

    private void fireAction(ActionNode child) {
        Log.v("private void fireAction(node='", child, "')");
        final UserInterfaceNode userInterfaceNode = child.getAncestor(UserInterfaceNode.class);
        // If the focused node's controller is focusable, its modified value and cursors are sent
        // first, so a pending edit goes out before the action event.
        final AbstractNode focusedNode = userInterfaceNode.getFocusedNode();
        if (focusedNode != null) {
            final AbstractController focusedNodeController = focusedNode.getController();
            if (focusedNodeController instanceof AbstractFocusableController) {
                ((AbstractFocusableController) focusedNodeController).sendValueAndCursorsIfModified();
            }
        }
        // The action itself is sent as an ActionEvent for the clicked node.
        new ActionEvent(child).fire();
    }

}
