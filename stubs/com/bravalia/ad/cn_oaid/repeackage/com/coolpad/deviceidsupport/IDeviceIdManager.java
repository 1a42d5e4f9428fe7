// Stand-in for com.bravalia.ad.cn_oaid.repeackage.com.coolpad.deviceidsupport.IDeviceIdManager (the maker's ad SDK's repackaged
// AIDL interface com.coolpad.deviceidsupport.IDeviceIdManager): Stub.asInterface wraps a vendor service binder in a proxy that calls
// it through transact, as AIDL-generated code does.
package com.bravalia.ad.cn_oaid.repeackage.com.coolpad.deviceidsupport;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Unlike AIDL-generated code, Stub neither calls attachInterface nor overrides onTransact, so
 * asInterface wraps even an in-process Stub in a Proxy whose calls never reach its getOAID.
 */
public interface IDeviceIdManager extends IInterface {
    String getOAID(String packageName) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IDeviceIdManager {
        private static final String DESCRIPTOR = "com.coolpad.deviceidsupport.IDeviceIdManager";

        public static IDeviceIdManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceIdManager) return (IDeviceIdManager) local;
            return new Proxy(obj);
        }

        private static class Proxy implements IDeviceIdManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOAID(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(2, data, reply, 0);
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
