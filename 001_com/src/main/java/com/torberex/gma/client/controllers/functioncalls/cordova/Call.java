/*
 * Runs one Cordova plugin action as a function call. invoke reads the plugin name, action name and
 * extra arguments. On the first call, processCall looks up the plugin through the function call
 * controller, builds a plugin manager holding that one plugin, and links app state changes to the
 * lifecycle methods. It then runs the action with the named identifier as callback id. The plugin
 * answers through sendPluginResult, which turns the status into returned values or an error.
 */
package com.torberex.gma.client.controllers.functioncalls.cordova;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.FunctionCallController;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.ApplicationState;
import com.torberex.gma.extension.v1.OnApplicationStateChangedListener;

import java.util.Collections;

import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class Call extends AbstractCordovaFunctionCall {

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        Log.v("public void invoke(args='",args,"')");
        initArgs(args);
        processCall();
    }

    /**
     * Needs at least two arguments. For example, ["Camera", "takePicture", 50, true] gives plugin
     * "Camera", action "takePicture" and plugin arguments [50, true]. With exactly two, the
     * arguments are an empty array.
     */
    void initArgs(Object[] args) {
        if (args.length < 2) {
            throwIllegalArgumentException(AbstractFunctionCall.Arg.TWO, AbstractFunctionCall.Arg.MORE);
        }

        // A new id on each invoke, so repeated calls on one instance get different callback
        // identifiers.
        incrementCallId();
        setPluginName(String.valueOf(args[0]));
        setActionName(String.valueOf(args[1]));

        JSONArray pluginArgs = new JSONArray();
        if (args.length > 2) {
            for (int i = 2; i < args.length; i++) {
                pluginArgs.put(args[i]);
            }
        }
        setPluginArgs(pluginArgs);
    }

    void processCall() {
        final FunctionCallController functionCallController = (FunctionCallController)getFunctionCallController();
        // Setup happens once per instance. Later invocations reuse the manager, which holds only
        // the plugin entry found on the first call.
        if (!isInitialized()) {
            PluginEntry cordovaPlugin;

            try {
                // The lookup can fail by reflection in three ways. Each is reported through
                // raiseError and stops the call before init.
                cordovaPlugin = functionCallController.getCordovaPlugin(getPluginName());
            } catch (IllegalAccessException e) {
                raiseError(e.getMessage());
                return;
            } catch (InstantiationException e) {
                raiseError(e.getMessage());
                return;
            } catch (ClassNotFoundException e) {
                raiseError(e.getMessage());
                return;
            }

            if (cordovaPlugin == null) {
                raiseError("Cordova plugin '" + getPluginName() + "' doesn't exist");
                return;
            }

            init(getCurrentActivity(), Collections.singletonList(cordovaPlugin));

            // The current activity must be an AbstractClientActivity for the state listener to be
            // attached.
            AbstractClientActivity abstractClientActivity = (AbstractClientActivity)getCurrentActivity();
            abstractClientActivity.setOnApplicationStateChangedListener(new OnApplicationStateChangedListener() {
                @Override
                public void stateChanged(ApplicationState appState) {
                    Log.v("public void stateChanged(state='", appState, "')");
                    // States other than these five pass through without effect.
                    switch (appState) {
                        case PAUSE:
                            Call.this.onPause();
                            break;
                        case RESUME:
                            Call.this.onResume();
                            break;
                        case STOP:
                            Call.this.onStop();
                            break;
                        case START:
                            Call.this.onStart();
                            break;
                        case DESTROY:
                            Call.this.onDestroy();
                            break;
                    }
                }
            });
        }

        // The plugin arguments are sent as their JSON text, e.g. "[50,true]".
        getPluginManager().exec(getPluginName(), getActionName(), getNamedIdentifier(), getPluginArgs().toString());
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult, String callbackId) {
        Log.v("public void sendPluginResult(pluginResult='",pluginResult,"', callbackId='",callbackId,"')");
        Log.d("[CLIENT][CONTROLLER] Got plugin result: ", pluginResult.getMessage());
        // Status is an int, so it is compared with enum ordinals. NO_RESULT returns no values at
        // all.
        if (pluginResult.getStatus() != PluginResult.Status.NO_RESULT.ordinal()) {
            String pluginJSResult;
            // Message types 1 and 5 are read as plain strings
            switch (pluginResult.getMessageType()) {
                case 1:
                case 5:
                    pluginJSResult = pluginResult.getStrMessage();
                    break;
                default:
                    pluginJSResult = pluginResult.getMessage();
                    break;
            }

            // Only OK returns the message. Every other status is raised as an error carrying the
            // message text.
            if (pluginResult.getStatus() == PluginResult.Status.OK.ordinal()) {
                returnValues(pluginJSResult);
            } else {
                raiseError(pluginJSResult);
            }
        } else {
            returnValues();
        }
    }
}
