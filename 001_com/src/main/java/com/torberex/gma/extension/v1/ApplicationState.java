package com.torberex.gma.extension.v1;

/**
 * The states of the client's activity that a front call can follow.
 */
public enum ApplicationState {
    START, RESUME, PAUSE, STOP, DESTROY
}
