/*
 * Fires an idle action after a timeout, using a BackgroundTimer service and local broadcasts keyed
 * by the node's idRef. The constructor starts the service with the idRef and timeout and listens
 * for that idRef's send-event broadcast. When it arrives, executeAction fires the action and
 * schedules the timer again, so the timer repeats. Scheduling, cancelling and removal are all
 * broadcasts that carry the idRef.
 */
package com.torberex.gma.client.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionContainerNode;
import com.torberex.gma.client.model.IdleActionNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.BackgroundTimer;

public abstract class AbstractIdleActionController extends AbstractController {

  private final IdleActionNode mIdleActionNode;

  public AbstractIdleActionController(IdleActionNode idleActionNode) {
    super(idleActionNode);

    Log.v("public AbstractIdleActionController(idleActionNode='", idleActionNode, "')");

    mIdleActionNode = idleActionNode;

    // Field initializers run before the constructor body, so mActionEventReceiver is already set
    // when it is registered here.
    Intent backgroundService = new Intent(getApplication().getActivity(), BackgroundTimer.class);
    backgroundService.putExtra("idRef", mIdleActionNode.getIdRef());
    backgroundService.putExtra("timeout", mIdleActionNode.getAuiTimeout());
    getApplication().getActivity().startService(backgroundService);
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mActionEventReceiver, new IntentFilter("BACKGROUND_TIMER_SEND_EVENT_" + idleActionNode.getIdRef()));
  }

  @Override
  public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
    Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

    // Only a change to TIMEOUT reschedules; every other attribute is ignored.
    switch (attributeType) {
      case TIMEOUT:
        scheduleTimerTask();
        break;
    }
  }

  public void scheduleTimerTask() {
    Log.v("public void scheduleTimerTask()");

    // Scheduling needs an active ancestor action container and a positive timeout, so a timeout of
    // 0 or less never schedules. The getAncestor result is dereferenced, so that ancestor must
    // exist.
    if (mIdleActionNode.getAncestor(IActionContainerNode.class).isActive() && mIdleActionNode.getAuiTimeout() * 1000 > 0) {
      Intent scheduleIntent = new Intent("BACKGROUND_TIMER_SERVICE_SCHEDULE");
      scheduleIntent.putExtra("idRef", mIdleActionNode.getIdRef());
      scheduleIntent.putExtra("timeout", mIdleActionNode.getAuiTimeout());
      LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(scheduleIntent);
    }
  }

  public void cancelTimer() {
    Log.v("public void cancelTimer()");

    Intent scheduleIntent = new Intent("BACKGROUND_TIMER_SERVICE_CANCEL");
    scheduleIntent.putExtra("idRef", mIdleActionNode.getIdRef());
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(scheduleIntent);
  }

  @Override
  public void onRemoved() {
    Log.v("public void onRemoved()");

    // Pending runs are cancelled and the receiver is unregistered before the service is told to
    // drop this idRef, so no event reaches a removed controller.
    cancelTimer();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mActionEventReceiver);
    Intent removeIntent = new Intent("BACKGROUND_TIMER_SERVICE_REMOVE");
    removeIntent.putExtra("idRef", mIdleActionNode.getIdRef());
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(removeIntent);
  }

  private BroadcastReceiver mActionEventReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.v("public void onReceive(context='", context, "', intent='", intent, "')");

      executeAction();
    }
  };

  public void executeAction() {
    Log.v("public void executeAction()");

    // While a web component locks user events, the event is skipped, but the timer is still
    // rescheduled below.
    if (!getApplication().isUserEventsLockedByWebComponent()) {
      new ActionEvent(mIdleActionNode).noSibling().lowPriority().fire();
    }

    // In GMA, the timer should "loop"

    scheduleTimerTask();
  }
}
