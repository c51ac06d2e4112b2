/*
 * Shows a fixed QA alert dialog with OK and Cancel buttons and reports which one the user tapped.
 * invoke itself returns no values. The result comes later from a button listener, as the string OK
 * or CANCEL.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import android.content.DialogInterface;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.widgets.AlertDialog;
import com.torberex.gma.core.android.Log;

public class OpenMessageBox extends AbstractFunctionCall {


    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        // Any argument is rejected, since the dialog takes no input.
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        AlertDialog alertDialog = new AlertDialog(getCurrentActivity());

        alertDialog.setTitle("ALERT DIALOG");
        alertDialog.setMessage("This is an alert dialog triggered by QA");

        // Each listener returns its own label, so a tester can tell which button was tapped.
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
                returnValues("OK");
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
                returnValues("CANCEL");
            }
        });

        // show only displays the dialog; nothing is returned until a button's listener runs.
        alertDialog.show();
    }

}
