/*
 * Reads the entries of the combobox behind a node id and replies with them as a JSON array string.
 * A ComboBoxNode is used directly, and a FormFieldNode is used through its first ComboBoxNode
 * child. Item texts are collected on the calling thread. A worker thread then sends the back key,
 * and the reply or error is posted back to the activity's UI thread.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.ComboBoxController;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ComboBoxNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.core.android.Log;

import org.json.JSONArray;

/**
 * Return with success if the node of the given id is a combobox (or a form field holding one). In this case 2 actions are executed:
 *  * send a back key to pop down the combobox
 *  * return the combox's item strings
 * Return with a failure in other cases
 *
 */
public class GetComboboxItems extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {

        Log.v("public void invoke(args='", args, "')");

        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }

        final AbstractClientActivity activity = (AbstractClientActivity) getCurrentActivity();

        // The node comes from the nodes manager by the Integer id in args[0], not from focus. A
        // null result leads to the "no focused node" error.
        final AbstractNode focusedNode = activity.getCurrentApplication().getNodesManager().getNode((Integer) args[0]);

        if (focusedNode != null) {

            ComboBoxController focusedComboBoxController = null;

            if (focusedNode instanceof ComboBoxNode) {
                focusedComboBoxController = ((ComboBoxNode) focusedNode).getController();
            } else if (focusedNode instanceof FormFieldNode && focusedNode.getFirstChild(ComboBoxNode.class) != null) {
                focusedComboBoxController = focusedNode.getFirstChild(ComboBoxNode.class).getController();
            }

            if (focusedComboBoxController != null) {
                // A fresh adapter is created just to read the items. Each row view is built with
                // no convertView and no parent and cast to TextView, so the array holds one text
                // per adapter position, in order.
                ListAdapter adapter = focusedComboBoxController.createAdapter();
                final JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < adapter.getCount(); i++) {
                    View row = adapter.getView(i, null, null);
                    final TextView textView = (TextView) row;
                    jsonArray.put(textView.getText());
                }

                // sendKeyDownUpSync waits for the key to be processed, so it runs on its own
                // thread rather than blocking the thread that called invoke.
                Thread t = new Thread() {
                    public void run() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);

                            // The items are replied only after the back key has gone through, and
                            // runOnUiThread brings the reply back to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    returnValues(jsonArray.toString());
                                }
                            });

                        } catch (final Exception e) {
                            // A failure to send the key replaces the item list with an error, also
                            // raised on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    raiseError("exception when sendKeyDownUpSync: " + e.toString());
                                }
                            });
                        }
                    }
                };
                t.start();
            } else {
                raiseError("focused node isn't a combobox");
            }
        } else {
            raiseError("no focused node");
        }
    }
}
