/*
 * Gets the OAID from a vendor device-id service app by binding to it through OaidServiceConnector.
 * isSupported checks that the service's package is installed. requestOaid targets the
 * DeviceIdService component and, inside the binder callback, reads the ID through the
 * IDeviceIdService AIDL stub. Connection handling and delivery to the IdCallback are left to
 * OaidServiceConnector.
 */
package ad.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.bravalia.ad.cn_oaid.OAIDException;
import com.bravalia.ad.cn_oaid.repeackage.com.samsung.android.deviceidservice.IDeviceIdService;

public class SamsungOaidSupplier implements OaidSupplier {

    public final Context context;

    public SamsungOaidSupplier(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        if (context == null) return false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; the catch
            // logs it and the method returns false.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.samsung.android.deviceidservice", 0);
            return info != null;
        } catch (Throwable e) {
            OaidLogger.logDebug(e);
        }
        return false;
    }

    @Override
    public void requestOaid(IdCallback callback) {
        // Without a context or a callback the request is dropped, and no result is delivered.
        if (context == null || callback == null) return;

        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        OaidServiceConnector.connect(context, intent, callback, new OaidServiceConnector.BinderCallback() {
            @Override
            public String getOaidFromBinder(IBinder binder) throws RemoteException {
                IDeviceIdService service = IDeviceIdService.Stub.asInterface(binder);
                if (service == null) {
                    throw new OAIDException("IDeviceIdService is null");
                }
                String oaid = service.getOAID();
                return oaid;
            }
        });
    }
}
