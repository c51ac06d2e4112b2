/*
 * Returns the current page title of a web component's view. The component is found by the name of
 * its parent form field; the first match wins, whatever its visibility, unlike Call. An error is
 * raised instead of a value when no component matches or when the matched component has no
 * controller.
 */
package com.torberex.gma.client.controllers.functioncalls.webComponent;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.client.model.WebComponentNode;
import com.torberex.gma.core.android.Log;

import java.util.List;

public class GetTitle extends AbstractFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        if (args.length != 1) {
            throwIllegalArgumentException(Arg.ONE);
        }

        final String webComponentName = (String) args[0];

        WebComponentNode webComponentNode = null;

        List<WebComponentNode> webComponents = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getUserInterfaceNode()
                .getDescendants(WebComponentNode.class);

        for (WebComponentNode node : webComponents) {
            // The cast assumes that each web component's parent is a form field node.
            if (((FormFieldNode) node.getParent()).getAuiName().equals(webComponentName)) {
                webComponentNode = node;
                break;
            }
        }

        if (webComponentNode == null) {
            raiseError("Cannot find webcomponent with name " + webComponentName);
            return;
        }

        // Without a controller there is no view to read a title from.
        if (webComponentNode.getController() == null) {
            raiseError("Cannot find webcomponent controller");
            return;
        }

        returnValues(webComponentNode.getController().getView().getTitle());
    }
}
