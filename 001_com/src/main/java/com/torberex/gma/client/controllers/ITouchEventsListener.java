package com.torberex.gma.client.controllers;

import android.view.MotionEvent;

/**
 * Observes the touch events the activity dispatches, before its views get them.
 */
public interface ITouchEventsListener {

    void onDispatchTouchEvent(MotionEvent ev);
}
