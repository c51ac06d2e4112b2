/*
 * Hosts the user interface of a program reached through a DVM connection. onCreate resolves a
 * connection ID from saved state or the launch intent, looks the connection up in
 * ConnectivityService and attaches itself to it; for embedded connections it also binds the FglRun
 * service, and later lifecycle steps send Messenger messages to that service. onCreateOptionsMenu
 * points the connection's input at the Application and processes queued DVM events. Pause and
 * resume fire "enterbackground" and "enterforeground" actions on the current window and notify a
 * state listener. Activity results go to one waiting listener, or are held, including across
 * recreation, until fetchPendingActivityResult collects them.
 */
package com.torberex.gma.client;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.torberex.gma.client.controllers.FunctionCallController;
import com.torberex.gma.client.controllers.ITouchEventsListener;
import com.torberex.gma.client.controllers.WindowSplitViewController;
import com.torberex.gma.client.controllers.functioncalls.cordova.EmbeddedCordovaPlugin;
import com.torberex.gma.client.fcm.FCMUtils;
import com.torberex.gma.client.model.IActionContainerNode;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.AppCompatRequestPermissionsActivity;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.extension.v1.ApplicationState;
import com.torberex.gma.extension.v1.OnApplicationStateChangedListener;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.monitor.Startup;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.FglRun;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.AbstractDvmConnection.Type;

import java.util.ArrayList;

public class GeneroAndroidClientActivity extends AppCompatRequestPermissionsActivity {

    /**
     * Action names fired by callAction on pause and resume; if the current action container
     * defines no action with the name, nothing is fired.
     */
    public static final String BACKGROUND_ACTION_NAME = "enterbackground";
    public static final String FOREGROUND_ACTION_NAME = "enterforeground";
    /**
     * Used both as the launch intent extra and as the saved-state key; -1 means no ID was found.
     */
    public static final String DVM_CONNECTION_ID = "dvmConnectionId";
    /**
     * These three keys save a result that arrived with no listener waiting, so it survives
     * recreation of the activity.
     */
    private static final String PENDING_ACTIVITY_RESULT_REQUEST_CODE = "PENDING_ACTIVITY_RESULT_REQUEST_CODE";
    private static final String PENDING_ACTIVITY_RESULT_RESULT_CODE = "PENDING_ACTIVITY_RESULT_RESULT_CODE";
    private static final String PENDING_ACTIVITY_RESULT_DATA = "PENDING_ACTIVITY_RESULT_DATA";

    /**
     * Order matters: searchBackAction returns the first active action in this order, so an active
     * "close" wins over an active "cancel" or "accept".
     */
    private static final String[] BACK_ACTION = {"close", "cancel", "accept"};
    
    /**
     * Static, so it is shared by every instance. onPause always sets it, and onResume clears it
     * only if it was set, which keeps "enterforeground" from firing without an earlier
     * "enterbackground".
     */
    public static boolean mIsInBackground = false;

    private AbstractDvmConnection              mDvmConnection;
    private Application                        mApplication;

    private ActionBarDrawerToggle              mDrawerToggle;
    /**
     * Holds a single listener: a second startActivityForResult replaces the first, and the slot is
     * cleared after one result, so later results become pending.
     */
    private IActivityResultListener            mActivityResultListener;
    /**
     * When set, it takes over onOptionsItemSelected completely; the drawer toggle and the
     * superclass never see the item.
     */
    private MenuItem.OnMenuItemClickListener   mOnNavigationBackClickListener;
    private OnApplicationStateChangedListener  mOnApplicationStateChangedListener;

    private BroadcastReceiver mFcmBroadcastReceiver;
    /**
     * Lets unregisterFcmReceiver skip unregisterReceiver for a receiver that is not registered, a
     * call that Android rejects with an IllegalArgumentException.
     */
    private boolean mFcmReceiverRegistered = false;

    /**
     * Non-null once onCreateOptionsMenu has run; onResume checks it to decide whether the DVM
     * input handler can be reattached yet.
     */
    private Menu mMenu = null;

    /**
     * Last known orientation. It starts from the requested orientation and is updated by both
     * onConfigurationChanged and setRequestedOrientation, so each of them dispatches only a real
     * change.
     */
    private int mCurrentOrientation;

    /**
     * Listeners that see every touch event before normal dispatch; onDestroy unregisters all of
     * them when finishing.
     */
    private ArrayList<ITouchEventsListener> mTouchEventsListeners = new ArrayList<ITouchEventsListener>();

    /** Boolean is connected to fglrun. */
    private boolean   mBound;
    /** The activity must communicate with the service through the messenger. */
    private Messenger mService      = null;
    /**
     * A result received while mActivityResultListener was null; only the latest one is kept.
     */
    private PendingActivityResult mPendingActivityResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        super.onCreate(savedInstanceState);

        // Saved state is checked first (recreation after rotation or process loss), then the
        // launch intent; for example, a recreated activity whose bundle holds 7 uses 7 even if the
        // intent carries another ID.
        long dvmConnectionId = -1;

        if(savedInstanceState != null){
            dvmConnectionId = savedInstanceState.getLong(DVM_CONNECTION_ID, -1);
        }

        if(dvmConnectionId == -1){
            dvmConnectionId = getIntent().getLongExtra(DVM_CONNECTION_ID, -1);

            if(dvmConnectionId == -1){
                Log.e("Activity started without connection ID. Aborting"); //$NON-NLS-1$
                Boast.showText(this, R.string.activity_started_without_connection_id, Toast.LENGTH_LONG);
                finish();
            }
        }

        // Without the service singleton no connection can be found, so the startup activity is
        // launched instead and this one finishes before anything else uses the missing instance.
        ConnectivityService instance = ConnectivityService.getInstance();

        if (instance == null) {
            startActivity(new Intent(this, Startup.class));
            finish();
            return;
        }

        mDvmConnection = instance.getDvmConnection(dvmConnectionId);

        // This can happen if the DVM is stopped while the activity is in background
        if(mDvmConnection == null){
        	Log.d("DVM has stopped while the activity was in background. Stopping"); //$NON-NLS-1$
        	// Returning here leaves mApplication null, so onCreateOptionsMenu and onResume will
        	// call finish later.
        	return;
        }
        
        // Attaching the activity lets the connection reach the UI that serves it.
        mDvmConnection.setActivity(this);

        if(mDvmConnection.getType() == Type.EMBEDDED){
            // Bind to the embedded fglrun process.
            Log.d("Binding fglrun process"); //$NON-NLS-1$
            // Binding is asynchronous: mService and mBound stay unset until onServiceConnected, so
            // foreground or stop requests made before then are only logged.
            bindService(new Intent(this, FglRun.class), mConnection, Context.BIND_IMPORTANT);
        }
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of the layout call below.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        if(DebugService.getInstance() != null){
            DebugService.getInstance().setActivity(this);
        }

        Log.d("Activity created"); //$NON-NLS-1$

        // Built only after the connection is attached; onResume, onCreateOptionsMenu and
        // onRestoreInstanceState use a null mApplication as the sign that creation did not
        // complete.
        mApplication = new Application(this);

        FunctionCallController.setup(this, getApplicationInfo());

        EmbeddedCordovaPlugin.lookForEmbeddedCordovaPlugins(this);

        setContentView(R.layout.gma_activity_layout_with_sidebar);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null){
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Sends the RECEIVER_NOTIFICATION action with IS_RUNNING set to false.
        Intent i = new Intent("RECEIVER_NOTIFICATION");
        i.putExtra("IS_RUNNING",false);
        sendBroadcast(i);
        
        // Seeds the orientation tracker so the first change reported later is compared with the
        // orientation requested at creation.
        mCurrentOrientation = getRequestedOrientation();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.v("protected void onPostCreate(savedInstanceState='", savedInstanceState, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.v("public boolean onCreateOptionsMenu(menu='", menu, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        super.onCreateOptionsMenu(menu);

        // Stored before the handler is attached and events are handled, so code run by
        // handleDvmEvents can already reach the menu through getMenu.
        mMenu = menu;

        Log.d("Create option menu"); //$NON-NLS-1$
        if (mApplication != null) {
            // The connection's input goes to the Application only from here on, and onResume
            // repeats this only after the menu exists.
            getDvmConnection().setHandler(mApplication.getDvmInputHandler());
            
            // The FCM broadcast is registered only if a project is stored in shared preferences.
            if(FCMUtils.hasProjectInSharedPreferences(this)){
                FCMUtils.registerBroadcast(this);
            }
            
            // Processes the DVM events queued so far, now that the menu and the input handler are
            // in place.
            mApplication.getNodesManager().handleDvmEvents();
            ActivityHelper.hideSoftKeyboard(this);
        } else {
            // A missing Application means onCreate stopped early, so the activity closes itself.
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        Log.v("protected void onPause()"); //$NON-NLS-1$

        super.onPause();

        // Fires "enterbackground" and sets the background flag on every pause, before media
        // players are stopped.
        applicationDidEnterBackground();
        
        if(mApplication != null){
            mApplication.stopMediaPlayers();
        }

        if(mDvmConnection != null && mDvmConnection.getType() == Type.EMBEDDED){
            UserInterfaceNode uiNode = mApplication.getUserInterfaceNode();

            // The style attribute defaults to true, so unless the UI sets androidKeepForeground to
            // false, the embedded service is asked to go foreground while paused; onResume
            // reverses this with stopFglrunForeground.
            if(uiNode != null && uiNode.getController() != null && uiNode.getStyleAttributeBool("androidKeepForeground", true)){
                startFglrunForeground();
            }else{
                Log.w("Keep foreground mechanism has been disabled: that means that android may interrupt the application execution at any time." +
                        "Fglrun service is kept foreground thanks to the notification component, and avoid service/activities finishes." +
                        "Enable it if you encounter application exit issues."); //$NON-NLS-1$
            }
        }
        
        if(mOnApplicationStateChangedListener != null){
            // The extension listener is told about the pause only after the background action and
            // the service request.
            mOnApplicationStateChangedListener.stateChanged(ApplicationState.PAUSE);
        }
    }

    @Override
    protected void onResume() {
        Log.v("protected void onResume()"); //$NON-NLS-1$

        super.onResume();

        if(mApplication == null){
            // Application not initialized, cannot continue
            Log.e("Application instance doesn't exist: finishing the application"); //$NON-NLS-1$
            finish();
            return;
        }

        // Reattaches the input handler when coming back to an activity whose menu already exists;
        // on a first resume, onCreateOptionsMenu does this instead.
        if(mMenu != null){
            mDvmConnection.setHandler(mApplication.getDvmInputHandler());
        }
        
        if(mDvmConnection != null && mDvmConnection.getType() == Type.EMBEDDED){
            // Reverses the foreground request that onPause may have sent; if the service is not
            // bound yet, it is only logged.
            stopFglrunForeground();
        }

        if(mOnApplicationStateChangedListener != null){
            mOnApplicationStateChangedListener.stateChanged(ApplicationState.RESUME);
        }

        if(DebugService.getInstance() != null){
            DebugService.getInstance().setActivity(this);
        }
        
        // Fires "enterforeground" only when an earlier pause set the background flag.
        applicationWillEnterForeground();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v("protected void onSaveInstanceState(state='", outState, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        super.onSaveInstanceState(outState);
        if (mDvmConnection != null && mApplication != null) {
            Log.i("Saving the application state"); //$NON-NLS-1$
            super.onSaveInstanceState(outState);
            
            // Lets onCreate or onRestoreInstanceState find the same connection after recreation.
            outState.putLong(DVM_CONNECTION_ID, mDvmConnection.getId());

            // The pending result is split into three entries; the Intent is stored as a
            // Parcelable.
            if(mPendingActivityResult != null){
                outState.putInt(PENDING_ACTIVITY_RESULT_REQUEST_CODE, mPendingActivityResult.requestCode);
                outState.putInt(PENDING_ACTIVITY_RESULT_RESULT_CODE, mPendingActivityResult.resultCode);
                outState.putParcelable(PENDING_ACTIVITY_RESULT_DATA, mPendingActivityResult.data);
            }
            
            // The Application adds its own state to the same bundle.
            mApplication.onSaveInstanceState(outState);
        } else {
            Log.e("No dvm connection or application instance, cannot call onSaveInstanceState"); //$NON-NLS-1$
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v("protected void onRestoreInstanceState(state='", savedInstanceState, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        super.onRestoreInstanceState(savedInstanceState);

        // Integer.MIN_VALUE as the default marks "no saved result": for example, a saved
        // resultCode of -1 rebuilds the pending result, while a missing one leaves it null and the
        // request code, which defaults to 0, is ignored.
        int requestCode = savedInstanceState.getInt(PENDING_ACTIVITY_RESULT_REQUEST_CODE);
        int resultCode = savedInstanceState.getInt(PENDING_ACTIVITY_RESULT_RESULT_CODE, Integer.MIN_VALUE);

        if(resultCode != Integer.MIN_VALUE){
            Intent data = savedInstanceState.getParcelable(PENDING_ACTIVITY_RESULT_DATA);
            mPendingActivityResult = new PendingActivityResult(requestCode, resultCode, data);
        }

        long dvmConnectionId = savedInstanceState.getLong(DVM_CONNECTION_ID, -1);
        
        // Looks the connection up again by the saved ID, with -1 when none was saved.
        mDvmConnection = ConnectivityService.getInstance().getDvmConnection(dvmConnectionId);

        super.onRestoreInstanceState(savedInstanceState);

        // Forces onCreateOptionsMenu to run again, which reattaches the input handler and
        // processes DVM events.
        invalidateOptionsMenu();

        if(mApplication != null){
            // The Application restores its own part of the bundle; without one the activity
            // finishes.
            mApplication.onRestoreInstanceState(savedInstanceState);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("public void onActivityResult(requestCode='", requestCode, "', resultCode='", resultCode, "', data='", data, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        super.onActivityResult(requestCode, resultCode, data);

        if(mActivityResultListener != null){
            try{
                // Both listener overloads are called, first without and then with the request
                // code; exceptions are logged so that the slot below is cleared in every case.
                mActivityResultListener.onActivityResult(resultCode, data);
                mActivityResultListener.onActivityResult(requestCode, resultCode, data);
            }catch(Exception e){
                Log.e(e);
            }
            // Clearing the slot sends any later result with no new listener to the pending holder.
            mActivityResultListener = null;
        } else {
            // Kept until fetchPendingActivityResult, for example when the activity was recreated
            // and the listener set before the launch is gone.
            mPendingActivityResult = new PendingActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("public boolean onOptionsItemSelected(item='", item, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // The order of priority is the navigation-back listener, then the drawer toggle, then the
        // superclass; false means the item was not handled.
        if (mOnNavigationBackClickListener != null)
            return mOnNavigationBackClickListener.onMenuItemClick(item);

        if ((mDrawerToggle != null)
            && (mDrawerToggle.onOptionsItemSelected(item))) {
            return true;
        }

        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        Log.v("public void onBackPressed()"); //$NON-NLS-1$

        // Back handling, in order: fire an active close, cancel or accept action; otherwise let a
        // split view run its implicit right action; otherwise move the task back.
        IActionNode backAction = searchBackAction();

        if(backAction != null){
            new ActionEvent(backAction).fire();
        } else {
            
            UserInterfaceNode uiNode = mApplication.getUserInterfaceNode();
            
            if(uiNode != null){
                WindowNode currentWindowNode = uiNode.getCurrentWindowNode();
                
                if(currentWindowNode != null){
                    WindowSplitViewController splitViewController = currentWindowNode.getSplitViewController();
                    
                    if(splitViewController != null && splitViewController.triggerImplicitRightAction()){
                        return;
                    }
                }
            }
            
            if(getDvmConnection().getParentDvmConnection() == null){
                // moveTaskToBack(true) puts the task in the background without finishing the
                // activity, so the program keeps running; child connections are left in place.
                moveTaskToBack(true);
            }else{
                Log.w("Cannot move to parent dvm connection as the child application is still running"); //$NON-NLS-1$
            }
        }
    }

    @Override
    public void onRestart() {
        Log.v("public void onRestart()"); //$NON-NLS-1$

        super.onRestart();
    }

    @Override
    public void onStart() {
        Log.v("public void onStart()"); //$NON-NLS-1$

        super.onStart();
        
        if(mOnApplicationStateChangedListener != null){
            mOnApplicationStateChangedListener.stateChanged(ApplicationState.START);
        }

        if(mApplication != null){
            // A loading indicator is created on each start once the Application exists.
            mApplication.createLoadingIndicator();
        }
        
    }

    @Override
    public void onStop() {
        Log.v("public void onStop()"); //$NON-NLS-1$

        super.onStop();
        
        if(mOnApplicationStateChangedListener != null){
            mOnApplicationStateChangedListener.stateChanged(ApplicationState.STOP);
        }
    }

    @Override
    protected void onDestroy() {
        Log.v("protected void onDestroy()"); //$NON-NLS-1$

        // Cleanup runs only when the activity is really finishing, not when Android destroys it to
        // recreate it, so the connection survives rotations.
        if (isFinishing()) {
            if(mApplication != null){
                mApplication.recycle();
                mApplication.stopMediaPlayers();
            }

            // Iterate over a copy, as unregistering removes from the list
            for(ITouchEventsListener listener : new ArrayList<ITouchEventsListener>(mTouchEventsListeners)){
                unregisterTouchEventsListener(listener);
            }
            
            unregisterFcmReceiver();

            if (mDvmConnection != null) {
                // The connection is closed first; for embedded ones the stop message is sent while
                // the Messenger is still bound, and only then is the service unbound.
                mDvmConnection.closeConnection();
                if(mDvmConnection.getType() == Type.EMBEDDED){
                    stopFglrun();

                    if (mConnection != null) {
                        unbindService(mConnection);
                    }
                }
            }

            // Listeners are dropped so nothing calls back into a finished activity.
            mOnApplicationStateChangedListener = null;
            mOnNavigationBackClickListener = null;

            ActivityHelper.hideSoftKeyboard(this);
        }

        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("onConfigurationChanged ", newConfig != null ? newConfig : "(null)");  //$NON-NLS-1$
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
        
        if(newConfig != null){
            // An orientation change is dispatched only when it differs from the last one and a UI
            // node exists; for example, going from portrait to landscape dispatches once, and a
            // repeated landscape report does nothing.
            int lastOrientation = mCurrentOrientation;
            mCurrentOrientation = newConfig.orientation;
            
            if(lastOrientation != newConfig.orientation && getCurrentApplication() != null && getCurrentApplication().getUserInterfaceNode() != null){
                getCurrentApplication().dispatchOnOrientationChanged();
            }
        }
    }
    
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        Log.v("public void setRequestedOrientation(requestedOrientation='", requestedOrientation, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        int lastOrientation = mCurrentOrientation;
        // Records the requested constant as the current orientation, so a matching configuration
        // change later is not dispatched twice.
        mCurrentOrientation = requestedOrientation;
        
        if(lastOrientation != requestedOrientation && getCurrentApplication() != null && getCurrentApplication().getUserInterfaceNode() != null){
            getCurrentApplication().dispatchOnOrientationChanged();
        }
    }
    
    @Override
    public void onLowMemory() {
        Log.v("public void onLowMemory()"); //$NON-NLS-1$

        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.v("public void onTrimMemory(level='", level, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        super.onTrimMemory(level);
    }

    @Override
    public void finish() {
        Log.v("public void finish()"); //$NON-NLS-1$

        super.finish();

        // Clears the debug service's reference, which onCreate and onResume set, as soon as
        // finishing starts.
        if(DebugService.getInstance() != null){
            DebugService.getInstance().setActivity(null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Listeners only observe; their handling does not stop normal dispatch. They must not
        // register or unregister during this loop, because it iterates over the live list.
        for(ITouchEventsListener listener : mTouchEventsListeners){
            listener.onDispatchTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }

    public Menu getMenu(){
        return mMenu;
    }

    public void setOnNavigationBackClickListener(MenuItem.OnMenuItemClickListener onNavigationBackClickListener) {
        Log.v("public void setOnNavigationBackClickListener(onNavigationBackClickListener='", onNavigationBackClickListener, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mOnNavigationBackClickListener = onNavigationBackClickListener;
    }

    public IActionNode searchBackAction(){
        Log.v("public IActionNode searchBackAction()"); //$NON-NLS-1$
        
        // Needs a non-null Application; only the current window is searched.
        UserInterfaceNode uiNode = mApplication.getUserInterfaceNode();

        if(uiNode != null){

            WindowNode windowNode = uiNode.getCurrentWindowNode();

            if(windowNode != null){
                // Returns the first action in BACK_ACTION order that exists and is active;
                // inactive ones are skipped.
                for(String backActionName : BACK_ACTION){
                    IActionNode action = windowNode.getActionNode(backActionName);

                    if(action != null && action.isActionActive()){
                        return action;
                    }
                }
            }
        }

        return null;
    }
    
    public boolean isForeground(){
    	return !mIsInBackground;
    }

    public Application getCurrentApplication(){
        return mApplication;
    }
    
    /**
     * Delivers a pending result once, through the three-argument overload only, then clears it; it
     * does nothing if no result is waiting.
     */
    public void fetchPendingActivityResult(IActivityResultListener listener){
        Log.v("public void fetchPendingActivityResult(listener='", listener, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        if(mPendingActivityResult != null){
            try{
                listener.onActivityResult(mPendingActivityResult.requestCode, mPendingActivityResult.resultCode, mPendingActivityResult.data);
            }catch(Exception e){
                Log.e(e);
            }
            mPendingActivityResult = null;
        }
    }

    public void startActivityForResult(Intent intent, IActivityResultListener listener) throws ActivityNotFoundException{
        Log.v("public void startActivityForResult(intent='", intent, "', listener='", listener, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        
        // Uses request code 0 for callers that do not need one.
        startActivityForResult(intent, 0, listener);
    }

    public void startActivityForResult(Intent intent, int requestCode, IActivityResultListener listener) throws ActivityNotFoundException{
        Log.v("public void startActivityForResult(intent='", intent, "', requestCode='", requestCode, "', listener='", listener, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

        try{
            // The listener is stored before launching so that no result can arrive unclaimed; if
            // the launch fails, it is cleared and the exception is passed on to the caller.
            mActivityResultListener = listener;
            startActivityForResult(intent, requestCode);
        }catch(ActivityNotFoundException e){
            mActivityResultListener = null;
            throw e;
        }
    }

    public void registerTouchEventsListener(ITouchEventsListener listener){
        Log.v("public void registerTouchEventsListener(listener='", listener, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        mTouchEventsListeners.add(listener);
    }

    public void unregisterTouchEventsListener(ITouchEventsListener listener){
        Log.v("public void unregisterTouchEventsListener(listener='", listener, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        mTouchEventsListeners.remove(listener);
    }

    public AbstractDvmConnection getDvmConnection(){
        return mDvmConnection;
    }
    
    public void setFcmBroadcastReceiver(BroadcastReceiver broadcastReceiver){
        Log.v("public void setFcmBroadcastReceiver(broadcastReceiver='", broadcastReceiver, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        // Any earlier receiver is unregistered first; the new one receives nothing until
        // registerFcmReceiver is called.
        unregisterFcmReceiver();
        mFcmBroadcastReceiver = broadcastReceiver;
    }

    public void registerFcmReceiver(){
        Log.v("public void registerFcmReceiver()"); //$NON-NLS-1$

        if(mFcmBroadcastReceiver != null){
            Log.d("Register FCM broadcast receiver"); //$NON-NLS-1$
            // The receiver only gets broadcasts with this exact action string.
            IntentFilter filter = new IntentFilter("com.torberex.gma.client.controllers.functioncalls.mobile.RegisterForRemoteNotifications.NOTIFICATION_INTENT_FILTER"); //$NON-NLS-1$
            registerReceiver(mFcmBroadcastReceiver , filter);
            mFcmReceiverRegistered = true;
        }
    }

    public void unregisterFcmReceiver(){
        Log.v("public void unregisterFcmReceiver()"); //$NON-NLS-1$

        if(mFcmBroadcastReceiver != null && mFcmReceiverRegistered){
            Log.d("Unregister FCM broadcast receiver"); //$NON-NLS-1$
            unregisterReceiver(mFcmBroadcastReceiver);
            mFcmReceiverRegistered = false;
        }
    }

    public void setOnApplicationStateChangedListener(OnApplicationStateChangedListener listener){
        Log.v("public void setOnApplicationStateChangedListener(onApplicationStateChangedListener='", listener, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        mOnApplicationStateChangedListener = listener;
    }

    public void setDrawerToggle(ActionBarDrawerToggle drawerToggle){
        Log.v("public void setDrawerToggle(drawerToggle='", drawerToggle, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        mDrawerToggle = drawerToggle;
    }
    
    private void applicationWillEnterForeground(){
        Log.v("private void applicationWillEnterForeground()"); //$NON-NLS-1$
        
        // The flag check pairs each "enterforeground" with an earlier "enterbackground".
        if(mIsInBackground){
            mIsInBackground = false;
            callAction(FOREGROUND_ACTION_NAME);
        }
    }
    
    public void applicationDidEnterBackground(){
        Log.v("public void applicationDidEnterBackground()"); //$NON-NLS-1$
        
        // Runs unconditionally, so every pause sends "enterbackground", even repeated ones.
        mIsInBackground = true;
        callAction(BACKGROUND_ACTION_NAME);
    }
    
    public void callAction(String actionName) {
        Log.v("public void callAction(actionName='", actionName, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Walks from the Application to the UI node, the current window, its current action
        // container and the named action; any missing link stops the walk with a debug log.
        Application currentApplication = getCurrentApplication();

        if (currentApplication != null) {
            UserInterfaceNode uiNode = currentApplication.getUserInterfaceNode();
            if (uiNode == null){
                Log.d("Cannot get the user interface node: cannot send action '", actionName, "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                return;
            }
            WindowNode windowNode = uiNode.getCurrentWindowNode();
            if (windowNode == null){
                Log.d("Cannot get the current window node: cannot send action '", actionName, "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                return;
            }
            IActionContainerNode currentActionContainer = windowNode.getCurrentActionContainerNode();
            if (currentActionContainer == null){
                Log.d("Cannot get the current window node: cannot send action '", actionName, "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                return;
            }
            IMenuActionNode action = currentActionContainer.getActionNode(actionName);

            // A container without the named action fires nothing and logs nothing.
            if (action != null) {
                new ActionEvent(action).fire();
            }
        }else{
            Log.d("Cannot get the application: cannot send action '", actionName, "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }

    /**
     * Plain holder for a result waiting to be collected; onSaveInstanceState saves its fields
     * individually.
     */
    private static class PendingActivityResult{
        public int resultCode;
        public Intent data;
        public int requestCode;

        public PendingActivityResult(int requestCode, int resultCode, Intent data){
            Log.v("public PendingActivityResult(resultCode='", resultCode, "', data='", data, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /** The activity creates an instance of ServiceConnection, whose callbacks communicate with the service using a Messenger */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.v("public void onServiceConnected(className='", className, "', service='", service, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service. We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            Log.d("Fglrun process bound"); //$NON-NLS-1$
            mService = new Messenger(service);
            // mBound gates the three methods that send messages below.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.v("public void onServiceDisconnected(className='", className, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            Log.d("Fglrun process unbound"); //$NON-NLS-1$
            mService = null;
            mBound = false;
        }
    };

    public void startFglrunForeground() {
        Log.v("public void startFglrunForeground()"); //$NON-NLS-1$

        // For example, a pause that comes before onServiceConnected lands here and sends nothing.
        if (!mBound) {
            Log.d("Couldn't start fglrun process to foreground: not bound"); //$NON-NLS-1$
            return;
        }

        // Message 4: put fglrun in foreground
        Message msg = Message.obtain(null, 4, 0, 0);

        try {
            // The message is one-way; a RemoteException is only logged, and the bound state is not
            // changed.
            mService.send(msg);
        } catch (RemoteException e) {
            Log.e(e);
        }
    }

    public void stopFglrun() {
        Log.v("public void stopFglrun()"); //$NON-NLS-1$

        // Same bound check as the other senders; onDestroy calls this before unbinding the
        // service.
        if (!mBound) {
            Log.d("[CLIENT] Couldn't stop FGLRUN: not bound"); //$NON-NLS-1$
            return;
        }

        // Message 6: stop fglrun
        Message msg = Message.obtain(null, 6, 0, 0);

        try {
            mService.send(msg);
        } catch (RemoteException e) {
            Log.e(e);
        }
    }

    public void stopFglrunForeground() {
        Log.v("public void stopFglrunForeground()"); //$NON-NLS-1$

        if (!mBound) {
            Log.d("Couldn't stop fglrun process from foreground: not bound"); //$NON-NLS-1$
            return;
        }

        // Message 5: take fglrun out of foreground
        Message msg = Message.obtain(null, 5, 0, 0);

        try {
            // A RemoteException is only logged; the activity carries on resuming.
            mService.send(msg);
        } catch (RemoteException e) {
            Log.e(e);
        }
    }
}
