package com.torberex.gma.client.controllers.functioncalls.webComponent;

import android.util.Base64;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.controllers.functioncalls.IJavascriptCallResultListener;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FormFieldNode;
import com.torberex.gma.client.model.FormNode;
import com.torberex.gma.client.model.WebComponentNode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a JavaScript function inside a named web component and delivers its result asynchronously.
 * invoke finds the first web component whose form field matches args[0] and whose enclosing form
 * is visible. It then builds a script that defines a uniquely named stringify helper and calls the
 * bridge's getReturnValue with the helper applied to the function's result. The object registers
 * itself as the controller's result listener before queueing the script. The outcome comes back
 * through onJavascriptCallResult or onJavascriptCallError, and getJSCommand exposes the built
 * script.
 */
public class Call extends AbstractFunctionCall implements IJavascriptCallResultListener {

    /**
     * The script is set in invoke before the listener is registered, so getJSCommand returns null
     * until then.
     */
    private String mJSCommand;

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='", args, "')");

        // args[0] is the component name and args[1] is the JavaScript function expression; any
        // further arguments become its parameters.
        if (args.length < 2) {
            throwIllegalArgumentException(Arg.TWO, Arg.MORE);
        }

        final String webComponentName = (String) args[0];

        WebComponentNode webComponentNode = null;

        List<WebComponentNode> webComponents = ((AbstractClientActivity) getCurrentActivity()).getCurrentApplication().getUserInterfaceNode()
                .getDescendants(WebComponentNode.class);

        FormFieldNode formField;
        AbstractNode parent;
        FormNode formContainer;

        for (WebComponentNode node : webComponents) {
            // The cast assumes that every web component's parent is a form field node.
            formField = (FormFieldNode) node.getParent();
            parent = formField.getParent();

            // The walk goes up until it reaches a FORM node or the root; a null result means there
            // is no enclosing form, and the component is skipped.
            while (parent != null && !parent.getType().equals(AbstractNode.NodeType.FORM)) {
                parent = parent.getParent();
            }
            formContainer = (FormNode) parent;

            // A matching name is not enough: a component whose form is hidden is passed over, so a
            // later visible one with the same name can be chosen.
            if (formField.getAuiName().equals(webComponentName) && formContainer != null && formContainer.getAuiHidden().equals(AbstractNode.Visibility.VISIBLE)) {
                webComponentNode = node;
                break;
            }
        }

        if (webComponentNode == null) {
            raiseError("Cannot find webcomponent with name " + webComponentName);
            return;
        }

        // Unique name for the helper that turns objects and arrays into JSON strings.
        final String getStuffName = "_getStringFromType" + Base64.encodeToString(UUID.randomUUID().toString().getBytes(), Base64.NO_WRAP);
        // Prepare the variable in the webview.
        final StringBuilder finalArgument = new StringBuilder();
        // The helper turns arrays and non-null objects into JSON text and passes other values
        // through unchanged, so getReturnValue receives a string or a primitive.
        finalArgument.append("var ").append(getStuffName).append(" = function(obj) {")
                .append("if (Array.isArray(obj) || (obj != null && typeof obj == 'object')) { return JSON.stringify(obj); } else { return obj; }")
                .append("};");
        // call as return value if there is no failure.
        finalArgument.append(webComponentNode.getController().getWebComponentWebViewInterface().getDomainName()).append(".").append("getReturnValue")
                .append("(")
                .append(getStuffName).append("(").append(args[1]).append("(");

        // Add parameters to this function: functionName(param_0, param_1, ..., param_n);
        for (int i = 2; i < args.length; i++) {
            // For args ["wc", "myFn", 3, "a"] the loop emits 3,"a", giving
            // getReturnValue(helper(myFn(3,"a")));.
            if (args[i] == null) {
                finalArgument.append("null");
            } else if (args[i] instanceof Integer || args[i] instanceof Double || args[i] instanceof JSONObject || args[i] instanceof JSONArray) {
                // Numbers and JSON values are written as JavaScript literals through their
                // toString form.
                finalArgument.append(args[i].toString());
            } else {
                // Any other value must be a String; it is escaped and wrapped in double quotes.
                finalArgument.append('\"').append(StringHelper.escape((String) args[i])).append('\"');
            }

            if (i != args.length - 1) {
                finalArgument.append(",");
            }
        }

        finalArgument.append(")");

        // Double parentheses, One for the last parameter encoding.
        finalArgument.append(")").append(")");

        // End of return value.
        finalArgument.append(";");

        mJSCommand = finalArgument.toString();

        // The listener is set before the call is registered, so the result has somewhere to go
        // when it arrives.
        webComponentNode.getController().setJavascriptCallResultListener(this);
        webComponentNode.getController().registerJavascriptCall(mJSCommand);
        // invoke itself returns nothing; the value is sent later by one of the listener methods
        // below.
        webComponentNode.getController().getView().requestLayout();
    }

    @Override
    public void onJavascriptCallResult(String value) {
        Log.v("public void onJavascriptCallResult(value='", value, "')");

        // The JavaScript results "null" and "undefined" reach here as strings and are mapped to a
        // real null return.
        if (value != null && !value.equals("null") && !value.equals("undefined")) {
            returnValues(value);
        } else {
            returnValues(new Object[] { null });
        }
    }

    @Override
    public void onJavascriptCallError(String value) {
        Log.v("public void onJavascriptCallError(value='", value, "')");
        // The error text from the web view is passed to the caller unchanged.
        raiseError(value);
    }

    @Override
    public String getJSCommand() {
        return mJSCommand;
    }
}
