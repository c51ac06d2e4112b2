/*
 * Answers a QA query about the node whose id is the third argument; the query is named by the
 * first argument. Every argument is logged first. Only getAttr is handled: it needs a fourth
 * argument naming an attribute and returns that attribute's value. It returns NULL when the node
 * or the value is missing, and any other action returns resp at its initial value.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;

public class RC_GetInfo extends AbstractFunctionCall {
    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length < 3) {
            throwIllegalArgumentException(Arg.THREE, Arg.MORE);
        }
        String action = (String) args[0];
        String arg2 = (String) args[1];
        Integer uid = (Integer) args[2];
        StringBuilder debugBuffer = new StringBuilder();
        debugBuffer.append("QA: ");
        debugBuffer.append("rc_getInfo");
        // Each argument is appended after a space, so getAttr, x, 7, w gives "QA: rc_getInfo
        // getAttr x 7 w".
        for (Object arg : args) {
            debugBuffer.append(" ").append(arg);
        }
        Log.d(debugBuffer.toString());

        String resp = "";
        AbstractNode node = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getNodesManager().getNode(uid);
        if (action.equals("getAttr")) {

            if (args.length != 4) {
                throw new IllegalArgumentException("rc_getInfo with first args 'getAttr' expects four arguments");
            }

            AbstractNode.AttributeType attributeType = AbstractNode.AttributeType.fromDvmName((String)args[3]);

            resp = node != null ? node.getAttribute(attributeType) : null;
            if (resp == null) {
                resp = "NULL";
            }
        }
        returnValues(resp);
    }

}
