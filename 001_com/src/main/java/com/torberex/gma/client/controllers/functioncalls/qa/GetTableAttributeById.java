/*
 * Resolves an attribute of a node named by a plain integer id and replies with the value computed
 * by the inherited getAttribute. Unlike GetAttribute, it runs on the calling thread and has no
 * catch, so exceptions propagate.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

public class GetTableAttributeById extends AbstractGetAttributeFonctionCall {


    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 4) {
            throwIllegalArgumentException(Arg.FOUR);
        }

        GetAttributeData data = new GetAttributeData();

        // Step 1 : parse inputs
        String windowName = (String)args[0];
        // args[1] and args[2] must be Integer objects and args[3] a String, or the casts throw
        // ClassCastException.
        Integer ownerId = (Integer)args[1];
        data.mIdRef = (Integer)args[2];
        data.mAttribute = Attribute.fromName((String)args[3]);

        // Step 2 : retrieve needed data

        StringBuilder sb = new StringBuilder();
        sb.append("QA: ").append("getTableAttributeById");

        for (Object arg : args) {
            sb.append(" ").append(arg);
        }

        Log.d(sb.toString());

        returnValues(getAttribute(data));

    }
}
