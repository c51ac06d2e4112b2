package com.torberex.gma.client;

import com.torberex.gma.client.model.AbstractNode;

/**
 * Hears the runtime's status (UserInterface "runtimeStatus") change.
 */
public interface IRuntimeStatusListener {

    void onRuntimeStatusChanged(AbstractNode.RuntimeStatus status);
}
