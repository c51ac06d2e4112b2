package com.torberex.gma.client.controllers;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torberex.gma.client.model.IdleActionNode;
import com.torberex.gma.core.android.Log;

/**
 * Idle action controller which resets its timer on user touch and key events.
 */
public class IdleActionController extends AbstractIdleActionController implements ITouchEventsListener, IKeyEventsListener {

    /**
     * Constructor. Registers this controller for touch and key events.
     * @param idleActionNode the IdleActionNode associated with the controller
     */
    public IdleActionController(IdleActionNode idleActionNode) {
        super(idleActionNode);
        Log.v("public IdleActionController(idleActionNode='", idleActionNode, "')");
        // These listeners are registered here and unregistered in onRemoved. The two must stay
        // paired, or the activity keeps calling a removed controller.
        getActivity().registerTouchEventsListener(this);
        getActivity().registerKeyEventsListener(this);
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent ev) {
        Log.v("public void onDispatchTouchEvent(ev='", ev, "')");
        // Only lifting a finger restarts the timer. Down and move events leave it running, so a
        // long press does not restart it until release.
        switch (ev.getAction()) {

            // User has stopped touching the screen, the timer must be reset
            case MotionEvent.ACTION_UP:
                scheduleTimerTask();

            default:
        }
    }

    @Override
    public void onDispatchKeyEvent(KeyEvent ev) {
        Log.v("public void onDispatchKeyEvent(ev='", ev, "')");
        // Client has made an input, it must reset its timer
        scheduleTimerTask();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        Log.v("public void onRemoved()");
        getActivity().unregisterTouchEventsListener(this);
        getActivity().unregisterKeyEventsListener(this);
    }
}
