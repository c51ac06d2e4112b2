/*
 * Handles a folder action named by the first argument. For "clickOnFolder" it looks up the node
 * whose id is the second argument and switches that folder node to the tab index given by the
 * third; any other action name or node type raises an error.
 */
package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FolderNode;
import com.torberex.gma.core.android.Log;

public class GetFolderInfo extends AbstractFunctionCall {


    @Override
    public void invoke(final Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 3) {
            throwIllegalArgumentException(Arg.THREE);
        }

        String attribute = (String) args[0];
        // args[1] arrives as a String and is parsed, so a non-numeric id throws
        // NumberFormatException. args[2] must already be an Integer.
        int targetId = Integer.valueOf((String) args[1]);
        int tabIndex = (Integer) args[2];

        // The action name is compared case-sensitively.
        if (attribute.equals("clickOnFolder")) {
            final AbstractNode node = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getNodesManager().getNode(targetId);
            if (node instanceof FolderNode) {
                FolderNode folderNode = (FolderNode) node;
                folderNode.getController().switchTabTo(tabIndex);
            } else {
                raiseError("QA getFolderInfo: node id " + targetId + " is not a folder node");
            }
        } else {
            raiseError("QA getFolderInfo: action not handled yet:  " + attribute);
        }
        returnValues(1);
    }
}
