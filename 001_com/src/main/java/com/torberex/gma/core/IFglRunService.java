/*
 * Defines a Binder interface through which a client hands a callback object to a service and later
 * withdraws it. Stub receives incoming transactions and dispatches them by code to
 * registerCallback or unregisterCallback, turning the transmitted binder back into a callback with
 * IFglRunServiceCallback.Stub.asInterface. Proxy does the reverse: it packs the interface token
 * and the callback's binder into a Parcel and sends it through the remote binder. asInterface
 * returns the local object when it lives in this process and wraps a remote one in Proxy
 * otherwise. A process-wide fallback, set once through setDefaultImpl, is used by Proxy when
 * transact returns false.
 */
package com.torberex.gma.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFglRunService extends IInterface {

  void registerCallback(IFglRunServiceCallback callback)
      throws RemoteException;

  void unregisterCallback(IFglRunServiceCallback callback)
      throws RemoteException;

  /**
   * Default implementation for IFglRunService.
   */
  class Default implements IFglRunService {
    @Override
    public void registerCallback(IFglRunServiceCallback callback)
        throws RemoteException {
    }

    @Override
    public void unregisterCallback(IFglRunServiceCallback callback)
        throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  /**
   * Local-side IPC implementation stub class.
   */
  abstract class Stub extends Binder implements IFglRunService {
    /**
     * Proxy writes this token first, and enforceInterface in onTransact checks it, so both ends
     * must use the same string or the call is rejected.
     */
    private static final String DESCRIPTOR = "com.torberex.gma.core.IFglRunService";
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, so caller and callee must number the methods
     * identically; for example, unregisterCallback is FIRST_CALL_TRANSACTION + 1.
     */
    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

    /**
     * Construct the stub and attach it to the interface.
     */
    public Stub() {
      // Registering this object under DESCRIPTOR is what makes queryLocalInterface in asInterface
      // return it directly, with no Proxy, inside the same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.torberex.gma.core.IFglRunService interface,
     * generating a proxy if needed.
     */
    public static IFglRunService asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IFglRunService))) {
        return ((IFglRunService) iin);
      }
      return new Stub.Proxy(obj);
    }

    public static boolean setDefaultImpl(IFglRunService impl) {
      // Only one user of this interface can use this function
      // at a time. This is a heuristic to detect if two different
      // users in the same process use this function.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      // A null impl leaves the slot empty and returns false, so a later call may still set one.
      if ((impl != null)) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IFglRunService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(
        int code,
        Parcel data,
        Parcel reply,
        int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      // A descriptor query is answered without a token check; the two method codes verify the
      // token before reading their argument.
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_registerCallback: {
          data.enforceInterface(descriptor);
          IFglRunServiceCallback _arg0;
          // A null binder in the parcel gives a null callback, which is handed to the
          // implementation unchanged.
          _arg0 = IFglRunServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0);
          // Marks the reply as successful, so that readException on the calling side returns
          // normally.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback: {
          data.enforceInterface(descriptor);
          IFglRunServiceCallback _arg0;
          _arg0 = IFglRunServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        default: {
          // Codes not listed here go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements IFglRunService {
      /**
       * Shared by every Proxy of this interface in the process; it is written only through
       * setDefaultImpl.
       */
      public static IFglRunService sDefaultImpl;
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void registerCallback(IFglRunServiceCallback callback)
          throws RemoteException {
        // Both parcels come from a pool and are returned in the finally block, even when transact
        // or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          // transact returns false when the remote side did not handle the code; in that case the
          // call goes to the default implementation, if one is set, and the reply is not read.
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerCallback(callback);
            return;
          }
          // Rethrows on this side any exception that the remote side recorded in the reply.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void unregisterCallback(IFglRunServiceCallback callback)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterCallback(callback);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
