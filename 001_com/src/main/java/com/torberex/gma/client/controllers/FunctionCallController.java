/*
 * Finds and runs front calls, each named by a module and a function on a FunctionCallNode, by
 * dispatching them to IFunctionCall classes discovered through class scanning. The static setup
 * scans the app's classes and fills two shared maps: FUNCTIONS, which holds public, concrete
 * IFunctionCall classes keyed by lower-cased module and function name, and CORDOVA_PLUGINS, which
 * holds concrete CordovaPlugin subclasses keyed by simple name. Each controller posts work to the
 * DVM input handler. That work either looks up, instantiates and invokes the call with arguments
 * converted from the parameter nodes, or, after a state restore, hands the saved Bundle to the
 * rebuilt call and fetches a pending activity result. Results and errors go back to the Callback
 * through returnValues, raiseError and raiseStackError, and activity results are forwarded to the
 * current call. Until setup has filled FUNCTIONS, every lookup reports UNKNOWN_MODULE.
 */
package com.torberex.gma.client.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Pair;

import com.torberex.gma.client.CordovaManager;
import com.torberex.gma.client.IActivityResultListener;
import com.torberex.gma.client.controllers.functioncalls.cordova.EmbeddedCordovaPlugins;
import com.torberex.gma.client.model.FunctionCallNode;
import com.torberex.gma.client.model.FunctionCallParameterNode;
import com.torberex.gma.client.userevents.FunctionCallEvent;
import com.torberex.gma.cordova.EmbeddedCordovaPlugin;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.MultiDexHelper;
import com.torberex.gma.extension.v1.IClientHandler;
import com.torberex.gma.extension.v1.IFunctionCall;
import com.torberex.gma.extension.v1.IFunctionCallController;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionCallController extends AbstractController implements IFunctionCallController, IActivityResultListener
{
    /**
     * Receives the outcome of one front call. onReturnValue gets a status: SUCCESS, STACK_ERROR,
     * or an unknown module or function status with no values. onRaiseError gets the error message.
     */
    public interface Callback
    {
        void onReturnValue(IFunctionCall currentCall, FunctionCallEvent.Status status, Object... returnValues);

        void onRaiseError(IFunctionCall currentCall, String errorMessage);
    }

    /**
     * Bundle key set by onSaveInstanceState when a call was running; onRestoreInstanceState reads
     * it to decide whether to rebuild the call.
     */
    private static final String CALL_IN_PROGRESS = "CALL_IN_PROGRESS";

    /**
     * first level key is the module name, second level is the function name.
     * FUNCTIONS.get("moduleName").get("functionName").newInstance()
     */
    private static final HashMap<String, HashMap<String, Constructor>> FUNCTIONS = new HashMap<String, HashMap<String, Constructor>>();

    /**
     * Static and shared by all controllers. Keys are simple class names as written, and
     * getCordovaPlugin compares them ignoring case.
     */
    private static final HashMap<String, Class<?>> CORDOVA_PLUGINS = new HashMap<String, Class<?>>();

    private final FunctionCallNode mFunctionCall;
    private final Callback         mCallback;
    /**
     * Stays null until the posted runnable creates the call. onRestoreInstanceState can set it
     * earlier, in which case the runnable resumes that call instead of starting a new one.
     */
    private IFunctionCall          mCurrentCall = null;

    /**
     * Held from onRestoreInstanceState until the posted runnable passes it to the rebuilt call.
     */
    private Bundle mSavedState = null;

    public FunctionCallController(FunctionCallNode functionCall, Callback callback)
    {
        super(functionCall);

        Log.v("public FunctionCallController(functionCall='", functionCall, "')");

        mFunctionCall = functionCall;
        mCallback = callback;

        // Because the work is posted, a restore that sets mCurrentCall before the runnable runs
        // makes it take the resume branch instead of invoking a fresh call.
        mFunctionCall.getApplication().getDvmInputHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mCurrentCall == null)
                {
                    Pair<IFunctionCall, FunctionCallEvent.Status> pair = getFunctionCall();
                    // A non-null status means the lookup or the instantiation failed. The null
                    // call and that status go to the callback with no return values; a module
                    // missing from FUNCTIONS, for example, gives UNKNOWN_MODULE.
                    if (pair.second != null)
                    {
                        mCallback.onReturnValue(pair.first, pair.second);
                    }
                    else
                    {
                        try
                        {
                            // Assigned before invoke, so activity results and state saves that
                            // happen while the call runs reach this call.
                            mCurrentCall = pair.first;
                            mCurrentCall.invoke(parseArgs(mFunctionCall));
                        }
                        catch (IllegalArgumentException e)
                        {
                            // An IllegalArgumentException from invoke is reported as a wrong
                            // argument count. It is returned with STACK_ERROR status rather than
                            // raised as an error.
                            final String message = "Wrong number of arguments for the '" + mFunctionCall.getAuiName() + "' front call: " + e.getMessage();
                            Log.e(message);
                            Log.e(e);
                            raiseStackError(mCurrentCall, message);
                        }
                        catch (Exception e)
                        {
                            // Any other exception is raised through raiseError with the
                            // exception's message.
                            Log.e("Unable to invoke the '" + mFunctionCall.getAuiName() + "' front call : " + e.getMessage());
                            Log.e(e);
                            raiseError(mCurrentCall, e.getMessage());
                        }
                    }
                }
                else
                {
                    // Resume branch: the call rebuilt by onRestoreInstanceState first receives its
                    // saved state, then the activity is asked for any pending result, with this
                    // controller as the listener.
                    mCurrentCall.onRestoreInstanceState(mSavedState);
                    mFunctionCall.getApplication().getActivity().fetchPendingActivityResult(FunctionCallController.this);
                }
            }
        });
    }

    /**
     * Returns at once when FUNCTIONS already has entries, so repeated calls do not rescan. If no
     * front call was found, FUNCTIONS stays empty and the next call scans again. An IOException
     * while listing classes is logged and leaves both maps as filled so far.
     */
    public static void setup(Context context, ApplicationInfo appInfo)
    {
        Log.v("public void setup(appInfo='", appInfo, "')");

        try
        {
            if (!FUNCTIONS.isEmpty()) return;

            for (String className : MultiDexHelper.getAllClasses(context, appInfo))
            {
                // Among android.* and com.torberex.* classes, only the front-call and cordova
                // packages are scanned. Classes in any other package are scanned too.
                boolean isGma = className.startsWith("com.torberex.gma.client.controllers.functioncalls.") || className.startsWith("com.torberex.gma.cordova");

                if (isGma || !className.startsWith("android.") && !className.startsWith("com.torberex."))
                {
                    try
                    {
                        // Loading by name also initializes the class. A ClassNotFoundException is
                        // logged and the scan moves on to the next class.
                        Class<?> clazz = Class.forName(className);
                        // A front call must be public, concrete and assignable to IFunctionCall. A
                        // class that fails this test but is a concrete CordovaPlugin is kept as a
                        // Cordova plugin instead.
                        if (Modifier.isPublic(clazz.getModifiers()) && !Modifier.isAbstract(clazz.getModifiers()) && IFunctionCall.class.isAssignableFrom(clazz))
                        {
                            try
                            {
                                Constructor constructor = clazz.getConstructor();
                                if (Modifier.isPublic(constructor.getModifiers()))
                                {
                                    int index = className.lastIndexOf('.');
                                    if (index != -1)
                                    {
                                        // For a scanned library class only the last package
                                        // segment names the module, so
                                        // ...functioncalls.mymodule.MyCall gives module "mymodule"
                                        // and function "mycall". For any other class the whole
                                        // package is the module, so com.example.ext.MyCall gives
                                        // "com.example.ext" and "mycall".
                                        int first = isGma ? className.lastIndexOf('.', index - 1) + 1 : 0;
                                        String module = className.substring(first, index).toLowerCase(Locale.US);
                                        String function = className.substring(index + 1).toLowerCase(Locale.US);
                                        HashMap<String, Constructor> map = FUNCTIONS.get(module);
                                        if (map == null)
                                        {
                                            map = new HashMap<>();
                                            FUNCTIONS.put(module, map);
                                        }
                                        // A later class with the same module and function names
                                        // replaces the constructor stored earlier.
                                        map.put(function, constructor);
                                    }
                                }
                                else
                                {
                                    Log.e("[CLIENT][CONTROLLER] No public constructor without arguments for '", className, "'");
                                }
                            }
                            catch (NoSuchMethodException e)
                            {
                                Log.e("[CLIENT][CONTROLLER] Unable to find a constructor without arguments for '", className, "'");
                            }
                        }
                        else if (!Modifier.isAbstract(clazz.getModifiers()) && CordovaPlugin.class.isAssignableFrom(clazz))
                        {
                            // Keyed by simple name, so when two plugins share a simple name in
                            // different packages, only the last one scanned is kept.
                            CORDOVA_PLUGINS.put(clazz.getSimpleName(), clazz);
                        }
                    }
                    catch (ClassNotFoundException e)
                    {
                        Log.e("[CLIENT][CONTROLLER] unable to load the class corresponding to '", className, "'");
                    }
                }
            }
        }
        catch (IOException e)
        {
            Log.e("[CLIENT][CONTROLLER] Unable to open the current APK to search front-call");
        }
    }

    /**
     * Converts each parameter child, in order, by its declared data type. A value that does not
     * parse is passed on as its raw string instead of failing the call. The array length comes
     * from getChildCount, and any slot not filled stays null.
     */
    private Object[] parseArgs(FunctionCallNode functionCall)
    {
        Log.v("private parseArgs(functionCall='", functionCall, "')");

        Object[] args = new Object[functionCall.getChildCount()];
        int index = 0;
        for (FunctionCallParameterNode param : functionCall.getChildren(FunctionCallParameterNode.class))
        {
            // A null flag of 1 gives a Java null whatever the data type.
            if (param.getAuiIsNull() == 1)
            {
                args[index] = null;
            }
            else if (param.getAuiDataType().equals("INTEGER") || param.getAuiDataType().equals("SMALLINT"))
            {
                try
                {
                    // An INTEGER "42" becomes Integer 42; "4.2" throws here, and the String "4.2"
                    // is passed instead.
                    args[index] = Integer.valueOf(param.getAuiValue());
                }
                catch (NumberFormatException e)
                {
                    Log.e("[CLIENT][CONTROLLER] Parameter [" + param.getAuiValue() + "] cannot be parsed as an Integer: " + e.getMessage());
                    args[index] = param.getAuiValue();
                    Log.i("Falling back to integer for [" + param.getAuiValue() + "] ");
                }
            }
            else if (param.getAuiDataType().equals("FLOAT") || param.getAuiDataType().equals("DOUBLE"))
            {
                try
                {
                    // A FLOAT "1.5" becomes Double 1.5; text that does not parse stays a String.
                    args[index] = Double.valueOf(param.getAuiValue());
                }
                catch (NumberFormatException e)
                {
                    Log.e("[CLIENT][CONTROLLER] Parameter [" + param.getAuiValue() + "] cannot be parsed as a Double: " + e.getMessage());
                    args[index] = param.getAuiValue();
                    Log.i("Falling back to integer for [" + param.getAuiValue() + "] ");
                }
            }
            else if (param.getAuiDataType().equals("RECORD"))
            {
                try
                {
                    // A RECORD value is parsed as JSON object text, such as {"a":1}; invalid JSON
                    // is passed as the raw string.
                    args[index] = new JSONObject(param.getAuiValue());
                }
                catch (JSONException e)
                {
                    Log.e("[CLIENT][CONTROLLER] Parameter [" + param.getAuiValue() + "] cannot be parsed as a JSONObject: " + e.getMessage());
                    args[index] = param.getAuiValue();
                    Log.i("Falling back to json object for [" + param.getAuiValue() + "] ");
                }
            }
            else if (param.getAuiDataType().contains("ARRAY"))
            {
                try
                {
                    // Any data type whose name contains ARRAY is parsed as JSON array text, so
                    // "[1,2]" becomes a two-element JSONArray.
                    args[index] = new JSONArray(param.getAuiValue());
                }
                catch (JSONException e)
                {
                    Log.e("[CLIENT][CONTROLLER] Parameter [" + param.getAuiValue() + "] cannot be parsed as a JSONArray: " + e.getMessage());
                    args[index] = param.getAuiValue();
                    Log.i("Falling back to json array for [" + param.getAuiValue() + "] ");
                }
            }
            else
            {
                // Every other data type passes through as its raw string value.
                args[index] = param.getAuiValue();
            }
            index++;
        }
        return args;
    }

    @Override
    public FunctionCallNode getNode()
    {
        return mFunctionCall;
    }

    /**
     * Lower-cases both the module and the function name, so lookups ignore case. Returns the new
     * call with a null status, or a null call with UNKNOWN_MODULE or UNKNOWN_FUNCTION.
     */
    private Pair<IFunctionCall, FunctionCallEvent.Status> getFunctionCall()
    {
        String module = mFunctionCall.getAuiModuleName().toLowerCase(Locale.US);
        HashMap<String, Constructor> map = FUNCTIONS.get(module);
        if (map == null)
        {
            return new Pair<IFunctionCall, FunctionCallEvent.Status>(null, FunctionCallEvent.Status.UNKNOWN_MODULE);
        }

        String function = mFunctionCall.getAuiName().toLowerCase(Locale.US);
        Constructor constructor = map.get(function);
        if (constructor == null)
        {
            return new Pair<IFunctionCall, FunctionCallEvent.Status>(null, FunctionCallEvent.Status.UNKNOWN_FUNCTION);
        }

        try
        {
            IFunctionCall functionCall = (IFunctionCall) constructor.newInstance();
            // The new call gets this controller so it can return values, raise errors and start
            // activities through it.
            functionCall.setFunctionCallController(this);
            return new Pair<IFunctionCall, FunctionCallEvent.Status>(functionCall, null);
        }
        catch (InstantiationException e)
        {
            Log.e("[CLIENT][CONTROLLER] Unable to instantiate the front-call '", module, ".", function, "'", e);
        }
        catch (IllegalAccessException e)
        {
            Log.e("[CLIENT][CONTROLLER] Unable to instantiate the front-call '", module, ".", function, "'", e);
        }
        catch (InvocationTargetException e)
        {
            Log.e("[CLIENT][CONTROLLER] Unable to instantiate the front-call '", module, ".", function, "'", e);
        }
        // Instantiation failures are logged above and reported as UNKNOWN_FUNCTION, the same as a
        // missing function.
        return new Pair<IFunctionCall, FunctionCallEvent.Status>(null, FunctionCallEvent.Status.UNKNOWN_FUNCTION);
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        Log.v("public void onSaveInstanceState(state='", state, "')");

        // Only a running call is saved. With none, the bundle gets no flag, and a later restore
        // leaves the controller to start a fresh call.
        if (mCurrentCall != null)
        {
            state.putBoolean(CALL_IN_PROGRESS, true);
            mCurrentCall.onSaveInstanceState(state);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state)
    {
        Log.v("public void onRestoreInstanceState(state='", state, "')");

        if (state.getBoolean(CALL_IN_PROGRESS, false))
        {
            // Builds a fresh instance but leaves handing it the bundle to the posted runnable. If
            // the lookup fails, mCurrentCall stays null and the runnable starts a new lookup
            // instead.
            mCurrentCall = getFunctionCall().first;
            mSavedState = state;
        }
    }

    @Override
    public void returnValues(IFunctionCall functionCall, Object... returnValues)
    {
        Log.v("public void returnValues(functionCall='", functionCall, "', values='", returnValues, "')");

        // Values that the call returns itself always go out with SUCCESS status.
        mCallback.onReturnValue(functionCall, FunctionCallEvent.Status.SUCCESS, returnValues);
    }

    @Override
    public void raiseError(IFunctionCall functionCall, String message)
    {
        Log.v("public void raiseError(functionCall='", functionCall, "', message='", message, "')");

        mCallback.onRaiseError(functionCall, message);
    }

    private void raiseStackError(IFunctionCall functionCall, String message)
    {
        Log.v("private void raiseStackError(functionCall='", functionCall, "', message='", message, "')");

        // Sent as a return value with STACK_ERROR status and the message as the single value, not
        // through onRaiseError.
        mCallback.onReturnValue(functionCall, FunctionCallEvent.Status.STACK_ERROR, message);
    }

    @Override
    public void startActivity(IFunctionCall functionCall, Intent intent)
    {
        Log.v("public void startActivity(functionCall='", functionCall, "', intent='", intent, "')");

        mFunctionCall.getApplication().getActivity().startActivity(intent);
    }

    @Override
    public void startActivityForResult(IFunctionCall functionCall, Intent intent)
    {
        Log.v("public void startActivityForResult(functionCall='", functionCall, "', intent='", intent, "')");

        // Passing this registers the controller as the result listener, so the result comes back
        // through one of the onActivityResult methods below.
        mFunctionCall.getApplication().getActivity().startActivityForResult(intent, this);
    }

    @Override
    public void startActivityForResult(IFunctionCall functionCall, Intent intent, int requestCode)
    {
        Log.v("public void startActivityForResult(functionCall='", functionCall, "', intent='", intent, "', requestCode='", requestCode, "')");

        mFunctionCall.getApplication().getActivity().startActivityForResult(intent, requestCode, this);
    }

    @Override
    public Activity getCurrentActivity()
    {
        return mFunctionCall.getApplication().getActivity();
    }

    @Override
    public IClientHandler getClientHandler()
    {
        return mFunctionCall.getApplication().getClientHandler();
    }

    @Override
    public void onActivityResult(int resultCode, Intent intent)
    {
        Log.v("public void onActivityResult(resultCode='", resultCode, "', intent='", intent, "')");

        // A result that arrives while no call is current is dropped.
        if (mCurrentCall != null)
        {
            mCurrentCall.onActivityResult(resultCode, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Log.v("public void onActivityResult(requestCode='", requestCode, "', resultCode='", resultCode, "', intent='", intent, "')");

        if (mCurrentCall != null)
        {
            mCurrentCall.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Returns the running Cordova plugin registered under the given service name, or instantiates
     * and registers an embedded or discovered plugin of that name. Returns null if none matches.
     */
    public PluginEntry getCordovaPlugin(String serviceName)
            throws IllegalAccessException, InstantiationException, ClassNotFoundException
    {
        CordovaManager cordovaManager = getApplication().getCordovaManager();

        // Running plugins match ignoring case. The returned entry carries the caller's spelling of
        // the name.
        for (Map.Entry<String, CordovaPlugin> currentPlugin : cordovaManager.getRunningPlugins().entrySet())
        {
            if (currentPlugin.getKey().equalsIgnoreCase(serviceName))
            {
                return new PluginEntry(serviceName, currentPlugin.getValue());
            }
        }

        CordovaPlugin newPlugin = null;

        // The embedded plugin list is tried before the scanned classes. A match is loaded by its
        // Android class name and stored under serviceName, so later requests find it among the
        // running plugins.
        EmbeddedCordovaPlugin cordovaPlugin = EmbeddedCordovaPlugins.getCordovaPluginFromName(serviceName);
        if (cordovaPlugin != null)
        {
            newPlugin = (CordovaPlugin) Class.forName(cordovaPlugin.getAndroidPackage()).newInstance();
            cordovaManager.getRunningPlugins().put(serviceName, newPlugin);
            return new PluginEntry(serviceName, newPlugin);
        }

        // Scanned plugins match by simple class name, ignoring case. Exceptions from newInstance
        // propagate to the caller.
        for (Map.Entry<String, Class<?>> entry : CORDOVA_PLUGINS.entrySet())
        {
            if (entry.getKey().equalsIgnoreCase(serviceName))
            {
                newPlugin = (CordovaPlugin) entry.getValue().newInstance();
                cordovaManager.getRunningPlugins().put(serviceName, newPlugin);
                return new PluginEntry(serviceName, newPlugin);
            }
        }

        return null;
    }
}
