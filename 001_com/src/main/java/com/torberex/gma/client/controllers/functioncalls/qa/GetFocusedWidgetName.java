package com.torberex.gma.client.controllers.functioncalls.qa;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;

public class GetFocusedWidgetName extends AbstractFunctionCall {


    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");
        if (args.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }
        Log.d("[CLIENT][CONTROLLER] QA: getFocusedWidgetName");

        // Try to retrieve the focused node
        AbstractNode focusedNode = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getUserInterfaceNode().getFocusedNode();
        String widgetName = null;

        // Set widgetName
        while (focusedNode != null) {
            String currentNodeWidgetName = focusedNode.getType().getDvmName();

            if(focusedNode.hasAttribute(AbstractNode.AttributeType.NAME)) {
                // If node has a name, add it between parentheses
                String nodeName = focusedNode.getAttribute(AbstractNode.AttributeType.NAME);
                if(nodeName != null) {
                    currentNodeWidgetName += "(" + nodeName+ ")";
                }
            }

            if(widgetName == null) {
                // This is the deepest node we found so far
                widgetName = currentNodeWidgetName;
            }
            else {
                // Actually prepend the current node widget name
                widgetName = currentNodeWidgetName + "/" + widgetName;
            }
            focusedNode = focusedNode.getParent();
        }

        if(widgetName == null) {
            // No focused node
            widgetName = "__NO__WIDGET__";
        }

        returnValues(widgetName);
    }
}
