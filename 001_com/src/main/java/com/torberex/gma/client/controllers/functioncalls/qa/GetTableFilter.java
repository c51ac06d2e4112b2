/*
 * Reads the current text of the filter field in the activity's action bar and replies with it. If
 * the field is missing or not visible on screen, an error says which.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.view.ViewGroup;
import android.widget.EditText;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ViewHelper;

public class GetTableFilter extends AbstractFunctionCall {


    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        ViewGroup intActionBar = ViewHelper.getActionBar(getCurrentActivity());
        // The filter EditText is looked up by its filter_edit id under the action bar group, and a
        // null result means the action bar has no filter field.
        EditText filterEdit = (EditText)intActionBar.findViewById(R.id.filter_edit);

        if (filterEdit != null) {
            // A field that is present but not visible on screen is an error, not a reply with its
            // text.
            if (ViewHelper.visibleOnScreen(filterEdit)) {
                returnValues(filterEdit.getText().toString());
            } else {
                raiseError("Filter widget not visible on the screen");
            }
        } else {
            raiseError("No filter widget present in the action bar");
        }
    }
}
