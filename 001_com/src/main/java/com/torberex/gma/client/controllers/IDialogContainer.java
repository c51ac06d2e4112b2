/*
 * Exposes the AlertDialog held by an implementing controller.
 */
package com.torberex.gma.client.controllers;

import com.torberex.gma.client.widgets.AlertDialog;

public interface IDialogContainer {

    public AlertDialog getDialog();
}
