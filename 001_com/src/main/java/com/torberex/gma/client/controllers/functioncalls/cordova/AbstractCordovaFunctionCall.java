/*
 * Hosts one Cordova plugin manager and its Cordova interface, and passes Android activity
 * lifecycle, intent, menu, activity-result, configuration and permission events on to them. Call
 * init first. The lifecycle forwarders check isInitialized and do nothing before init.
 * postMessage, the activity-result, menu, saved-state and permission methods have no such check
 * and expect init to have run. Subclasses record a plugin name, action name, JSON arguments and a
 * call id, which getNamedIdentifier combines. invoke and sendPluginResult are empty here and are
 * filled in by subclasses.
 */
package com.torberex.gma.client.controllers.functioncalls.cordova;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.ICordovaFunctionCall;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractCordovaFunctionCall extends AbstractFunctionCall
    implements ICordovaFunctionCall, IPermissionsRequester {

  /**
   * One counter is shared by every instance, so each incrementCallId in the process gets a fresh,
   * increasing id. The first id is 1, because incrementAndGet starts from 0.
   */
  public static final AtomicLong ATOMIC_IDENTIFIER = new AtomicLong();

  /**
   * Stays 0 until incrementCallId runs. After that it holds the id of the latest call made through
   * this instance.
   */
  private long mId;
  private String mPluginName;
  private String mActionName;
  private JSONArray mPluginArgs;

  private CordovaInterfaceImpl cordovaInterface;
  private PluginManager pluginManager;
  /**
   * Private, and only its initializer sets it, so onResume always passes true and onPause's
   * combined flag is always true as well.
   */
  private boolean keepRunning = true;

  /**
   * The Cordova interface is built before the PluginManager because the manager's constructor
   * takes it. The interface then gets the manager.
   */
  public void init(Context context, List<PluginEntry> pluginEntries) {
    Log.v("public void initArgs(context='", context, "', pluginEntries='", pluginEntries, "')");
    cordovaInterface = new CordovaInterfaceImpl(this);

    // The manager's constructor takes the interface, so the interface has to exist first.
    pluginManager = new PluginManager(this, cordovaInterface, pluginEntries);
    // Gives the manager back to the interface so it can route activity and permission results to
    // the plugins.
    cordovaInterface.onCordovaInit(getPluginManager());
  }

  /**
   * Checks the interface alone because init sets it before anything else. The lifecycle forwarders
   * use this as their guard.
   */
  public boolean isInitialized() {
    return cordovaInterface != null;
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public Object postMessage(String id, Object data) {
    Log.v("public Object postMessage(id='", id, "', data='", data, "')");
    return pluginManager.postMessage(id, data);
  }

  public void onNewIntent(Intent intent) {
    Log.v("public void onNewIntent(intent='", intent, "')");
    // Checks the manager itself rather than isInitialized, so an intent that arrives before init
    // is dropped.
    if (pluginManager != null) {
      pluginManager.onNewIntent(intent);
    }
  }

  public void onPause() {
    Log.v("public void onPause()");

    if (!isInitialized()) return;

    // The local shadows the field. Plugins keep running while the field says so or while an
    // activity result is still pending on the interface.
    boolean keepRunning = this.keepRunning || cordovaInterface.activityResultCallback != null;
    pluginManager.onPause(keepRunning);
  }

  public void onResume() {
    Log.v("public void onResume()");

    if (!isInitialized()) return;

    pluginManager.onResume(keepRunning);
  }

  public void onStart() {
    Log.v("public void onStart()");

    if (!isInitialized()) return;

    pluginManager.onStart();
  }

  public void onStop() {
    Log.v("public void onStop()");

    if (!isInitialized()) return;

    pluginManager.onStop();
  }

  public void onDestroy() {
    Log.v("public void onDestroy()");

    if (!isInitialized()) return;

    pluginManager.onDestroy();
  }

  /**
   * Only records the request code on the Cordova interface; this method launches no activity
   * itself.
   */
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    Log.v(
        "public void startActivityForResult(intent='",
        intent,
        "', requestCode='",
        requestCode,
        "', options='",
        options,
        "')");

    cordovaInterface.setActivityResultRequestCode(requestCode);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Log.v(
        "public void onActivityResult(requestCode='",
        requestCode,
        "', resultCode='",
        resultCode,
        "', intent='",
        intent,
        "')");

    Log.d("[CLIENT][CONTROLLER] Incoming Result. Request code = " + requestCode);
    // Hands the result to the Cordova interface, which passes it on to the plugin that asked for
    // it.
    cordovaInterface.onActivityResult(requestCode, resultCode, intent);
  }

  public void onCreateOptionsMenu(Menu menu) {
    Log.v("public void onCreateOptionsMenu(menu='", menu, "')");
    // Menu events go to plugins as messages under fixed ids, so a plugin only sees them if it
    // handles those ids.
    getPluginManager().postMessage("onCreateOptionsMenu", menu);
  }

  public void onPrepareOptionsMenu(Menu menu) {
    Log.v("public void onPrepareOptionsMenu(menu='", menu, "')");
    getPluginManager().postMessage("onPrepareOptionsMenu", menu);
  }

  public void onOptionsItemSelected(MenuItem item) {
    Log.v("public void onOptionsItemSelected(item='", item, "')");
    getPluginManager().postMessage("onOptionsItemSelected", item);
  }

  public void onSaveInstanceState(Bundle outState) {
    // The superclass saves its state first, then the Cordova interface adds its own to the same
    // bundle.
    super.onSaveInstanceState(outState);
    Log.v("public void onSaveInstanceState(outState='", outState, "')");
    cordovaInterface.onSaveInstanceState(outState);
  }

  public void onConfigurationChanged(Configuration newConfig) {
    PluginManager pm = getPluginManager();
    if (pm != null) {
      // Guarded by a null check, so a configuration change that comes before init is ignored.
      pm.onConfigurationChanged(newConfig);
    }
  }

  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    try {
      // A JSONException from the interface is logged and swallowed, so the caller never sees a
      // failure here.
      cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
    } catch (JSONException e) {
      Log.d("[CLIENT][CONTROLLER] JSONException: Parameters fed into the method are not valid");
      e.printStackTrace();
    }
  }

  public void incrementCallId() {
    // Call this before getNamedIdentifier for each new call, or the identifier repeats the
    // previous id.
    mId = ATOMIC_IDENTIFIER.incrementAndGet();
  }

  protected void setPluginName(String pluginName) {
    Log.v("protected void setPluginName(pluginName='", pluginName, "')");
    mPluginName = pluginName;
  }

  protected void setActionName(String actionName) {
    Log.v("protected void setActionName(actionName='", actionName, "')");
    mActionName = actionName;
  }

  protected void setPluginArgs(JSONArray pluginArgs) {
    mPluginArgs = pluginArgs;
  }

  protected String getPluginName() {
    return mPluginName;
  }

  protected String getActionName() {
    return mActionName;
  }

  protected JSONArray getPluginArgs() {
    return mPluginArgs;
  }

  /**
   * Builds the callback id used for exec. For example, plugin "Camera", action "takePicture" and
   * id 3 give "Camera-takePicture:3." with a trailing dot.
   */
  protected String getNamedIdentifier() {
    return String.format("%s-%s:%s.", mPluginName, mActionName, mId);
  }

  @Override
  public void invoke(Object[] args) throws RuntimeException {}

  @Override
  public void sendPluginResult(PluginResult pluginResult, String callbackId) {}

  @Override
  public void requestPermissions(String[] permissions, int requestCode, CordovaInterfaceImpl cordova) {
    // Passes this object as the requester, so the outcome returns through onPermissionResult and
    // reaches the Cordova interface.
    ActivityPermissionsHelper.askForPermissions(getCurrentActivity(), permissions, requestCode, this);
  }

  @Override
  public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    try {
      // The same forwarding as onRequestPermissionsResult, but reached through the permissions
      // helper. Errors are only printed.
      cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Grant and denial outcomes get no handling here; plugins learn them through onPermissionResult.
   */
  @Override
  public void onPermissionGranted(int requestCode, String... permissions) {
  }

  @Override
  public void onPermissionDenied(int requestCode, String... permissions) {
  }
}
