// Stand-in for com.bravalia.ad.cn_oaid.repeackage.com.android.creator.IdsSupplier (the maker's ad SDK's repackaged
// AIDL interface com.android.creator.IdsSupplier): Stub.asInterface wraps a vendor service binder in a proxy that calls
// it through transact, as AIDL-generated code does.
package com.bravalia.ad.cn_oaid.repeackage.com.android.creator;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Unlike AIDL-generated code, Stub neither calls attachInterface nor overrides onTransact, so
 * asInterface wraps even an in-process Stub in a Proxy whose calls never reach its getOAID.
 */
public interface IdsSupplier extends IInterface {
    String getOAID() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IdsSupplier {
        private static final String DESCRIPTOR = "com.android.creator.IdsSupplier";

        public static IdsSupplier asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IdsSupplier) return (IdsSupplier) local;
            return new Proxy(obj);
        }

        private static class Proxy implements IdsSupplier {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOAID() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
