/*
 * Reads the advertising identifier from the Google advertising-ID service through a bound binder.
 * isSupported only checks that package com.android.vending is installed. requestOaid builds an
 * explicit service intent for com.google.android.gms and hands binding to OaidServiceConnector,
 * with a BinderCallback that turns the binder into an id string. The id or error reaches the
 * IdCallback through the connector.
 */
package ad.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.bravalia.ad.cn_oaid.repeackage.com.google.android.gms.ads.identifier.internal.IAdvertisingIdService;

public class GoogleOaidProvider implements OaidSupplier {
    public final Context context;

    public GoogleOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        if (context == null) {
            return false;
        }
        // getPackageInfo throws when the package is absent, which lands in the catch and gives
        // false.
        try {
            PackageInfo pi =
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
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
        // With no context or callback the request is dropped and the callback is never invoked.
        if (context == null || callback == null) {
            return;
        }

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        // setPackage makes the service intent explicit, which Android requires for binding a
        // service since version 5.0.
        intent.setPackage("com.google.android.gms");

        OaidServiceConnector.connect(
            context, intent, callback, new OaidServiceConnector.BinderCallback() {
                @Override
                public String getOaidFromBinder(IBinder service) throws RemoteException {
                    IAdvertisingIdService adIdService = IAdvertisingIdService.Stub.asInterface(service);
                    // The limit-tracking flag is only logged, and the id is returned either way.
                    boolean limitAdTrackingEnabled = adIdService.isLimitAdTrackingEnabled(true);
                    if (limitAdTrackingEnabled) {
                        OaidLogger.logDebug("User has disabled advertising identifier");
                    }
                    return adIdService.getId();
                }
            });
    }
}
