package com.torberex.gma.client.model;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.CordovaManager;
import com.torberex.gma.client.fcm.FCMUtils;

/**
 * An action the client fires by itself, not the user (idle and timer actions). Actions named in
 * IDENTIFIERS count as such too: they neither switch the current window nor count as user
 * activity.
 */
public interface IBackgroundActionNode extends IActionNode {

    /** The names of the actions the client fires by itself. */
    String[] IDENTIFIERS = {
        AbstractClientActivity.BACKGROUND_ACTION_NAME,
        AbstractClientActivity.FOREGROUND_ACTION_NAME,
        FCMUtils.NOTIFICATION_ACTION_NAME,
        CordovaManager.CORDOVA_CALLBACK_ACTION_NAME
    };
}
