/*
 * Defines a binder interface for a network policy service along with its client-side plumbing.
 * asInterface turns an IBinder into either the same-process implementation or a Proxy. Each Proxy
 * method writes the interface token and arguments into a Parcel and sends a numbered transaction;
 * the two int methods wait and read a reply, while the two void methods are sent one-way. A static
 * default implementation, shared by all proxies, takes over when transact reports a call
 * unhandled.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo;

import callback.NetworkPolicyCallback;

public interface INetworkPolicyService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements INetworkPolicyService {
        /**
         * Remote proxy; each call falls back to the default implementation
         * when the transaction is not handled by the remote side.
         */
        public static class Proxy implements INetworkPolicyService {
            /**
             * Shared by every Proxy and read through Stub.getDefaultImpl; while it is null, an
             * unhandled transaction is never redirected.
             */
            public static INetworkPolicyService sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            // Transaction 1
            @Override
            public int getPolicyStatus(String PackageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    // This descriptor must equal the one the receiving side expects and the one
                    // asInterface passes to queryLocalInterface.
                    data.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    data.writeString(PackageName);
                    // The reply is read when the remote handled code 1, and also when it did not
                    // but no default exists; only an unhandled call with a default set goes to
                    // sDefaultImpl. readException rethrows any exception the service wrote ahead
                    // of the int result.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = Stub.getDefaultImpl().getPolicyStatus(PackageName);
                    }
                    return result;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            // Transaction 4, one-way
            @Override
            public void applyFastSwitch(FastSwitchInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    // The 1 or 0 marker tells the reader whether a FastSwitchInfo follows, so a
                    // null argument is sent as a single 0 int.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 1 makes the call one-way with a null reply parcel, so the method
                    // returns without waiting for the service or reading any result or exception.
                    if (this.mRemote.transact(4, data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().applyFastSwitch(info);
                } finally {
                    data.recycle();
                }
            }

            // Transaction 3, one-way
            @Override
            public void registerCallback(NetworkPolicyCallback callback,
                    Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    // Only the callback's binder crosses the process boundary, which lets the
                    // service call back into this process; a null callback writes a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(3, data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().registerCallback(callback, bundle);
                } finally {
                    data.recycle();
                }
            }

            // Transaction 5
            @Override
            public int checkFastSwitch(FastSwitchInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = Stub.getDefaultImpl().checkFastSwitch(info);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
        }

        /**
         * A null binder yields null. When the binder lives in this process, queryLocalInterface
         * returns the real object and calls skip parceling; otherwise each call goes through a new
         * Proxy.
         */
        public static INetworkPolicyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface("com.mediatek.networkpolicymanager.INetworkPolicyService");
            if (localInterface != null && (localInterface instanceof INetworkPolicyService)) {
                return (INetworkPolicyService) localInterface;
            }
            return new Proxy(obj);
        }

        public static INetworkPolicyService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    int checkFastSwitch(FastSwitchInfo info) throws RemoteException;

    int getPolicyStatus(String PackageName) throws RemoteException;

    void applyFastSwitch(FastSwitchInfo info) throws RemoteException;

    void registerCallback(NetworkPolicyCallback callback, Bundle bundle) throws RemoteException;

}
