package com.torberex.gma.client;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.TypedValue;

import com.torberex.gma.client.cache.AbstractCacheManager;
import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.cache.FakeResourcesCacheManager;
import com.torberex.gma.client.cache.HTTPResourcesCacheManager;
import com.torberex.gma.client.cache.ResourcesDiskCache;
import com.torberex.gma.client.controllers.DebugHighlightController;
import com.torberex.gma.client.controllers.functioncalls.qa.SendEvents;
import com.torberex.gma.client.fcm.FCMUtils;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.FunctionCallNode;
import com.torberex.gma.client.model.IActionContainerNode;
import com.torberex.gma.client.model.IMenuActionNode;
import com.torberex.gma.client.model.IdleActionNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.ur.URApplication;
import com.torberex.gma.client.ur.URNativeAction;
import com.torberex.gma.client.userevents.AbstractUserEvent;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.userevents.FunctionCallEvent;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.FLabel;
import com.torberex.gma.client.widgets.GeneroGridLayout;
import com.torberex.gma.client.widgets.loadingindicator.LoadingIndicator;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.IClientHandler;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.connection.HttpDvmConnection;
import com.torberex.gma.vm.connection.Rendering;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is the Application representation in the client. This is where the different communications (in the app) with the DVM are handled.
 */
public final class Application implements Handler.Callback, IRuntimeStatusListener {
  private long mCurrentTimeMillis;
  private boolean mDetectedUserInteraction;
  private static final int PROGRESSBAR_INDETERMINATE_DELAY = 400;  //  Milliseconds to wait for before displaying the progress bar
  private final IClientHandler mClientHandler;
  private final DrawableFactory mDrawableFactory;
  private final NodesManager mNodesManager;
  private final OrientationManager mOrientationManager;

  /**
   * The activity on which this application is running
   */
  private final AbstractClientActivity mActivity;
  private final CordovaManager mCordovaManager;
  private final ActionBarManager mActionBarManager;
  private final StylesManager mStylesManager;
  private final HTTPResourcesCacheManager mHTTPResourcesCacheManager;
  private AbstractCacheManager mResourcesCacheManager;

  private URApplication mURApplication;
  /**
   * The handler processing the DVM input messages
   */
  private Handler mDvmInputHandler = new Handler(this);

  /**
   * Message asking to bootstrap the connection with the VM
   */
  public static final int PROCESS_BOOTSTRAP = 1001;
  /**
   * Message notifying we have to transfer to the VM the events which were sent by the user
   */
  private static final int PROCESS_EVENTS = 1000;
  public static final int CONNECTION_ORDERS_ENDED = 1002;
  /**
   * List of the events to send that have been generated
   */
  private final ArrayList<AbstractUserEvent> mUserEvents = new ArrayList<AbstractUserEvent>();
  /**
   * Events held back while function call events are sent, merged with the next events sent
   */
  private final ArrayList<AbstractUserEvent> mPendingUserEvents = new ArrayList<AbstractUserEvent>();
  /**
   * List of the user events received while the user events are locked by the Web Component.
   * These user events are kept until the user events are unlocked.
   */
  private final ArrayList<AbstractUserEvent> mPendingWebComponentUserEvents = new ArrayList<AbstractUserEvent>();
  private final ArrayList<AbstractUserEvent> mUserQAEvents = new ArrayList<AbstractUserEvent>();
  private final ArrayList<SendEvents.IEvent> mQASendEvents = new ArrayList<SendEvents.IEvent>();
  /**
   * Indicates whether the user events must be hold by the client and not sent to the VM
   */
  private boolean mWaitForUIBeforeSendingUserEvents = false;
  /**
   * Indicates whether the user events must be hold until a function call returns
   */
  private boolean mWaitForFunctionCallReturn = false;
  /**
   * Runtime status of the user interface node saved when the application runtime status changed
   */
  private AbstractNode.RuntimeStatus mCurrentRuntimeStatus = null;

  private ArrayList<String> mQAErrors = new ArrayList<String>();
  private static final String QA_ENABLED = "QA_ENABLED";

  private boolean mQAEnabled = false;
  /**
   * Milliseconds waited before each QA event. A preceding Sleep event adds its own duration.
   */
  private int mQADelay = 500;
  /**
   * The current application runtime status
   */
  private AbstractNode.RuntimeStatus mApplicationRuntimeStatus;
  /**
   * All these sizes stay -1 until the first Application is built.
   */
  public static int BUTTON_LINE_HEIGHT = -1;
  public static int TEXT_LINE_HEIGHT = -1;
  public static int BASE_HEIGHT = -1;
  public static int BASE_WIDTH = -1;
  public static int TEXT_PADDING_LEFT = -1;
  public static int TEXT_PADDING_TOP = -1;
  public static int TEXT_PADDING_RIGHT = -1;
  public static int TEXT_PADDING_BOTTOM = -1;
  public static int MENU_ICON_SIZE = -1;
  private final ArrayList<MediaPlayer> mMediaPlayers = new ArrayList<MediaPlayer>();

  /**
   * {@code true} when the styles have already been updated (mapping and override for all nodes) for the screen dimensions of the current AUI.
   */
  private boolean mHasCalledStylesUpdate = false;

  private Runnable mRunnable = null;

  /**
   * The main handler of the application.
   */
  private final Handler mHandler = new Handler(this);

  /**
   * Add the running indicator
   */
  private boolean mAddLoadingIndicator = true;

  private LoadingIndicator mLoadingIndicator;

  /**
   * Interface for events recording
   */
  public interface OnRecordingEvents {
    void record(List<AbstractUserEvent> events);
  }

  /**
   * Event recording listener
   */
  private OnRecordingEvents mOnRecordingEvents = null;

  /**
   * Has an error been raised by the VM
   */
  private boolean mErrorRaised;

  /**
   * The next error message to display on the next activity
   */
  private String mErrorMessage;

  /**
   * Indicates if the app (or sub-app) has been initialised
   */
  private boolean mIsInitialized = false;

  /**
   * The Web Component Path
   */
  private String mWebComponentPath;

  /**
   * Tells if the last user action is an UI activity
   */
  private boolean mIsUserActivity = true;

  /**
	 * Construct and initialize an Application assigned with an activity
	 *
	 * @param activity Activity associated to this application
	 */
  public Application(AbstractClientActivity activity) {
    Log.v("public Application(activity='", activity, "')");
    // These static sizes come from the given activity, are shared by every Application, and are
    // overwritten by each new one.
    setupCharacterSizes(activity);
    setupComponentsDimensions(activity);
    mActivity = activity;
    // The cache directory is keyed by the connection id. This HTTP cache is created for every
    // connection type and closed in recycle.
    final File httpCacheDir = new File(Path.getPrivateAppHttpTempCachePath(activity,
                                                                         mActivity.getDvmConnection()
                                                                           .getId()));
    final ResourcesDiskCache.ResourcesCacheParams httpCacheParams = new ResourcesDiskCache.ResourcesCacheParams(httpCacheDir);
    final ResourcesDiskCache httpCache = new ResourcesDiskCache(httpCacheParams);
    mHTTPResourcesCacheManager = new HTTPResourcesCacheManager(httpCache);
    if (mActivity.getDvmConnection() instanceof HttpDvmConnection) {
      Log.d("[CLIENT][CACHE] Created GAS cache manager");
      mResourcesCacheManager = mHTTPResourcesCacheManager;
    }
    else if (mActivity.getDvmConnection() instanceof StreamDvmConnection) {
      Log.d("[CLIENT][CACHE] Created FGL cache manager");
      // Stream connections use the cache manager held by ConnectivityService rather than one built
      // here.
      mResourcesCacheManager = ConnectivityService.getInstance().getFglResourcesCacheManager();
    }
    else {
      Log.d("[CLIENT][CACHE] Created a fake cache manager");
      mResourcesCacheManager = new FakeResourcesCacheManager();
    }
    mNodesManager = new NodesManager(this);
    mDrawableFactory = new DrawableFactory(this);
    mClientHandler = new ApplicationClientHandler(this);
    mActionBarManager = new ActionBarManager(this);
    mCordovaManager = new CordovaManager();
    mStylesManager = new StylesManager(activity);
    mOrientationManager = new OrientationManager(activity);
  }

  public IClientHandler getClientHandler() {
    return mClientHandler;
  }

  /**
   * Get the handler which processes the DVM input messages of this application
   *
   * @return The handler
   */
  public final Handler getDvmInputHandler() {
    return mDvmInputHandler;
  }

  public DrawableFactory getDrawableFactory() {
    return mDrawableFactory;
  }

  /**
   * Get the activity on which this application is attached
   *
   * @return The activity
   */
  public final AbstractClientActivity getActivity() {
    return mActivity;
  }

  public ActionBarManager getActionBarManager() {
    return mActionBarManager;
  }

  public CordovaManager getCordovaManager() {
    return mCordovaManager;
  }

  public StylesManager getStylesManager() {
    return mStylesManager;
  }

  public AbstractCacheManager getResourcesCacheManager() {
    return mResourcesCacheManager;
  }

  public HTTPResourcesCacheManager getHTTPResourcesCacheManager() {
    return mHTTPResourcesCacheManager;
  }

  public String getWebComponentPath() {
    return mWebComponentPath;
  }

  public void setWebComponentPath(String webComponentPath) {
    Log.v("public void setWebComponentPath(webComponentPath='", webComponentPath, "')");
    mWebComponentPath = webComponentPath;
  }

  /**
   * Get the list of the user's events to be sent to the DVM (if running in native) or to the GMA VM (if running in UR)
   *
   * @return The list of events
   */
  public ArrayList<AbstractUserEvent> getUserEvents() {
    // This is the live list, so code touching it should lock on it as sendUserEvent and
    // PROCESS_EVENTS do.
    return mUserEvents;
  }

  /**
   * Send a user event to the VM (if native) or to GMA VM (if UR)
   *
   * @param userEvent The event to send
   */
  public void sendUserEvent(final AbstractUserEvent userEvent) {
    // While a Web Component holds the events, they go to a separate list that is sent on unlock.
    if (isUserEventsLockedByWebComponent()) {
      sendPendingWebComponentUserEvent(userEvent);
    }
    else {
      // if there is no UI so just return
      if (getUserInterfaceNode() == null) {
        return;
      }

      synchronized (mUserEvents) {
        boolean alreadyPresent = false;
        // verify if the event is a no-sibling event already queued to prevent having doubles
        if (userEvent.isNoSibling() && (mUserEvents.contains(userEvent) || mPendingUserEvents.contains(userEvent))) {
          // A no-sibling event equal to one already queued or parked is not added again.
          alreadyPresent = true;
        }

        if (!alreadyPresent) {
          mUserEvents.add(userEvent);
          notifyProcessEvents();
        }
        else { // process the queued events later
          // A skipped duplicate still schedules processing 200 ms later, unless a PROCESS_EVENTS
          // message is already queued.
          notifyProcessEventsDelayed(200);
        }
      }
    }
  }

  private void sendPendingWebComponentUserEvent(final AbstractUserEvent userEvent) {

    // if there is no UI so just return
    if (getUserInterfaceNode() == null) {
      return;
    }

    synchronized (mPendingWebComponentUserEvents) {
      // if the event is a single event and it exists inside the cache mPendingWebComponentUserEvents then skip
      // else add the event inside the cache mPendingWebComponentUserEvents
      if (!(userEvent.isNoSibling() && mPendingWebComponentUserEvents.contains(userEvent))) {
        // No-sibling events are kept once within this list only, while ordinary events may repeat.
        mPendingWebComponentUserEvents.add(userEvent);
      }
    }
  }

  public void notifyProcessEvents() {
    // At most one PROCESS_EVENTS message is queued at a time, so many calls lead to a single pass
    // over the queues.
    if (mDvmInputHandler != null
      && !mDvmInputHandler.hasMessages(PROCESS_EVENTS)) {
      mDvmInputHandler.sendEmptyMessage(PROCESS_EVENTS);
    }
  }

  private void notifyProcessEventsDelayed(int delayInMs) {
    if (mDvmInputHandler != null
      && !mDvmInputHandler.hasMessages(PROCESS_EVENTS)) {
      mDvmInputHandler.sendEmptyMessageDelayed(PROCESS_EVENTS, delayInMs);
    }
  }

  private boolean hasUserEvents() {
    return !mUserEvents.isEmpty();
  }

  private boolean hasQaEvents() {
    return !mQASendEvents.isEmpty();
  }

  private boolean hasPendingUserEvents() {
    return !mPendingUserEvents.isEmpty();
  }

  /**
   * Tell the application to wait the UI because some interactions between the system and UI are needed before doing anything
   */
  public void waitForUiToSendUserEvents() {
    Log.v("public void waitForUiToSendUserEvents()");
    // Native PROCESS_EVENTS holds the queues until releaseUserEvents, retrying every 200 ms while
    // events wait.
    mWaitForUIBeforeSendingUserEvents = true;
  }

  private boolean waitForUIBeforeSendingUserEvents() {
    return mWaitForUIBeforeSendingUserEvents;
  }

  /**
   * Release the user events collected (don't collect any more user events)
   */
  public void releaseUserEvents() {
    Log.v("public void releaseUserEvents()");
    mWaitForUIBeforeSendingUserEvents = false;
    notifyProcessEvents();
  }

  /**
   * Tell the Application to hold all user events until {@link #unlockUserEventsFromWebComponent()} is called.
   */
  public void lockUserEventsFromWebComponent() {
    // Queued PROCESS_EVENTS messages are removed, and from now on sendUserEvent collects into
    // mPendingWebComponentUserEvents.
    mLockUserEventsFromWebComponent = true;
    getDvmInputHandler().removeMessages(PROCESS_EVENTS);
  }

  /**
   * Unpause all the hold user events and send the Web Component's user events right now
   */
  public void unlockUserEventsFromWebComponent() {
    mLockUserEventsFromWebComponent = false;
    ArrayList<AbstractUserEvent> copyWC;
    synchronized (mPendingWebComponentUserEvents) {
      // Web Component events are placed before the ordinary queued events.
      copyWC = new ArrayList<AbstractUserEvent>(mPendingWebComponentUserEvents);
      mPendingWebComponentUserEvents.clear();
    }

    synchronized (mUserEvents) {
      copyWC.addAll(mUserEvents);
      mUserEvents.clear();
      mUserEvents.addAll(copyWC);

      // The combined list is sent at once, without the runtime status checks done for
      // PROCESS_EVENTS.
      sendUserEventsToVM(mUserEvents);
    }
  }

  private AbstractUserEvent searchForAction(final String tagName) {
    final UserInterfaceNode uiNode = getUserInterfaceNode();
    if (uiNode == null) {
      Log.d("[CLIENT] Cannot get the user interface node: cannot send action '", tagName, "'");
      return null;
    }
    final WindowNode currentWindow = uiNode.getCurrentWindowNode();
    if (currentWindow == null) {
      Log.d("[CLIENT] Cannot get the current window node: cannot send action '", tagName, "'");
      return null;
    }
    final IActionContainerNode actionContainerNode = currentWindow.getCurrentActionContainerNode();
    if (actionContainerNode == null) {
      Log.d("[CLIENT] Cannot get the current window node: cannot send action '", tagName, "'");
      return null;
    }

    //Try to get the action.
    final IMenuActionNode action = actionContainerNode.getActionNode(tagName);
    if (action != null) {
      // The event is marked no-sibling and low-priority, and low priority places it after the
      // other events of the batch it joins.
      final AbstractUserEvent actionEvent = new ActionEvent(action).noSibling().lowPriority();
      return actionEvent;
    }

    return null;
  }

  private boolean mLockUserEventsFromWebComponent;

  public boolean isUserEventsLockedByWebComponent() {
    return mLockUserEventsFromWebComponent;
  }

  public void setOnRecordingEvents(OnRecordingEvents recordingEvents) {
    mOnRecordingEvents = recordingEvents;
  }

  private void sendUserEventsToVM(AbstractList<AbstractUserEvent> copy) {
    // Events go out only when no function call return is awaited, or when this batch itself holds
    // a FunctionCallEvent. Otherwise the batch stays untouched in the caller's list and
    // PROCESS_EVENTS is retried after 500 ms.
    if (!mWaitForFunctionCallReturn
      || !copy.stream().noneMatch(x -> x instanceof FunctionCallEvent)) {
      // if we wait for a function call return and there is no FunctionCallEvent, the events are sent later

      List<AbstractUserEvent> beSendEvent = new ArrayList<>();
      boolean alreadyRun = false;

      // if event is FunctionCallEvent, keep it out
      for (AbstractUserEvent event : copy) {
        if (event instanceof FunctionCallEvent) {
          beSendEvent.add(event);
          if (!alreadyRun) {
            alreadyRun = true;
          }
        }
      }
      for (AbstractUserEvent removeEvent : beSendEvent) {
        copy.remove(removeEvent);
      }

      //if there are no FunctionCallEvent, some cached events join the newest events
      if (!alreadyRun) {
        // When the batch has no function call, parked events come first. Then non-low-priority
        // events keep their order and low-priority ones follow. Example: parked [A(low), B] with
        // new [C(low)] are sent as [B, A, C].
        List<AbstractUserEvent> oldUserEvents = new ArrayList<>();
        if (hasPendingUserEvents()) {
          oldUserEvents.addAll(mPendingUserEvents);
          mPendingUserEvents.clear();
        }

        oldUserEvents.addAll(copy);
        List<AbstractUserEvent> tempList = new ArrayList<>();
        //Low priority events are added at the end of the other events
        for (AbstractUserEvent event : oldUserEvents) {
          if (!event.isLowPriority()) {
            tempList.add(event);
            beSendEvent.add(event);
          }
        }
        for (AbstractUserEvent removeEvent : tempList) {
          oldUserEvents.remove(removeEvent);
        }
        tempList.clear();
        beSendEvent.addAll(oldUserEvents);
      }
      //if FunctionCallEvent event exists, the newest events are cached.
      else {
        // When the batch has a function call, the other events are parked in mPendingUserEvents,
        // each at most once by equals, and they join the next batch that has no function call.
        // Example: [A(low), F, B] sends [F] and parks [A, B].
        for (AbstractUserEvent cacheumEvent : copy) {
          if (!mPendingUserEvents.contains(cacheumEvent)) {
            mPendingUserEvents.add(cacheumEvent);
          }
        }
      }
      // This empties the caller's own list (mUserEvents or mUserQAEvents), so the caller must hold
      // that list's lock for the whole call.
      copy.clear();

      setIsUserActivity(true);
      //Record events already sorted
      if (null != mOnRecordingEvents) {
        mOnRecordingEvents.record(beSendEvent);
      }

      //Format and send the events to the VM
      StringBuilder auiMessage = new StringBuilder();
      for (AbstractUserEvent currentEvent : beSendEvent) {
        if (currentEvent instanceof ConfigureEvent) {
          // This is set for each event, so the last event of the batch decides whether the
          // PROCESSING status set below may schedule the loading indicator. A ConfigureEvent
          // carrying an offset turns it off.
          final ConfigureEvent configureEvent = (ConfigureEvent) currentEvent;
          // No loading indicator for a configure event carrying an offset
          mAddLoadingIndicator = !configureEvent.getAttributes().containsKey(AbstractNode.AttributeType.OFFSET);
        }
        else {
          //add LoadingIndicator for others events
          mAddLoadingIndicator = true;
        }

        String dvmEvent = currentEvent.toString();

        auiMessage.append(dvmEvent);

        //an event on an IdleActionNode is not a user activity
        if (getIsUserActivity()
          && currentEvent.getNode() instanceof IdleActionNode) {
          // One event on an IdleActionNode marks the whole write as not user activity. The flag
          // was set back to true before the loop.
          setIsUserActivity(false);
        }
      }

      // Force the screen recalculation at the first time
      if (!mIsInitialized) {
        GeneroGridLayout.initialMeasuresDone();
        mIsInitialized = true;
      }

      mActivity.getDvmConnection().writeAui(auiMessage.toString(), mIsUserActivity);
      // PROCESSING makes PROCESS_EVENTS hold every queue until the next AUI chunk sets the status
      // from the user interface node.
      setApplicationRuntimeStatus(AbstractNode.RuntimeStatus.PROCESSING);

      // Process any remaining events
      notifyProcessEvents();
    }
    else {
      notifyProcessEventsDelayed(500);
    }
  }

  /**
   * Indicate whether the application is idle or not.
   *
   * @return {@code true}, if the application is idle
   */
  public boolean isIdle() {
    final UserInterfaceNode uiNode = getUserInterfaceNode();
    final Handler inputHandler = getDvmInputHandler();

    final boolean uiInteractive = uiNode != null && uiNode.getAuiRuntimeStatus() == AbstractNode.RuntimeStatus.INTERACTIVE;
    final boolean noUserEvents = getUserEvents().isEmpty();
    final boolean noMessages = !(inputHandler.hasMessages(DvmChunk.Type.AUI.getByte()) || inputHandler.hasMessages(PROCESS_EVENTS));
    final boolean connectionIsIdle = getActivity().getDvmConnection().isIdle();

    Log.d("Application IDLE state: interactive?(", uiInteractive, "), hasn't user events?(", noUserEvents, "), hasn't waiting user events?(", noMessages, "), connection is idle?(", connectionIsIdle, ")");

    // Checks the processing loop is ended
    return uiInteractive
      && noUserEvents
      && noMessages
      && connectionIsIdle;
  }

  /**
   * Check if we should wait for function call return
   *
   * @return true if application must wait for the return of a function call
   */
  public boolean waitForFunctionCallReturn() {
    return mWaitForFunctionCallReturn;
  }

  /**
   * Indicate that the application must/must not wait for a function call return
   *
   * @param wait true/false
   */
  public void setWaitForFunctionCallReturn(boolean wait) {
    // While true, batches without a FunctionCallEvent are retried every 500 ms.
    mWaitForFunctionCallReturn = wait;
  }

  public void dispatchOnOrientationChanged() {
    final SparseArray<AbstractNode> mSparseNodes = mNodesManager.getNodes();
    for (int i = 0; i< mSparseNodes.size(); i++) {
      mSparseNodes.valueAt(i).onOrientationChanged();
    }
  }

  public void updateNodeStyleMappingRecursively() {
    // The mapping runs once per finished AUI parse, and handleMessage clears the flag after each
    // one.
    if (!mHasCalledStylesUpdate) {
      final SparseArray<AbstractNode> mSparseNodes = mNodesManager.getNodes();
      for (int i = 0; i< mSparseNodes.size(); i++) {
        final AbstractNode node = mSparseNodes.valueAt(i);
        node.updateStylesMapping();
        node.onUpdateStyles();
      }
      mHasCalledStylesUpdate = true;
    }
  }

  public UserInterfaceNode getUserInterfaceNode() {
    return mNodesManager.getUserInterfaceNode();
  }

  @Override
  public void onRuntimeStatusChanged(final AbstractNode.RuntimeStatus status) {
    getActivity().getDvmConnection().onRuntimeStatusChanged(status);
    mDrawableFactory.onRuntimeStatusChanged(status);
  }

  public NodesManager getNodesManager() {
    return mNodesManager;
  }

  public OrientationManager getOrientationManager() {
    return mOrientationManager;
  }

  public final void onSaveInstanceState(Bundle outState) {
    mNodesManager.onSaveInstanceState(outState);

    outState.putBoolean(QA_ENABLED, mQAEnabled);
  }

  public final void onRestoreInstanceState(Bundle savedInstanceState) {
    // QA mode is restored from the QA_ENABLED entry written by onSaveInstanceState.
    mQAEnabled = savedInstanceState.getBoolean(QA_ENABLED);
    mNodesManager.onRestoreInstanceState(savedInstanceState);
    // Expects the restored nodes to include a user interface node, whose status becomes the
    // application status.
    setApplicationRuntimeStatus(getUserInterfaceNode().getAuiRuntimeStatus());
  }

  @Override
  public final boolean handleMessage(final Message msg) {
    final Rendering.Type rendering = getActivity().getDvmConnection().getRendering().getType();
    Log.d("Handle message '", msg.what, "' with ", String.valueOf(msg.obj));

    // Chunk type codes and the constants 1000 to 1002 all arrive through msg.what, so they must
    // stay distinct.
    if (msg.what == DvmChunk.Type.AUI.getByte()) {

      // Replays the status saved by setApplicationRuntimeStatus to the controller before the new
      // chunk changes the tree.
      handleDvmImplicitActions();
      Parser.ParseResult parseResult = mNodesManager.parse((String) msg.obj);

      switch (parseResult) {
        case FINISHED: {
          switch (rendering) {
            case NATIVE:
              // Native rendering processes the DVM events and may dispatch the next queued QA
              // event.
              mNodesManager.handleDvmEvents();
              handleQAEvent();
              break;

            case UNIVERSAL:
              mNodesManager.onSetAttributes();
              // In Universal rendering the client's DVM event list is dropped once the attributes
              // are applied.
              mNodesManager.getDvmEvents().clear();

              // We must also send the chunk to the GMA VM in order to update properties which have been set
              if(mURApplication != null && mURApplication.getHandler() != null) {
                // A copy is sent because msg is recycled after this method returns.
                mURApplication.getHandler().sendMessage(Message.obtain(msg));
              }
              break;
          }

          // We don't know if styles with pixel values have been updated for the new screen dimensions.
          mHasCalledStylesUpdate = false;

          if (hasPendingUserEvents() || mCordovaManager.hasPendingData() || FCMUtils.hasPendingData(getActivity())) {
            // Little trick used to fill any waiting events
            notifyProcessEvents();
          }

          else if (mDetectedUserInteraction) {
            mDetectedUserInteraction = false;
            // mCurrentTimeMillis is set when the user events are sent to the VM
            long delta = System.currentTimeMillis() - mCurrentTimeMillis;
            Log.d("[CLIENT] VM/CLIENT order load time = (", delta, "ms, ", (delta / 1000.0f), "s)");
          }
          break;
        }

        case ERROR: {
          Log.e(mNodesManager.getParser().getError());
          break;
        }
      }
      // The parsed tree decides the application status, and through it whether the loading
      // indicator is shown or hidden.
      if (getUserInterfaceNode() != null) {
        setApplicationRuntimeStatus(getUserInterfaceNode().getAuiRuntimeStatus());
      }
      else {
        /*
         *   When there is no UI Node, the status is set to INTERACTIVE in order to disable the loading indicator
         */
        setApplicationRuntimeStatus(AbstractNode.RuntimeStatus.INTERACTIVE);
      }
    }
    // Process order from the VM (possibly ending the activity)
    else if (msg.what == DvmChunk.Type.CLOSE.getByte()) {
      UserInterfaceNode UINode = mNodesManager.getUserInterfaceNode();
      if (UINode != null) {
        Log.i("Remove node 0 by our own");
        mNodesManager.removeNode(UINode);
      }
      finishUI();
    }
    // Bootstrap: send the client meta (native) or notify the GMA VM (UR)
    else if (msg.what == PROCESS_BOOTSTRAP) {

      switch (rendering) {
        case NATIVE:
          // Native rendering starts the exchange by writing the client meta to the DVM.
          getActivity().getDvmConnection().writeClientMeta(null);
          break;

        case UNIVERSAL:
          if(mURApplication != null && mURApplication.getHandler() != null) {
            mURApplication.getHandler().sendEmptyMessage(CONNECTION_ORDERS_ENDED);
          }
          break;
      }
    }
    else if (msg.what == PROCESS_EVENTS) {
      final UserInterfaceNode uiNode = getUserInterfaceNode();
      switch (rendering) {
        case NATIVE: {

          if (uiNode != null) {

            // Events are held while the client waits for the UI, while the AUI tree reports
            // PROCESSING, or while the application status is PROCESSING.
            final boolean waitingForProcessingEnd = waitForUIBeforeSendingUserEvents();
            final boolean uiIsProcessing = uiNode.getAuiRuntimeStatus() == AbstractNode.RuntimeStatus.PROCESSING;

            final boolean applicationProcessing = mApplicationRuntimeStatus == AbstractNode.RuntimeStatus.PROCESSING;
            if (waitingForProcessingEnd || uiIsProcessing || applicationProcessing) {

              if (waitingForProcessingEnd) {
                Log.d("[CLIENT] Waiting for UI");
              }
              else if (uiIsProcessing) {
                // Can't send events because the UI is processing
                Log.d("[CLIENT] Runtime status is PROCESSING");
              }
              else if (applicationProcessing) {
                // Can't send events because the application is processing
                Log.d("[CLIENT] Application runtime status is PROCESSING");
              }

              final boolean hasUserEvents = hasUserEvents() || hasPendingUserEvents() || !mUserQAEvents.isEmpty();
              if (hasUserEvents) {
                Log.d("[CLIENT] Posting PROCESS_EVENTS");
                // A copy is posted because the handler recycles msg once handleMessage returns.
                // The 200 ms retry repeats only while some user, parked or QA event remains.
                mDvmInputHandler.sendMessageDelayed(Message.obtain(msg), 200);
              }
            }
            else {
              // Order of service: first user events including parked ones, then QA events. Only
              // when both are empty are the Cordova and push notification callbacks tried.
              final boolean hasEvents = hasUserEvents() || hasPendingUserEvents();
              if (hasEvents) {
                // While a Web Component holds the events, mUserEvents stays queued, and
                // unlockUserEventsFromWebComponent sends it.
                if (!isUserEventsLockedByWebComponent()) {
                  // The time is taken only at the first send of a round, so the logged load time
                  // runs from that send to a finished parse with nothing left pending. Example: a
                  // send at 10000 ms and a parse ending at 10350 ms log 350 ms.
                  if (!mDetectedUserInteraction) {
                    mCurrentTimeMillis = System.currentTimeMillis();
                    mDetectedUserInteraction = true;
                  }

                  // There is some events sent by the user
                  synchronized (mUserEvents) {
                    // The lock is held across the send because sendUserEventsToVM clears
                    // mUserEvents.
                    sendUserEventsToVM(mUserEvents);
                  }
                }
              }
              else if (!mUserQAEvents.isEmpty()) {
                synchronized (mUserQAEvents) {
                  sendUserEventsToVM(mUserQAEvents);
                }
              }
              else {
                if (mCordovaManager.hasPendingData()) {
                  // Each callback goes through the action of that name in the current action
                  // container. If that action is absent, nothing is sent for it.
                  final AbstractUserEvent actionEvent = searchForAction("cordovacallback");
                  if (actionEvent != null) {
                    final ArrayList<AbstractUserEvent> singleEventList = new ArrayList<>(Collections.singleton(actionEvent));
                    sendUserEventsToVM(singleEventList);
                  }
                }
                // Both checks run in the same pass, so a Cordova callback and a push notification
                // can each be written separately.
                if (FCMUtils.hasPendingData(getActivity())) {
                  final AbstractUserEvent actionEvent = searchForAction("notificationpushed");
                  if (actionEvent != null) {
                    final ArrayList<AbstractUserEvent> singleEventList = new ArrayList<>(Collections.singleton(actionEvent));
                    sendUserEventsToVM(singleEventList);
                  }
                }
              }
            }
          }
          break;
        }

        case UNIVERSAL: {

          // In Universal rendering this branch only forwards Cordova and push notification
          // requests to the GMA VM as PROCESS_BOOTSTRAP messages.
          if (uiNode != null && (uiNode.getAuiRuntimeStatus() != AbstractNode.RuntimeStatus.PROCESSING)) {

            // Let's check the cordova manager has something to give
            if (mCordovaManager.hasPendingData()) {
              // Only one PROCESS_BOOTSTRAP is queued on the GMA VM handler at a time. A push
              // notification request is not forwarded while a Cordova one is still queued.
              if(mURApplication != null && mURApplication.getHandler() != null && !mURApplication.getHandler().hasMessages(PROCESS_BOOTSTRAP)) {
                mURApplication.getHandler().sendMessage(Message.obtain(null, PROCESS_BOOTSTRAP, URNativeAction.CORDOVA_CALLBACK));
              }
            }

            // Let's check the FCM manager has something to give
            if (FCMUtils.hasPendingData(getActivity())) {
              if(mURApplication != null && mURApplication.getHandler() != null && !mURApplication.getHandler().hasMessages(PROCESS_BOOTSTRAP)) {
                mURApplication.getHandler().sendMessage(Message.obtain(null, PROCESS_BOOTSTRAP, URNativeAction.NOTIFICATION_PUSHED));
              }
            }
          }
          break;
        }
      }
    }
    else if (msg.what == CONNECTION_ORDERS_ENDED) {
      getActivity().getDvmConnection().onAfterConnectionOrders();
    }
    else {
      Log.w("Unhandled message type: '" + msg.what + "'");
    }


    // Every message counts as handled, including unknown codes.
    return true;
  }

  /**
   * Update native features according to the dvm implicit action from the latest timer event or the latest action.
   */
  private void handleDvmImplicitActions() {
    Log.v("private void handleDvmImplicitActions()");
    final UserInterfaceNode uiNode = getUserInterfaceNode();
    if (uiNode != null && null != uiNode.getController()) {
      // The saved status is used once and then cleared.
      if (mCurrentRuntimeStatus != null) {
        uiNode.getController().onRuntimeStatusChanged(mCurrentRuntimeStatus);
        mCurrentRuntimeStatus = null;
      }
      // if there are some events ready to send, waiting for UI changes to finish
      notifyProcessEvents();
    }
  }

  private void handleQAEvent() {
    Log.v("private void handleQAEvent()");

    // The next QA event is dispatched only when QA is on, a user interface node exists, no
    // FunctionCallNode is in the tree and no user event is queued. Otherwise nothing happens until
    // the next AUI chunk calls this again.
    if (mQAEnabled) {
      final UserInterfaceNode uiNode = getUserInterfaceNode();
      if (uiNode == null || !hasQaEvents()) {
        return;
      }

      if (!uiNode.getDescendants(FunctionCallNode.class).iterator().hasNext()) {
        if (mUserEvents.isEmpty()) {
          synchronized (mQASendEvents) {
            SendEvents.IEvent event = mQASendEvents.remove(0);
            // Null entries are skipped by recursing to the next one.
            if (event == null) {
              handleQAEvent();
              return;
            }

            int duration = 0;
            // Check if the event is a sleep, in that case compute the duration and take next
            if (event instanceof SendEvents.Sleep) {
              // A Sleep event adds its duration to the wait and is replaced by the event that
              // follows it.
              duration = ((SendEvents.Sleep) event).getDuration();
              event = mQASendEvents.isEmpty() ? null : mQASendEvents.remove(0);
            }

            if (event != null) {
              final int finalDelay = duration;
              final SendEvents.IEvent finalEvent = event;
              // The wait runs on its own thread. The event is then dispatched through the input
              // handler, which also schedules the following QA event, so QA events run one after
              // another. Example: mQADelay 500 plus a Sleep of 1500 gives a 2000 ms wait.
              new Thread(new Runnable() {
                @Override
                public void run() {
                  try {
                    Thread.sleep(mQADelay + finalDelay);
                  }
                  catch (InterruptedException e) {
                    Log.e(e);
                  }
                  getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                      Handler inputHandler = getDvmInputHandler();
                      if (inputHandler != null) {
                        inputHandler.post(new Runnable() {
                          @Override
                          public void run() {
                            processOneQAEvent(finalEvent);
                            handleQAEvent();
                          }
                        });
                      }
                    }
                  });
                }
              }).start();
            }
            else {
              handleQAEvent();
            }
          }
        }
      }
    }
  }

  public void setURApplication(URApplication urApplication) {
    mURApplication = urApplication;
  }

  public Handler getHandler() {
    return mHandler;
  }

  public void addMediaPlayer(MediaPlayer mediaPlayer) {
    Log.v("public void addMediaPlayer(mediaPlayer='", mediaPlayer, "')");
    this.mMediaPlayers.add(mediaPlayer);
  }

  /**
   * When application exits, stop and release all running MediaPlayer objects
   */
  public void stopMediaPlayers() {
    Log.v("public void stopMediaPlayers()");
    for (MediaPlayer mediaPlayer : mMediaPlayers) {
      if (mediaPlayer != null) {
        try {
          // Players still playing are stopped, and every player is released. isPlaying and stop throw
          // IllegalStateException in an invalid state, and the loop moves on to the next player.
          if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
          }
          mediaPlayer.release();
        }
        catch (IllegalStateException e) {
          // Ignored: the player is in an invalid state
        }
      }
    }
    mMediaPlayers.clear();
  }

  /**
   * Raise an exception indicating that the operation is unsupported
   *
   * @param msg The message to display
   */
  public void throwUnsupportedOperationException(String msg) {
    Log.v("public void throwUnsupportedOperationException(error='", msg, "')");
    // Universal rendering ignores the call. Native rendering throws, unless QA is on, in which
    // case the message is recorded as a QA error.
    if (getActivity().getDvmConnection().getRendering().getType() != Rendering.Type.UNIVERSAL) {
      if (!isQAEnabled()) {
        throw new UnsupportedOperationException(msg);
      }
      addQAError("Unsupported feature: '" + msg);
    }
  }

  /**
   * Releases all the resources allocated by the application to clients. Removes messages from the message queue.
   */
  public void recycle() {
    Log.v("public void recycle()");
    if (mDvmInputHandler != null) {
      // Pending messages are removed first so no queued AUI chunk or PROCESS_EVENTS runs against
      // the state cleared below.
      mDvmInputHandler.removeCallbacksAndMessages(null);
    }

    HTTPResourcesCacheManager httpResourcesCacheManager = getHTTPResourcesCacheManager();
    if (httpResourcesCacheManager != null) {
      httpResourcesCacheManager.close();
    }

    mUserEvents.clear();
    mPendingUserEvents.clear();
    mMediaPlayers.clear();
    mQAErrors.clear();
    mQASendEvents.clear();

    mDrawableFactory.stop();
    mActionBarManager.cleanup();
    mCordovaManager.cleanup();
    mNodesManager.cleanup();
    mOrientationManager.cleanup();
  }

  public void setApplicationRuntimeStatus(final AbstractNode.RuntimeStatus status) {
    // A null status is ignored and leaves the previous status and indicator unchanged.
    if(status == null)
      return;

    mApplicationRuntimeStatus = status;
    boolean processing = status == AbstractNode.RuntimeStatus.PROCESSING;
    // PROCESSING schedules the indicator after a delay, and any other status cancels and hides it.
    addOrRemoveLoadingIndicator(processing);
    final UserInterfaceNode uiNode = getUserInterfaceNode();

    // Do not crash if eg. INTERACTIVE status is received at closing time
    if (uiNode != null && uiNode.getController() != null) {

      // Retrieve current indicator according to current form before statusChanged
      mCurrentRuntimeStatus = uiNode.getAuiRuntimeStatus();
      // The tree status saved just above is replayed to the controller by handleDvmImplicitActions
      // when the next AUI chunk arrives.
      uiNode.getController().onRuntimeStatusChanged(mApplicationRuntimeStatus);
    }
  }

  public AbstractNode.RuntimeStatus getApplicationRuntimeStatus () {
    return mApplicationRuntimeStatus;
  }

  /**
   * Finish current UI
   */
  public void finishUI() {
    final AbstractClientActivity activity = getActivity();
    // The error stored by raiseError is shown once, in a popup started before this activity
    // finishes.
    if (mErrorRaised) {
      // Display the pending error message before finishing
      final Intent intent = new Intent(activity, MessagePopupActivity.class);
      intent.putExtra("TITLE", activity.getString(R.string.error));
      intent.putExtra("MESSAGE", mErrorMessage);
      activity.startActivity(intent);
      mErrorRaised = false;
      mErrorMessage = null;
    }

    activity.finish();
  }

  /**
   * Called after a VME to display its message before finishing the application
   *
   * @param message The message to display
   */
  public void raiseError(String message) {
    // The message is kept for finishUI, and this call itself only finishes the activity.
    mErrorRaised = true;
    mErrorMessage = message;
    mActivity.finish();
  }

  /**
   * Compute the grid units from the given context
   *
   * @param context The context to use
   */
  private static void setupCharacterSizes(Context context) {
    Log.v("protected void setupCharacterSizes(context='", context, "')");
    // 10 sp converted to pixels and truncated. At a scaled density of 2.0 this gives 20 px.
    BASE_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, (context.getResources().getDisplayMetrics()));
    BASE_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, (context.getResources().getDisplayMetrics()));

    FLabel mLabelTemp = new FLabel(context);
    // Rounded up, so a text size of 14.5 px gives 15.
    TEXT_LINE_HEIGHT = (int) Math.ceil(mLabelTemp.getTextSize());

    FEditText textTemp = new FEditText(context);
    TEXT_PADDING_LEFT = textTemp.getPaddingLeft();
    TEXT_PADDING_RIGHT = textTemp.getPaddingRight();
    // Top and bottom padding reuse the left padding of an FEditText.
    TEXT_PADDING_TOP = TEXT_PADDING_LEFT;
    TEXT_PADDING_BOTTOM = TEXT_PADDING_LEFT;
    // 48 sp, for example 96 px at a scaled density of 2.0.
    BUTTON_LINE_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 48, (context.getResources().getDisplayMetrics()));

    Log.d("[CLIENT] Grid units setup: line height=", TEXT_LINE_HEIGHT, " , BASE_WIDTH=",BASE_WIDTH, " BASE_HEIGHT=", BASE_HEIGHT);
  }

  /**
   * Set the dimensions of the components using the resources
   *
   * @param context The activity context
   */
  private static void setupComponentsDimensions(Context context) {
    MENU_ICON_SIZE = context.getResources().getDimensionPixelSize(R.dimen.menu_icon_size);
  }

  /**
   * Highlight the component with the given id.
   */
  public void highlight(int metaType) {
    Log.v("public void highlight(idRef='", metaType, "')");
    final Rendering rendering = getActivity().getDvmConnection().getRendering();
    Rendering.Type renderingType = rendering.getType();
    switch (renderingType) {
      case NATIVE: {
        new DebugHighlightController(this, metaType);
        return;
      }

      // Universal rendering requires setURApplication to have been called.
      case UNIVERSAL: {
        // Forward to GMA VM
        mURApplication.highlight(metaType);
        return;
      }
    }
  }

  public void setQAEnabled(boolean toggle) {
    Log.v("public void setQAEnabled(enable='", toggle, "')");
    mQAEnabled = toggle;
  }

  public boolean isQAEnabled() {
    return mQAEnabled;
  }

  private void processOneQAEvent(final SendEvents.IEvent event) {
    Log.v("public void processOneQAEvent(event='", event, "')");
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The event is dropped if the user interface node is gone by the time it runs.
        if (getUserInterfaceNode() != null) {
          event.dispatch();
        }
      }
    });
  }

  public void addQASendEvent(SendEvents.IEvent sendEvent) {
    Log.v("public void addQASendEvent(event='", sendEvent, "')");
    synchronized (mQASendEvents) {
      mQASendEvents.add(sendEvent);
    }
  }

  public void setQADelay(int delay) {
    Log.v("public void setQADelay(delay='", delay, "')");
    mQADelay = delay;
  }

  public ArrayList<String> getQAErrors() {
    return mQAErrors;
  }

  public void addQAError(String error) {
    Log.v("public void addQAError(error='", error, "')");
    mQAErrors.add(error);
  }

  public void sendUserQAEvent(AbstractUserEvent userEvent) {
    final UserInterfaceNode uiNode = getUserInterfaceNode();
    // if there is no UI so just return
    if (uiNode == null) {
      return;
    }

    // QA events are not deduplicated, and PROCESS_EVENTS sends them only once no ordinary user
    // event is queued.
    synchronized (mUserQAEvents) {
      mUserQAEvents.add(userEvent);
    }

    notifyProcessEvents();
  }

  /**
   * Add or remove Indicator according to param
   */
  public void addOrRemoveLoadingIndicator(final boolean addRemove) {
    // Runs on the UI thread. Nothing happens until createLoadingIndicator has been called.
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mLoadingIndicator != null) {
          // A single runnable is kept so removeCallbacks cancels the same instance that was
          // posted.
          if (mRunnable == null) {
            mRunnable = new Runnable() {
              @Override
              public void run() {
                mLoadingIndicator.addOrRemoveLoadingIndicator(true);
                mLoadingIndicator.getLoadingIndicatorView().increaseCountLoadingIndicator();
              }
            };
          }
          if (addRemove) {
            if (mAddLoadingIndicator) {
              // The indicator appears only if processing lasts longer than 400 ms. A status change
              // before then cancels it.
              getHandler().postDelayed(mRunnable, PROGRESSBAR_INDETERMINATE_DELAY);
            }
          }
          else {
            getHandler().removeCallbacks(mRunnable);
            mLoadingIndicator.addOrRemoveLoadingIndicator(false);
          }
        }
      }
    });
  }

  public void createLoadingIndicator() {
    if (mLoadingIndicator == null) {
      mLoadingIndicator = new LoadingIndicator(mActivity);
    }
  }

  public int getRootWidth() {
    // The width reads zero until the layout has been measured.
    return getActivity().findViewById(R.id.drawer_layout).getWidth();
  }

  public int getRootHeight() {
    return getActivity().findViewById(R.id.drawer_layout).getHeight();
  }

  /**
   * Fire an accelerator
   *
   * @param action the accelerator to fire.
   */
  public void fireAcceleratorActionEvent(final String action) {
    final AbstractUserEvent actionEvent = searchForAction(action);
    // a null value could happen if the action does not exist for example
    if (actionEvent != null) {
      // The cast expects the action found to be an ActionNode, and a new low-priority event is
      // fired for it.
      final ActionNode aNode = (ActionNode) actionEvent.getNode();
      if (aNode != null) {
        new ActionEvent(aNode).lowPriority().fire();
      }
    }
  }

  /**
   * Tell whether the last events sent are a user activity
   *
   * @return {@code true} if no event on an idle action was sent with the last events, {@code false} if not
   */
  public boolean getIsUserActivity() {
    return mIsUserActivity;
  }

  /**
   * Set whether the last events sent are a user activity
   *
   * @param isUserActivity indicates that the last events sent are a user activity
   */
  private void setIsUserActivity(boolean isUserActivity) {
    mIsUserActivity = isUserActivity;
  }
}
