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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.torberex.gma.client.controllers.FunctionCallController;
import com.torberex.gma.client.controllers.IKeyEventsListener;
import com.torberex.gma.client.controllers.ITouchEventsListener;
import com.torberex.gma.client.controllers.WindowSplitViewController;
import com.torberex.gma.client.controllers.functioncalls.cordova.EmbeddedCordovaPlugins;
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

import java.util.ArrayList;

/**
 * Abstract GMA client activity class. <br>
 * This class is the base for all activities in GMA to function properly and
 * handle the DVM interactions. This class is responsible of
 * <ul>
 * <li>Dispatching the touch and key events to the registered listeners
 * ({@link ITouchEventsListener} and {@link IKeyEventsListener}).</li>
 * <li>Creating the {@link Application},which is at the core of the application
 * life cycle.</li>
 * <li>Saving just enough data to be able to recreate the current application
 * state in case of sudden system shutdown.</li>
 * </ul>
 */
public abstract class AbstractClientActivity extends AppCompatRequestPermissionsActivity
{
  /**
   * Intent extra used to store to the connection id to the DVM.
   */
  public static final String DVM_CONNECTION_ID = "dvmConnectionId";

  /**
   * Static boolean stating if the application is running in background.
   */
  public static boolean mIsInBackground = false;

  /**
   * Bundle key of the data of a pending activity result.
   */
  private static final String PENDING_ACTIVITY_RESULT_DATA = "PENDING_ACTIVITY_RESULT_DATA";
  /**
   * Bundle key of the request code of a pending activity result.
   */
  private static final String PENDING_ACTIVITY_RESULT_REQUEST_CODE = "PENDING_ACTIVITY_RESULT_REQUEST_CODE";
  /**
   * Bundle key of the result code of a pending activity result.
   */
  private static final String PENDING_ACTIVITY_RESULT_RESULT_CODE = "PENDING_ACTIVITY_RESULT_RESULT_CODE";
  /**
   * The list of actions that need to be triggered when the native back key is
   * pressed.
   */
  public static final String[] BACK_ACTIONS = {
      "close",
      "cancel",
      "accept"
  };
  /**
   * The name of the GDC action sent when the application is resume from
   * background.
   */
  public static final String FOREGROUND_ACTION_NAME = "enterforeground";
  /**
   * The name of the GDC action sent when the application enter background.
   */
  public static final String BACKGROUND_ACTION_NAME = "enterbackground";

  /**
   * The last known orientation, used to detect orientation changes.
   */
  private int mCurrentOrientation;

  /**
   * The drawer toggle for the navigation drawer.
   */
  private ActionBarDrawerToggle mDrawerToggle;

  /**
   * The menu.
   */
  private Menu mMenu = null;

  /**
   * The list of touch events listeners.
   */
  private ArrayList<ITouchEventsListener> mTouchEventsListeners = new ArrayList<ITouchEventsListener>();

  /**
   * The list of key events listeners.
   */
  private ArrayList<IKeyEventsListener> mKeyEventsListeners = new ArrayList<IKeyEventsListener>();

  /**
   * The Messenger for communication with the Fglrun service.
   */
  private Messenger mService = null;

  /**
   * Boolean representing if the Fglrun service is bound.
   */
  private boolean mBound;

  /**
   * The pending activity result that needs to be collected and notified to
   * the DVM.
   */
  private PendingActivityResult mPendingActivityResult = null;

  /**
   * The FCM broadcast receiver.
   */
  private BroadcastReceiver mFcmBroadcastReceiver;
  /**
   * The connection to the DVM.
   */
  private AbstractDvmConnection mDvmConnection;

  /**
   * The listener fired when the navigation back is triggered.
   */
  private MenuItem.OnMenuItemClickListener mOnNavigationBackClickListener;

  /**
   * Bridge to the {@link Application}.
   */
  private Application mApplication;

  /**
   * OnApplicationStateChangedListener to send information to the Extension API.
   */
  private OnApplicationStateChangedListener mOnApplicationStateChangedListener;

  /**
   * The interface for the pending activity result.
   */
  private IActivityResultListener mActivityResultListener;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");
    super.onCreate(savedInstanceState);

    // -1 marks "no connection id". The saved state takes precedence over the launching intent, so
    // a recreated activity reattaches to the same connection.
    long connectionId = -1;
    if (savedInstanceState != null)
    {
      connectionId = savedInstanceState.getLong(DVM_CONNECTION_ID, -1);
    }

    if (connectionId == -1)
    {
      connectionId = getIntent().getLongExtra(DVM_CONNECTION_ID, -1);
      if (connectionId == -1)
      {
        Log.e("[CLIENT] Activity started without connection ID. Aborting");
        Boast.showText(this, R.string.activity_started_without_connection_id, Toast.LENGTH_LONG);
        finish();
      }
    }

    // Without the connectivity service no DVM connection can be looked up, so the app restarts
    // from the startup activity.
    final ConnectivityService connectivityService = ConnectivityService.getInstance();
    if (connectivityService == null)
    {
      // The connectivity service is not running: restart from the startup activity
      startActivity(new Intent(this, Startup.class));
      finish();
      return;
    }

    mDvmConnection = connectivityService.getDvmConnection(connectionId);

    // Returning here leaves mApplication null. onResume, bootstrapInteractivity and
    // onRestoreInstanceState treat a null application as the signal to finish, so this early
    // return still ends the activity.
    if (mDvmConnection == null) // the dvm has stopped while the activity was
    // in background
    {
      Log.d("[CLIENT] DVM has stopped while the activity was in background. Stopping");
      return;
    }

    // The connection now reports to this activity; a recreated activity replaces the previous one.
    mDvmConnection.setActivity(this);

    // Bind the embedded fglrun process, so that it can be moved to and from
    // the foreground and stopped through messages.
    if(mDvmConnection.getType() == AbstractDvmConnection.Type.EMBEDDED)
    {
      Log.d("[CLIENT] Binding fglrun process");
      // Binding is asynchronous, so mBound stays false until onServiceConnected runs. Until then
      // the start and stop requests to fglrun are logged and dropped.
      bindService(new Intent(this, FglRun.class), mConnection, Context.BIND_IMPORTANT);
    }

    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    if (DebugService.getInstance() != null)
    {
      DebugService.getInstance().setActivity(this);
    }
    Log.d("[CLIENT] Activity created");
    mApplication = new Application(this);

    new Bundle();

    FunctionCallController.setup(this, getApplicationInfo());

    // Seek any cordova plugin needed
    EmbeddedCordovaPlugins.lookForEmbeddedCordovaPlugins(this);

    setContentView(R.layout.gma_activity_layout_with_sidebar );
    if(getSupportActionBar()!= null)
    {
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    // Notify the receivers that this activity is not running anymore
    final String RECEIVER_TAG = "RECEIVER_NOTIFICATION";
    final String IS_RUNNING = "IS_RUNNING";

    Intent intent = new Intent(RECEIVER_TAG);
    intent.putExtra(IS_RUNNING, false);
    sendBroadcast(intent);

    // This is the reference value that setRequestedOrientation and onConfigurationChanged compare
    // against to detect a change.
    mCurrentOrientation = getRequestedOrientation();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    Log.v("protected void onPostCreate(savedInstanceState='", savedInstanceState, "')");
    super.onPostCreate(savedInstanceState);

    // Sync the toggle state after onRestoreInstanceState has occurred.
    if (mDrawerToggle != null)
    {
      mDrawerToggle.syncState();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    Log.v("public boolean onCreateOptionsMenu(menu='", menu, "')");
    super.onCreateOptionsMenu(menu);

    mMenu = menu;

    Log.d("[CLIENT] Create option menu");

    // The DVM input handler is attached only here, once the menu exists. onResume relies on a
    // non-null mMenu as proof that this bootstrap has already run.
    bootstrapInteractivity();

    return true;
  }

  @Override
  protected void onPause()
  {
    Log.v("protected void onPause()");
    super.onPause();

    // This runs on every pause. It sets the static background flag and sends the enterbackground
    // action. onResume sends enterforeground only when this flag is set, so the two actions always
    // come in pairs.
    applicationDidEnterBackground();

    if (mApplication != null)
    {
      // Stop all the running media players
      mApplication.stopMediaPlayers();

      final UserInterfaceNode uiNode = mApplication.getUserInterfaceNode();
      //on pause start notification
      Intent intent = new Intent("BACKGROUND_TIMER_SERVICE_START_FOREGROUND");
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

      // Keep the embedded fglrun process in the foreground unless the
      // androidKeepForeground style attribute disables it
      if (mDvmConnection != null && mDvmConnection.getType() == AbstractDvmConnection.Type.EMBEDDED)
      {
        // The style attribute defaults to true, so fglrun is kept in the foreground unless the UI
        // explicitly sets androidKeepForeground to false.
        if (uiNode != null && uiNode.getStyleAttributeBool("androidKeepForeground", true))
        {
          startFglrunForeground();
        }
        else
        {
          Log.w("Keep foreground mechanism has been disabled: that means that android may interrupt the application execution at any time." +
                "Fglrun service is kept foreground thanks to the notification component, and avoid service/activities finishes." +
                "Enable it if you encounter application exit issues.");
        }
      }
    }

    if (mOnApplicationStateChangedListener != null)
    {
      mOnApplicationStateChangedListener.stateChanged(ApplicationState.PAUSE);
    }
  }

  @Override
  protected void onResume()
  {
    Log.v("protected void onResume()");
    super.onResume();

    if (mApplication == null)
    {
      // We are going to quit so let's not do anything
      Log.e("[CLIENT] Application instance doesn't exist: finishing the application");
      finish();
      return;
    }

    // This check must run before applicationWillEnterForeground at the end of this method. Until
    // then the static background flag still holds the state set in onPause, so the stop broadcast
    // goes out only when returning from background. Moving the foreground call earlier would make
    // isForeground always true here, and the broadcast would never be sent.
    if(!isForeground())
    {
      //on resume stop notification
      Intent intent = new Intent("BACKGROUND_TIMER_SERVICE_STOP_FOREGROUND");
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    // Once the menu exists, the DVM input is handled again by the application
    if (mMenu != null)
    {
      mDvmConnection.setHandler(mApplication.getDvmInputHandler());
    }

    if (mDvmConnection != null && mDvmConnection.getType() == AbstractDvmConnection.Type.EMBEDDED)
    {
      // This undoes the startFglrunForeground request made in onPause.
      stopFglrunForeground();
    }

    if (mOnApplicationStateChangedListener != null)
    {
      mOnApplicationStateChangedListener.stateChanged(ApplicationState.RESUME);
    }

    if (DebugService.getInstance() != null)
    {
      DebugService.getInstance().setActivity(this);
    }

    applicationWillEnterForeground();
  }

  @Override
  protected void onSaveInstanceState(Bundle state)
  {
    Log.v("protected void onSaveInstanceState(state='", state, "')");
    super.onSaveInstanceState(state);

    // State is written only when both the connection and the application exist. Otherwise the
    // bundle carries no connection id, and a restore would look up id -1.
    if (mDvmConnection != null && mApplication != null)
    {
      // Ok first write some data
      Log.i("Saving the application state");
      super.onSaveInstanceState(state);
      state.putLong(DVM_CONNECTION_ID, mDvmConnection.getId());

      // Pending activity stuff
      if (mPendingActivityResult != null)
      {
        // These keys are read back in onRestoreInstanceState. A result that arrived while no
        // listener was waiting therefore survives recreation of the activity.
        state.putInt(PENDING_ACTIVITY_RESULT_REQUEST_CODE, mPendingActivityResult.requestCode);
        state.putInt(PENDING_ACTIVITY_RESULT_RESULT_CODE, mPendingActivityResult.resultCode);
        state.putParcelable(PENDING_ACTIVITY_RESULT_DATA, mPendingActivityResult.data);
      }

      // Delegate to the application
      mApplication.onSaveInstanceState(state);
    }
    else
    {
      Log.e("[CLIENT] No dvm connection or application instance, cannot call onSaveInstanceState");
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state)
  {
    Log.v("protected void onRestoreInstanceState(state='", state, "')");
    super.onRestoreInstanceState(state);

    // first we want to restore data
    int requestCode = state.getInt(PENDING_ACTIVITY_RESULT_REQUEST_CODE);
    // Integer.MIN_VALUE marks the absence of a saved pending result. A real result code equal to
    // Integer.MIN_VALUE would be taken as "no result". The request code falls back to 0 when
    // missing.
    int resultCode = state.getInt(PENDING_ACTIVITY_RESULT_RESULT_CODE, Integer.MIN_VALUE);
    Intent data;
    if (resultCode != Integer.MIN_VALUE)
    {
      data = state.getParcelable(PENDING_ACTIVITY_RESULT_DATA);
      mPendingActivityResult = new PendingActivityResult(requestCode, resultCode, data);
    }

    // -1 is the same "no id" marker used in onCreate.
    long connectionId = state.getLong(DVM_CONNECTION_ID, -1);

    // The connection is looked up again from the saved id, because the field may not have been set
    // by onCreate.
    mDvmConnection = ConnectivityService.getInstance().getDvmConnection(connectionId);
    super.onRestoreInstanceState(state);

    // Refresh the options menu
    invalidateOptionsMenu();

    // Without an application instance the activity cannot rebuild its state, so it finishes.
    if (mApplication != null)
    {
      mApplication.onRestoreInstanceState(state);
    }
    else
    {
      finish();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.v("public void onActivityResult(requestCode='", requestCode, "', resultCode='", resultCode, "', data='", data, "')");
    super.onActivityResult(requestCode, resultCode, data);

    // The listener is one-shot. Both callback variants are invoked, an exception from either is
    // logged rather than propagated, and the listener is cleared even after a failure.
    if (mActivityResultListener != null)
    {
      try
      {
        // Notify both variants of the listener callback.
        mActivityResultListener.onActivityResult(resultCode, data);
        mActivityResultListener.onActivityResult(requestCode, resultCode, data);
      }
      catch (Exception e)
      {
        Log.e(e);
      }

      mActivityResultListener = null;
    }
    else
    {
      // No listener yet: keep the result until it is fetched
      mPendingActivityResult = new PendingActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    Log.v("public boolean onOptionsItemSelected(item='", item, "')");
    final boolean handledBySuper = super.onOptionsItemSelected(item);

    // A navigation back listener, when set, takes precedence over the drawer toggle, and its
    // return value decides whether the item was handled.
    if (mOnNavigationBackClickListener != null)
    {
      return mOnNavigationBackClickListener.onMenuItemClick(item);
    }
    else if ((mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || handledBySuper)
    {
      // Handled by the drawer toggle or the default implementation
      return true;
    }

    return false;
  }

  /**
   * We take care of making sure that the back system key triggers the
   * appropriate genero action.<br>
   * If there is no such action, the implicit right action of the split view
   * (if any) is triggered.
   */
  @Override
  public void onBackPressed()
  {
    Log.v("public void onBackPressed()");
    // The actions are tried in the order close, cancel, accept, and the first active one wins. If
    // none is active and the split view has no implicit right action, the default back handling
    // from super is never called, so back does nothing.
    IActionNode actionNode = searchBackAction();

    if (actionNode != null)
    {
      // First check for the standard close/cancel action that's why we are
      // doing a specific case for this action.
      ActionEvent event = new ActionEvent(actionNode);
      event.fire();
    }
    else
    {
      final UserInterfaceNode uiNode = mApplication.getUserInterfaceNode();
      if (uiNode != null)
      {
        final WindowNode wNode = uiNode.getCurrentWindowNode();
        if (wNode != null)
        {
          final WindowSplitViewController splitViewController = wNode.getSplitViewController();
          // trigger right action (if any)
          if (splitViewController != null)
          {
            if (splitViewController.triggerImplicitRightAction())
            {
              return;
            }
          }
        }
      }
    }
  }

  @Override
  public void onRestart()
  {
    Log.v("public void onRestart()");
    super.onRestart();
  }

  @Override
  public void onStart()
  {
    Log.v("public void onStart()");
    super.onStart();

    if (mOnApplicationStateChangedListener != null)
    {
      mOnApplicationStateChangedListener.stateChanged(ApplicationState.START);
    }

    if (mApplication != null)
    {
      mApplication.createLoadingIndicator();
    }
  }

  @Override
  public void onStop()
  {
    Log.v("public void onStop()");
    super.onStop();


    if (mOnApplicationStateChangedListener != null)
    {
      mOnApplicationStateChangedListener.stateChanged(ApplicationState.STOP);
    }
  }

  @Override
  protected void onDestroy()
  {
    Log.v("protected void onDestroy()");
    // Cleanup runs only when the activity is really finishing. A destroy caused by recreation,
    // such as a configuration change, keeps the DVM connection, the fglrun binding and the
    // listeners alive.
    if(isFinishing())
    {
      if (mApplication != null)
      {
        mApplication.recycle();
        mApplication.stopMediaPlayers();
      }

      // Iterate over copies since unregistering removes from the lists
      for (ITouchEventsListener listener : new ArrayList<ITouchEventsListener>(mTouchEventsListeners))
      {
        unregisterTouchEventsListener(listener);
      }

      for (IKeyEventsListener listener : new ArrayList<IKeyEventsListener>(mKeyEventsListeners))
      {
        unregisterKeyEventsListener(listener);
      }

      unregisterFcmReceiver();

      // Close the dvm connection after unregistering the listeners
      if (mDvmConnection != null)
      {
        //disconnects from DVM
        mDvmConnection.closeConnection();

        // Unbind the fglrun process
        if(mDvmConnection.getType() == AbstractDvmConnection.Type.EMBEDDED)
        {
          stopFglrun();

          if(mConnection != null)
          {
            unbindService(mConnection);
          }
        }
      }

      mOnApplicationStateChangedListener = null;

      mOnNavigationBackClickListener = null;

      ActivityHelper.hideSoftKeyboard(this);
    }
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    Log.d("[CLIENT] onConfigurationChanged ", newConfig != null ? newConfig : "(null)");
    super.onConfigurationChanged(newConfig);

    // Pass any configuration change to the drawer toggle
    if (mDrawerToggle != null)
    {
      mDrawerToggle.onConfigurationChanged(newConfig);
    }

    if (newConfig != null)
    {
      // temp keeps the previous orientation, so the change test compares the old value with the
      // new one after the field has been updated.
      int temp = mCurrentOrientation;
      mCurrentOrientation = newConfig.orientation;
      // If the orientation changed, notify the application.
      if (temp != newConfig.orientation && getCurrentApplication() != null && getCurrentApplication().getUserInterfaceNode() != null)
      {
        // Notify extensions
        if (getCurrentApplication() != null)
        {
          getCurrentApplication().dispatchOnOrientationChanged();
        }
      }
    }
  }

  @Override
  public void setRequestedOrientation(int requestedOrientation)
  {
    super.setRequestedOrientation(requestedOrientation);
    Log.v("public void setRequestedOrientation(requestedOrientation='", requestedOrientation, "')");
    // The requested value is stored even when unchanged. Extensions are notified only when it
    // differs and a user interface node exists.
    int temp = mCurrentOrientation;
    mCurrentOrientation = requestedOrientation;
    // If the orientation changed, notify the application.
    if (temp != requestedOrientation && getCurrentApplication() != null && getCurrentApplication().getUserInterfaceNode() != null)
    {
      // Notify extensions
      if (getCurrentApplication() != null)
      {
        getCurrentApplication().dispatchOnOrientationChanged();
      }

    }
  }

  @Override
  public void onLowMemory()
  {
    Log.v("public void onLowMemory()");
    super.onLowMemory();
  }

  @Override
  public void onTrimMemory(int level)
  {
    Log.v("public void onTrimMemory(level='", level, "')");
    super.onTrimMemory(level);
  }

  @Override
  public void finish()
  {
    Log.v("public void finish()");
    super.finish();
    // The debug service reference is cleared so it does not keep pointing at a finished activity.
    if (DebugService.getInstance() != null)
    {
      DebugService.getInstance().setActivity(null);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    // Listeners only observe events; they cannot consume them, because super always dispatches
    // afterwards. A listener must not register or unregister during dispatch, since the live list
    // is being iterated.
    for (ITouchEventsListener listener : mTouchEventsListeners)
    {
      listener.onDispatchTouchEvent(ev);
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    for (IKeyEventsListener listener : mKeyEventsListeners)
    {
      listener.onDispatchKeyEvent(event);
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * When this {@link android.app.Activity} is created, it triggers a lots of
   * interaction and event management. These are done here.
   */
  protected void bootstrapInteractivity()
  {
    Log.v("protected void bootstrapInteractivity()");
    if (mApplication != null)
    {
      // The handler must be set before the pending DVM events are handled, so that those events
      // reach the application's handler.
      getDvmConnection().setHandler(mApplication.getDvmInputHandler());
      // Register FCM broadcast receiver when the application has a FCM
      // project ID
      // in persistent storage.
      if (FCMUtils.hasProjectInSharedPreferences(this))
      {
        FCMUtils.registerBroadcast(this);
      }

      // Handle the pending DVM events.
      mApplication.getNodesManager().handleDvmEvents();
      ActivityHelper.hideSoftKeyboard(this);
    }
    else
    {
      finish();
    }
  }

  /**
   * @return The current menu instance.
   */
  public Menu getMenu()
  {
    return mMenu;
  }
  /**
   * Set the {@link MenuItem.OnMenuItemClickListener} which will be fired when the
   * navigation (i.e: home indicator) back is triggered.
   *
   * @param onNavigationBackClickListener
   */
  public void setOnNavigationBackClickListener(MenuItem.OnMenuItemClickListener onNavigationBackClickListener)
  {
    Log.v("public void setOnNavigationBackClickListener(onNavigationBackClickListener='", onNavigationBackClickListener, "')");
    mOnNavigationBackClickListener = onNavigationBackClickListener;
  }

  /**
   * @return IActionNode for execution in the back action.
   */
  public IActionNode searchBackAction()
  {
    Log.v("public IActionNode searchBackAction()");
    // Search the appropriate action with the listed names.
    final UserInterfaceNode uiNode = mApplication.getUserInterfaceNode();
    if (uiNode != null)
    {
      final WindowNode windowNode = uiNode.getCurrentWindowNode();

      if (windowNode != null)
      {
        for (String actionName: AbstractClientActivity.BACK_ACTIONS)
        {
          IActionNode actionNode = windowNode.getActionNode(actionName);
          if (actionNode != null && actionNode.isActionActive())
          {
            return actionNode;
          }
        }
      }
    }
    return null;
  }

  /**
   * @return Is the application running foreground?
   */
  public boolean isForeground()
  {
    // The flag is static, so it is shared by every client activity instance.
    return !mIsInBackground;
  }

  /**
   * @return The current application.
   */
  public Application getCurrentApplication()
  {
    return mApplication;
  }

  /**
   * Fetch the pending activity result.
   *
   * @param listener
   *          The activity result listener.
   */
  public void fetchPendingActivityResult(IActivityResultListener listener)
  {
    Log.v("public void fetchPendingActivityResult(listener='", listener, "')");
    // The stored result is delivered at most once; it is cleared even if the listener throws.
    if (mPendingActivityResult != null)
    {
      // Deliver the stored result to the listener
      try
      {
        listener.onActivityResult(mPendingActivityResult.requestCode, mPendingActivityResult.resultCode, mPendingActivityResult.data);
      }
      catch (Exception e)
      {
        Log.e(e);
      }
      mPendingActivityResult = null;
    }
  }

  /**
   * Start an activity for result.
   *
   * @param intent
   *          The intent.
   * @param listener
   *          Listener to execute on completion.
   * @throws ActivityNotFoundException
   *           If the intent cannot be processed.
   */
  public void startActivityForResult(Intent intent, IActivityResultListener listener) throws ActivityNotFoundException
  {
    Log.v("public void startActivityForResult(intent='", intent, "', listener='", listener, "')");
    // Request code 0 is used when the caller gives none.
    startActivityForResult(intent, 0, listener);
  }

  /**
   * Start an activity for result.
   *
   * @param intent
   *          The intent
   * @param requestCode
   *          The request code to differentiate the caller
   * @param listener
   *          Listener to execute on completion.
   * @throws ActivityNotFoundException
   *           If the intent cannot be processed.
   */
  public void startActivityForResult(Intent intent, int requestCode, IActivityResultListener listener) throws ActivityNotFoundException
  {
    Log.v("public void startActivityForResult(intent='", intent, "', requestCode='", requestCode, "', listener='", listener, "')");
    try
    {
      // The listener must be stored before starting, because onActivityResult reads it. Only one
      // listener is held at a time, and a second call replaces the first. If no activity can
      // handle the intent, the listener is cleared and the exception rethrown.
      mActivityResultListener = listener;
      startActivityForResult(intent, requestCode);
    }
    catch (ActivityNotFoundException e)
    {
      mActivityResultListener = null;
      throw e;
    }
  }

  /**
   * Register a "touch" listener to be able to intercept all "touch"-related
   * events.
   *
   * @param listener
   *          The {@link ITouchEventsListener}.
   */
  public void registerTouchEventsListener(ITouchEventsListener listener)
  {
    Log.v("public void registerTouchEventsListener(listener='", listener, "')");
    mTouchEventsListeners.add(listener);
  }

  /**
   * Unregister a "touch" listener.
   *
   * @param listener The {@link ITouchEventsListener}.
   */
  public void unregisterTouchEventsListener(ITouchEventsListener listener)
  {
    Log.v("public void unregisterTouchEventsListener(listener='", listener, "')");
    mTouchEventsListeners.remove(listener);
  }

  /**
   * Register a "key" listener to be able to intercept all the "key"-related
   * events.
   *
   * @param listener
   *          The {@link IKeyEventsListener}
   */
  public void registerKeyEventsListener(IKeyEventsListener listener)
  {
    Log.v("public void registerKeyEventsListener(listener='", listener, "')");
    mKeyEventsListeners.add(listener);
  }

  /**
   * Unregister a "key" listener.
   *
   * @param listener
   *          The {@link IKeyEventsListener}.
   */
  public void unregisterKeyEventsListener(IKeyEventsListener listener)
  {
    Log.v("public void unregisterKeyEventsListener(listener='", listener, "')");
    mKeyEventsListeners.remove(listener);
  }

  /**
   * @return the {@link AbstractDvmConnection}.
   */
  public AbstractDvmConnection getDvmConnection()
  {
    return mDvmConnection;
  }

  /**
   * Set the {@link BroadcastReceiver} which will receive the FCM requests.
   *
   * @param broadcastReceiver
   *          the broadcast receiver to set.
   */
  public void setFcmBroadcastReceiver(BroadcastReceiver broadcastReceiver)
  {
    Log.v("public void setFcmBroadcastReceiver(broadcastReceiver='", broadcastReceiver, "')");
    // Clean before doing anything new.
    unregisterFcmReceiver();
    mFcmBroadcastReceiver = broadcastReceiver;
  }

  /**
   * Register the broadcast receiver for the FCM.
   */
  public void registerFcmReceiver()
  {
    Log.v("public void registerFcmReceiver()");
    if (mFcmBroadcastReceiver != null)
    {
      Log.d("[CLIENT] Register FCM broadcast receiver");
      this.registerReceiver(mFcmBroadcastReceiver, new IntentFilter("com.torberex.gma.client.controllers.functioncalls.mobile.RegisterForRemoteNotifications.NOTIFICATION_INTENT_FILTER"));
    }
  }

  /**
   * Unregister the broadcast receiver for the FCM.
   */
  public void unregisterFcmReceiver()
  {
    Log.v("public void unregisterFcmReceiver()");
    if (mFcmBroadcastReceiver != null)
    {
      Log.d("[CLIENT] Unregister FCM broadcast receiver");
      this.unregisterReceiver(mFcmBroadcastReceiver);
    }
  }

  /**
   * @param listener The {@link OnApplicationStateChangedListener}.
   */
  public void setOnApplicationStateChangedListener(OnApplicationStateChangedListener listener)
  {
    Log.v("public void setOnApplicationStateChangedListener(onApplicationStateChangedListener='", listener, "')");
    mOnApplicationStateChangedListener = listener;
  }

  /**
   * @param drawerToggle The {@link ActionBarDrawerToggle} to set.
   */
  public void setDrawerToggle(ActionBarDrawerToggle drawerToggle)
  {
    Log.v("public void setDrawerToggle(drawerToggle='", drawerToggle, "')");
    mDrawerToggle = drawerToggle;
  }

  /**
   * Inform the activity that the application will resume from background
   */
  private void applicationWillEnterForeground()
  {
    Log.v("private void applicationWillEnterForeground()");
    // If we were in background send the enterforeground action.
    if (mIsInBackground)
    {
      mIsInBackground = false;
      callAction(FOREGROUND_ACTION_NAME);
    }
  }

  /**
   * Notify the genero program about current activity leaving foreground.
   */
  public void applicationDidEnterBackground()
  {
    Log.v("public void applicationDidEnterBackground()");
    // The background flag is set before the action is sent, so isForeground already reports false
    // while the action is handled.
    mIsInBackground = true;
    callAction(BACKGROUND_ACTION_NAME);
  }

  /**
   * Call the action from the current active window with name <code>actionName</code>.
   * @param actionName the action to be called by the interpreter
   */
  public void callAction(String actionName)
  {
    // The action is looked up only in the current action container of the current window. If any
    // level is missing, nothing is sent and only a debug line is logged.
    Log.v("public void callAction(actionName='", actionName, "')");
    final Application app = getCurrentApplication();
    if (app != null)
    {
      final UserInterfaceNode uiNode = app.getUserInterfaceNode();
      if (uiNode == null)
      {
        Log.d("[CLIENT] Cannot get the user interface node: cannot send action '", actionName, "'");
        return;
      }

      final WindowNode wNode = uiNode.getCurrentWindowNode();
      if (wNode == null)
      {
        Log.d("[CLIENT] Cannot get the current window node: cannot send action '", actionName, "'");
        return;
      }

      final IActionContainerNode cNode = wNode.getCurrentActionContainerNode();
      if (cNode == null)
      {
        Log.d("[CLIENT] Cannot get the current window node: cannot send action '", actionName, "'");
        return;
      }

      final IMenuActionNode aNode = cNode.getActionNode(actionName);
      if (aNode != null)
      {
        new ActionEvent(aNode)
                .fire();
      }
    }
    else
    {
      Log.d("[CLIENT] Cannot get the application: cannot send action '", actionName, "'");
    }
  }
  //Move Fglrun to the foreground
  public void startFglrunForeground()
  {
    Log.v("public void startFglrunForeground()");
    // mService is non-null only while bound, so this check also guards the send below.
    if(!mBound)
    {
      Log.d("[CLIENT] Couldn't start fglrun process to foreground: not bound");
      return;
    }

    // The what code identifies the request to the fglrun service; both arguments are 0.
    final Message msg = Message.obtain(null, 4, 0, 0);

    try
    {
      mService.send(msg);
    }
    catch (RemoteException exception)
    {
      Log.e(exception);
    }
  }
  /*
   * Stop Fglrun
   */
  public void stopFglrun()
  {
    Log.v("public void stopFglrun()");
    if(!mBound)
    {
      Log.d("[CLIENT] Couldn't stop FGLRUN: not bound");
      return;
    }

    // The what code identifies the stop request to the fglrun service; both arguments are 0.
    final Message msg = Message.obtain(null, 6, 0, 0);

    try
    {
      mService.send(msg);
    }
    catch (RemoteException exception)
    {
      Log.e(exception);
    }
  }
  //Remove Fglrun from the foreground
  public void stopFglrunForeground()
  {
    Log.v("public void stopFglrunForeground()");
    if(!mBound)
    {
      Log.d("[CLIENT] Couldn't stop fglrun process from foreground: not bound");
      return;
    }

    // The what code identifies the request to the fglrun service; both arguments are 0.
    final Message msg = Message.obtain(null, 5, 0, 0);

    try
    {
      mService.send(msg);
    }
    catch (RemoteException exception)
    {
      Log.e(exception);
    }
  }

  // Connection to the Fglrun service
  private ServiceConnection mConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
      Log.v("public void onServiceConnected(className='", className, "', service='", service, "')");
      Log.d("[CLIENT] Fglrun process bound");

      // The messenger wraps the service binder and is the only channel used to send requests to
      // fglrun.
      mService = new Messenger(service);
      mBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
      Log.v("public void onServiceDisconnected(className='", className, "')");
      Log.d("[CLIENT] Fglrun process unbound");
      // After a disconnection, every later request is dropped until the service binds again.
      mService = null;
      mBound = false;
    }
  };

  /**
   * Private class storing the pending activity result.
   *
   */
  private static class PendingActivityResult
  {
    /**
     * The request code.
     */
    public int requestCode;

    /**
     * The output code.
     */
    public int resultCode;

    /**
     * The returned data.
     */
    public Intent data;

    /**
     * Constructor.
     *
     * @param requestCode The request code.
     * @param resultCode The result code.
     * @param data The data.
     */
    public PendingActivityResult(int requestCode, int resultCode, Intent data)
    {
      Log.v("public PendingActivityResult(resultCode='", resultCode, "', data='", data, "')");
      this.requestCode = requestCode;
      this.resultCode = resultCode;
      this.data = data;
    }

  }

}
