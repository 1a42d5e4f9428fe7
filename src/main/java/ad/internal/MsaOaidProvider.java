/*
 * Reads the OAID from the MSA service in package com.android.creator. isSupported checks that the
 * package is installed. requestOaid binds with the explicit action android.service.action.msa
 * through OaidServiceConnector and reads the id with IdsSupplier.getOAID.
 */
package ad.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.bravalia.ad.cn_oaid.OAIDException;
import com.bravalia.ad.cn_oaid.repeackage.com.android.creator.IdsSupplier;

public class MsaOaidProvider implements OaidSupplier {
    public final Context context;

    public MsaOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        if (context == null) {
            return false;
        }
        try {
            // A missing package makes getPackageInfo throw, so the catch returns false.
            PackageInfo pi =
                context.getPackageManager().getPackageInfo("com.android.creator", 0);
            if (pi == null) {
                return false;
            }
        } catch (Throwable e) {
            OaidLogger.logDebug(e);
            return false;
        }
        return true;
    }

    @Override
    public void requestOaid(IdCallback callback) {
        if (context == null || callback == null) {
            return;
        }

        Intent intent = new Intent("android.service.action.msa");
        intent.setPackage("com.android.creator");

        OaidServiceConnector.connect(
            context, intent, callback, new OaidServiceConnector.BinderCallback() {
                @Override
                public String getOaidFromBinder(IBinder service) throws RemoteException {
                    IdsSupplier supplier = IdsSupplier.Stub.asInterface(service);
                    // Stub.asInterface returns null for a null binder, and this reports that case
                    // as an OAIDException instead of a null dereference.
                    if (supplier == null) {
                        throw new OAIDException("IdsSupplier is null");
                    }
                    return supplier.getOAID();
                }
            });
    }
}
