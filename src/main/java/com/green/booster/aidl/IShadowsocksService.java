/*
 * Defines the binder contract between a client and a VPN service, through which the client reads
 * the service's state, registers or unregisters a callback, and asks the service to switch to a
 * profile by id. Stub is the service-side base. Its asInterface returns the local object when the
 * binder lives in the same process, and otherwise wraps the binder in Proxy. Proxy writes the
 * interface token and the arguments into a Parcel and calls transact with codes 1 to 5, and
 * onTransact on the receiving side checks the token, reads the arguments in the same order and
 * calls the matching method. getState and useSync wait for a reply, while registerCallback,
 * unregisterCallback and use are one-way.
 */
package com.green.booster.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IShadowsocksService extends IInterface {
    /**
     * The state travels as a bare int in the reply parcel, so both sides must agree on what each
     * value means.
     */
    int getState() throws RemoteException;

    void registerCallback(IShadowsocksServiceCallback cb) throws RemoteException;

    void unregisterCallback(IShadowsocksServiceCallback cb) throws RemoteException;

    /**
     * One-way, so it returns before the service has switched profiles; use useSync to wait for the
     * switch.
     */
    void use(int profileId) throws RemoteException;

    void useSync(int profileId) throws RemoteException;

    public static abstract class Stub extends Binder implements IShadowsocksService {
        public Stub() {
            // Registers this object under the descriptor string so that queryLocalInterface in
            // asInterface finds it for same-process callers; every writeInterfaceToken and
            // enforceInterface must use exactly this string.
            attachInterface(this, "com.green.booster.aidl.IShadowsocksService");
        }

        public static IShadowsocksService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.green.booster.aidl.IShadowsocksService");
            // A binder whose local interface is some other type is also wrapped in a Proxy rather
            // than cast.
            if (iin == null || !(iin instanceof IShadowsocksService)) {
                return new Proxy(obj);
            }
            return (IShadowsocksService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes must match those Proxy sends: 1 getState, 2 registerCallback, 3
         * unregisterCallback, 4 use, 5 useSync. Returning true marks the code as handled, and
         * unknown codes fall through to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.green.booster.aidl.IShadowsocksService");
                    int _result = getState();
                    // writeNoException must come before the result because Proxy.getState calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 2:
                    data.enforceInterface("com.green.booster.aidl.IShadowsocksService");
                    // A null binder in the parcel becomes a null callback through asInterface.
                    registerCallback(com.green.booster.aidl.IShadowsocksServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    // No reply is written because this call arrives one-way.
                    return true;
                case 3:
                    data.enforceInterface("com.green.booster.aidl.IShadowsocksService");
                    unregisterCallback(com.green.booster.aidl.IShadowsocksServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 4:
                    data.enforceInterface("com.green.booster.aidl.IShadowsocksService");
                    use(data.readInt());
                    return true;
                case 5:
                    data.enforceInterface("com.green.booster.aidl.IShadowsocksService");
                    useSync(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query so a caller can check which interface
                // the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.green.booster.aidl.IShadowsocksService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IShadowsocksService {
            /**
             * Every transaction goes to this binder, and asBinder returns it so the proxy can be
             * passed on as the same remote object.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int getState() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.green.booster.aidl.IShadowsocksService");
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply, so this call must
                    // come before readInt.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way call (FLAG_ONEWAY): returns without waiting, no reply parcel, and
             * service-side exceptions never reach the caller.
             */
            public void registerCallback(IShadowsocksServiceCallback cb) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.green.booster.aidl.IShadowsocksService");
                    // A null callback is sent as a null binder.
                    if (cb != null) {
                        iBinder = cb.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    // The reply is null because a one-way call gets no reply parcel.
                    this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void unregisterCallback(IShadowsocksServiceCallback cb) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.green.booster.aidl.IShadowsocksService");
                    if (cb != null) {
                        iBinder = cb.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Fire-and-forget: it returns once the parcel is sent, and a failure inside the
             * service is not reported back.
             */
            public void use(int profileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.green.booster.aidl.IShadowsocksService");
                    _data.writeInt(profileId);
                    this.mRemote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way call (no flags), unlike use, so the caller blocks until the profile switch
             * finishes.
             */
            public void useSync(int profileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.green.booster.aidl.IShadowsocksService");
                    _data.writeInt(profileId);
                    this.mRemote.transact(5, _data, _reply, 0);
                    // Only checks for a remote exception, since this call returns no value.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
