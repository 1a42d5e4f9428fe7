/*
 * Reads an OAID from a device-id service app by binding to its service and querying it over
 * Binder. isSupported checks that the service package is installed, and requestOaid hands the
 * binding to OaidServiceConnector with a callback that turns the bound IBinder into an
 * IDeviceIdManager and asks it for the id.
 */
package ad.internal;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.bravalia.ad.cn_oaid.OAIDException;
import com.bravalia.ad.cn_oaid.repeackage.com.coolpad.deviceidsupport.IDeviceIdManager;

public class CoolpadOaidProvider implements OaidSupplier {

    public final Context context;

    /**
     * Only the application context is held, not a possibly shorter-lived one; a null argument
     * throws NullPointerException, so the later null checks only catch getApplicationContext
     * returning null.
     */
    public CoolpadOaidProvider(Context context) {
        if (context instanceof Application) {
            this.context = context;
        }else {
            this.context = context.getApplicationContext();
        }
    }

    @Override
    public boolean isSupported() {
        if (context == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent, which the
            // catch turns into false.
            PackageInfo packageInfo = pm.getPackageInfo("com.coolpad.deviceidsupport", 0);
            return packageInfo != null;
        } catch (Throwable e) {
            OaidLogger.logDebug(e);
        }
        return false;
    }

    @Override
    public void requestOaid(IdCallback callback) {
        // A null callback returns without reporting anything.
        if (context == null || callback == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coolpad.deviceidsupport",
            "com.coolpad.deviceidsupport.DeviceIdService"));
        OaidServiceConnector.connect(context, intent, callback, new OaidServiceConnector.BinderCallback() {
            @Override
            public String getOaidFromBinder(IBinder service) throws RemoteException {
                IDeviceIdManager deviceIdManager = IDeviceIdManager.Stub.asInterface(service);
                if (deviceIdManager == null) {
                    throw new OAIDException("IDeviceIdManager is null");
                }
                // The id is requested for this app's own package name.
                String oaid = deviceIdManager.getOAID(context.getPackageName());
                return oaid;
            }
        });
    }
}
