package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.AbstractLineController;

/**
 * 
 * IMultipleValuesContainerController define an interface listener for controllers which can have multiple
 * {@link AbstractLineController} attached.
 *
 */
public interface IMultipleValuesContainerController {

    /**
     * Listener on the controller when a new LineController is added.
     * @param position the position in the Container of the LineController being added.
     * @param lineController the LineController being added.
     */
    public void onLineControllerAdded(int position, AbstractLineController lineController);

    /**
     * Listener on the controller when a LineController is removed.
     * @param lineController the LineController being removed.
     */
    public void onLineControllerRemoved(AbstractLineController lineController);
}
