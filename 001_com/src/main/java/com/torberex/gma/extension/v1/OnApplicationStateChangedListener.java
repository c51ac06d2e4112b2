package com.torberex.gma.extension.v1;

/**
 * Hears the client's activity change state.
 */
public interface OnApplicationStateChangedListener {

    void stateChanged(ApplicationState state);
}
