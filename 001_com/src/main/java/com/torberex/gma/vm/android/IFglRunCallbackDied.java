package com.torberex.gma.vm.android;

import android.os.IInterface;

/**
 * Hears that the process behind a registered callback died.
 */
public interface IFglRunCallbackDied<E extends IInterface> {

    void remoteCallbackDied(E callback, Object cookie);
}
