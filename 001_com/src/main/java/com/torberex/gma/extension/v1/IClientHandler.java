package com.torberex.gma.extension.v1;

/**
 * What a front call can ask of the client besides answering: post a dialog action to the program
 * and follow the client's state.
 */
public interface IClientHandler {

    /** Fires the action of the current dialog of that name, when the program can take it. */
    void postDialogAction(String actionName);

    /** Whether a posted action of that name waits to be fired. */
    boolean isDialogActionPending(String actionName);

    /** Withdraws a posted action; false when none was pending. */
    boolean cancelDialogAction(String actionName);

    void setOnApplicationStateChangedListener(OnApplicationStateChangedListener listener);
}
