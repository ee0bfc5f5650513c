/*
 * Defines the reverse channel through which the service pushes events to a client: state changes
 * with a profile name, and traffic rates and totals as four longs. Stub is what the client
 * extends. asInterface gives the local object in the same process, or otherwise wraps the binder
 * in Proxy. Proxy writes the token and the arguments and sends code 1 or 2 one-way, and onTransact
 * reads them back in that order and calls the method.
 */
package com.green.booster.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IShadowsocksServiceCallback extends IInterface {
    /**
     * profileName travels through writeString and readString, which carry null as well, so a
     * receiver may get null.
     */
    void stateChanged(int state, String profileName) throws RemoteException;

    /**
     * The values are sent in the order tx rate, rx rate, tx total, rx total, and onTransact reads
     * them in that same order.
     */
    void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException;

    public static abstract class Stub extends Binder implements IShadowsocksServiceCallback {
        public Stub() {
            // The descriptor must match the token Proxy writes, or enforceInterface rejects the
            // call.
            attachInterface(this, "com.green.booster.aidl.IShadowsocksServiceCallback");
        }

        public static IShadowsocksServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.green.booster.aidl.IShadowsocksServiceCallback");
            if (iin == null || !(iin instanceof IShadowsocksServiceCallback)) {
                return new Proxy(obj);
            }
            return (IShadowsocksServiceCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * No reply is written for codes 1 and 2 because both arrive one-way.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.green.booster.aidl.IShadowsocksServiceCallback");
                    stateChanged(data.readInt(), data.readString());
                    return true;
                case 2:
                    data.enforceInterface("com.green.booster.aidl.IShadowsocksServiceCallback");
                    // Java evaluates arguments left to right, so the four readLong calls map to
                    // txRate, rxRate, txTotal and rxTotal in the order they were written.
                    trafficUpdated(data.readLong(), data.readLong(), data.readLong(), data.readLong());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.green.booster.aidl.IShadowsocksServiceCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IShadowsocksServiceCallback {
            /**
             * The binder of the client that registered; every event is sent to it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Fire-and-forget (FLAG_ONEWAY): a dead or failing client cannot stall the caller
             * beyond the transact itself.
             */
            public void stateChanged(int state, String profileName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.green.booster.aidl.IShadowsocksServiceCallback");
                    _data.writeInt(state);
                    _data.writeString(profileName);
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way like stateChanged, and the four longs must stay in the order onTransact
             * reads them.
             */
            public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.green.booster.aidl.IShadowsocksServiceCallback");
                    _data.writeLong(txRate);
                    _data.writeLong(rxRate);
                    _data.writeLong(txTotal);
                    _data.writeLong(rxTotal);
                    this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
