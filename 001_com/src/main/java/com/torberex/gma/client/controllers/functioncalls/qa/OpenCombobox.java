/*
 * Opens the drop-down popup of a combo box picked by node id and reports completion later, through
 * a callback posted to the combo box's view. The node may be the combo box itself or a form field
 * that wraps one, in which case its first combo-box child is used. Any other node, or an id with
 * no node, raises an error and returns no values.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.ComboBoxController;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ComboBoxNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.core.android.Log;

public class OpenCombobox extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 1)
            throwIllegalArgumentException(Arg.ONE);

        // args[0] must be an Integer node id, or the cast throws ClassCastException.
        AbstractNode node = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getNodesManager().getNode((Integer) args[0]);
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
                cmbbController.showPopup();

                // View.post queues the callback on the UI thread, so the null result is returned
                // after showPopup and after any work already queued ahead of it.
                cmbbController.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        returnValues(new Object[]{null});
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
