package com.torberex.gma.client.model;

import com.torberex.gma.client.controllers.ICompletableController;

import java.util.ArrayList;

/**
 * Interface indicating the node has a controller that implements the
 * {@link com.torberex.gma.client.controllers.ICompletableController} interface.
 *
 */
public interface ICompletableNode {

    /**
     * Text shown by the node, read alongside the controller that completes it.
     */
    String getAuiText();

    ArrayList<AbstractNode> getChildren();
    
    /**
     * Typed as ICompletableController so callers can use it without a cast.
     */
    ICompletableController getController();

}
