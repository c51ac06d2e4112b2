package com.torberex.gma.client.controllers;

import com.torberex.gma.client.widgets.FEditText;

/**
 * 
 * ICompletableController define the interface for controllers that can handle completion.
 *
 */
public interface ICompletableController {
    /**
     * Gets the completer controller attached to this controller.
     * @return the completer controller attached to this controller.
     */
    public CompleterController getCompleterController();

    /**
     * Gets the {@link FEditText} associated with this controller.
     * @return The {@link FEditText} associated with this controller.
     */
    public FEditText getEdit();

    /**
     * Checks whether the text edited in the {@link FEditText} associated with this controller has been modified since
     * the last call of {@link #sendValueAndCursorsIfModified()}.
     * @return true if the text edited in the {@link FEditText} associated with this controller has been modified since
     *         the last call of {@link #sendValueAndCursorsIfModified()}.
     */
    public boolean hasWidgetValueChanged();
    
    /**
     * Sends current text inserted and cursor position, if value or cursors are modified since last call.
     *
     */
    public void sendValueAndCursorsIfModified();
}
