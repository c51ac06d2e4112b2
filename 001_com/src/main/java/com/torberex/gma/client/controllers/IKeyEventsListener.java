package com.torberex.gma.client.controllers;

import android.view.KeyEvent;

/**
 * Observes the key events the activity dispatches, before its views get them.
 */
public interface IKeyEventsListener {

    void onDispatchKeyEvent(KeyEvent ev);
}
