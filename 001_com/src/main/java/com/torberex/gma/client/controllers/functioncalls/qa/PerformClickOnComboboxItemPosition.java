/*
 * Clicks one row of a combo box's open popup list, chosen by node id and item position, and
 * reports completion. The node is resolved the same way as when opening a combo box: either the
 * node itself or a form field's first combo-box child. Two runnables are posted to the
 * application's DVM input handler, the result first and the click second. A row that is not laid
 * out, or a node that is not a combo box, raises an error instead.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.widget.CheckedTextView;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.ComboBoxController;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ComboBoxNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ViewHelper;

public class PerformClickOnComboboxItemPosition extends AbstractFunctionCall {
    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        // args[0] is the node id and args[1] is the item position in the list; both must be
        // Integer.
        if (args.length != 2)
            throwIllegalArgumentException(Arg.TWO);

        final AbstractClientActivity currentActivity = (AbstractClientActivity) getCurrentActivity();
        AbstractNode node = currentActivity.getCurrentApplication().getNodesManager().getNode((Integer) args[0]);
        if (node != null) {
            ComboBoxController cmbbController = null;
            if (node instanceof ComboBoxNode) {
                cmbbController = ((ComboBoxNode) node).getController();
            } else if (node instanceof FormFieldNode) {
                if (node.getFirstChild(ComboBoxNode.class) != null) {
                    cmbbController = node.getFirstChild(ComboBoxNode.class).getController();
                }
            }
            if (cmbbController != null) {

                // getChildAt counts only the rows the list view currently holds, so the item
                // position is made relative to the first laid-out row; a row not laid out gives null.
                final CheckedTextView checkedTextView = (CheckedTextView) cmbbController.getPopup().getListView().getChildAt((Integer)args[1] - cmbbController.getPopup().getListView().getFirstVisiblePosition());
                if (checkedTextView == null) {
                    raiseError("combobox item isn't laid out");
                    // Returning here keeps either runnable from being posted after the error.
                    return;
                }

                currentActivity.getCurrentApplication()
                        .getDvmInputHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        returnValues(new Object[]{null});
                    }
                });

                // checkedTextView is final so the anonymous Runnable can capture it. The click
                // runs when the handler reaches it, not inside invoke.
                currentActivity.getCurrentApplication()
                        .getDvmInputHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ViewHelper.clickOnView(checkedTextView);
                    }
                });
            } else {
                raiseError("focused node isn't a combobox");
            }
        } else {
            raiseError("no focused node");
        }
    }
}
