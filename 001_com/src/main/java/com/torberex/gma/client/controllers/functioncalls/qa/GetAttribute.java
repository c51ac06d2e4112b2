/*
 * Resolves an attribute of a node located by a JSON locator and replies with its value. The work
 * is posted to the activity's decor view so it runs on the UI thread, and invoke returns before
 * the reply. Any parse or lookup exception becomes an error carrying the exception message.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

import org.json.JSONArray;

public class GetAttribute extends AbstractGetAttributeFonctionCall {


    @Override
    public void invoke(final Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        if (args.length != 2) {
            throwIllegalArgumentException(Arg.TWO);
        }

        getCurrentActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {

                GetAttributeData data = new GetAttributeData();

                // args[0] is a JSON array string shaped [[idRef, nodeType, subIdRef?], auiName].
                // For example [[12,"Edit","3"],"w"] sets mIdRef 12, mNodeType "Edit", mSubIdRef
                // "3" and mAuiName "w".
                try {
                    // Step 1 : parse inputs
                    JSONArray jsonArgs = new JSONArray((String) args[0]);

                    data.mAttribute = Attribute.fromName((String) args[1]);

                    // Step 2 : retrieve needed data

                    JSONArray jsonNodeId = jsonArgs.getJSONArray(0);
                    data.mAuiName = jsonArgs.getString(1);

                    // Index is locator's idRef
                    data.mIdRef = jsonNodeId.getInt(0);
                    data.mNodeType = jsonNodeId.getString(1);

                    // Only a node id of exactly three entries sets mSubIdRef; one of two or four
                    // entries leaves it unset.
                    if (jsonNodeId.length() == 3) {
                        // Node id with a subIdRef
                        data.mSubIdRef = jsonNodeId.getString(2);
                    }

                    StringBuilder sb = new StringBuilder();
                    sb.append("QA: ").append("getAttribute");

                    for (Object arg : args) {
                        sb.append(" ").append(arg);
                    }

                    Log.d(sb.toString());

                    returnValues(getAttribute(data));

                } catch (Exception e) {
                    Log.e(e);
                    raiseError(e.getMessage());
                }

            }
        });
    }
}
