/*
 * Defines a one-method Binder interface that lets the holder of a callback ask it for a long
 * connection id. Stub decodes the getConnectionId transaction, calls the local implementation and
 * writes the no-exception marker followed by the result. Proxy sends the request through the
 * remote binder and reads the reply back in that same order. asInterface returns the local object
 * when it is in this process and a Proxy otherwise. A process-wide fallback, set once through
 * setDefaultImpl, answers when a transaction is not handled.
 */
package com.torberex.gma.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFglRunServiceCallback extends IInterface {

  long getConnectionId() throws RemoteException;

  /**
   * Default implementation for IFglRunServiceCallback.
   */
  class Default implements IFglRunServiceCallback {
    @Override
    public long getConnectionId() throws RemoteException {
      // Reports 0 as the connection id.
      return 0L;
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  /**
   * Local-side IPC implementation stub class.
   */
  abstract class Stub extends Binder implements IFglRunServiceCallback {
    /**
     * The interface token must match on both ends; Proxy writes it and onTransact enforces it.
     */
    private static final String DESCRIPTOR = "com.torberex.gma.core.IFglRunServiceCallback";
    static final int TRANSACTION_getConnectionId = (IBinder.FIRST_CALL_TRANSACTION + 0);

    /**
     * Construct the stub and attach it to the interface.
     */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.torberex.gma.core.IFglRunServiceCallback interface,
     * generating a proxy if needed.
     */
    public static IFglRunServiceCallback asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A binder from this process yields the Stub itself, so calls run directly without
      // marshalling.
      if (((iin != null) && (iin instanceof IFglRunServiceCallback))) {
        return ((IFglRunServiceCallback) iin);
      }
      return new Stub.Proxy(obj);
    }

    public static boolean setDefaultImpl(IFglRunServiceCallback impl) {
      // Only one user of this interface can use this function
      // at a time. This is a heuristic to detect if two different
      // users in the same process use this function.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      // Passing null stores nothing and returns false.
      if ((impl != null)) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IFglRunServiceCallback getDefaultImpl() {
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
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getConnectionId: {
          data.enforceInterface(descriptor);
          long _result;
          // The no-exception marker must come before the long, because Proxy calls readException
          // and then readLong; changing the order on either side would misread the reply.
          _result = this.getConnectionId();
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements IFglRunServiceCallback {
      /**
       * One fallback per process, shared by all Proxy instances of this interface.
       */
      public static IFglRunServiceCallback sDefaultImpl;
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
      public long getConnectionId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConnectionId, _data, _reply, 0);
          // When the remote side did not handle the call, the value comes from the default
          // implementation instead of from the reply parcel.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConnectionId();
          }
          _reply.readException();
          _result = _reply.readLong();
        } finally {
          // The long has already been copied into a local variable, so recycling the reply here
          // does not affect the returned value.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }
}
