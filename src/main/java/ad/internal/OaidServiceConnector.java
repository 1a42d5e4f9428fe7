/*
 * Turns a one-shot bind to an id service into a callback result. connect makes a new connector for
 * each request and binds with BIND_AUTO_CREATE; a bind that throws or returns false reaches
 * onIdError. When the system calls onServiceConnected, the BinderCallback reads the id from the
 * binder, and a null or empty id is turned into an error. The connector then unbinds itself
 * whatever the outcome.
 */
package ad.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bravalia.ad.cn_oaid.OAIDException;

/**
 * Binds a vendor id service, reads the OAID from its binder once connected, reports it to the
 * callback and unbinds.
 */
public class OaidServiceConnector implements ServiceConnection {

    /**
     * Reads the id from the bound service's binder.
     */
    public interface BinderCallback {
        String getOaidFromBinder(IBinder service) throws RemoteException;
    }

    public final Context context;
    public final IdCallback idCallback;
    public final BinderCallback binderCallback;

    private OaidServiceConnector(Context context, IdCallback idCallback, BinderCallback binderCallback) {
        this.context = context;
        this.idCallback = idCallback;
        this.binderCallback = binderCallback;
    }

    public static void connect(Context context, Intent intent, IdCallback idCallback, BinderCallback binderCallback) {
        OaidServiceConnector connector = new OaidServiceConnector(context, idCallback, binderCallback);
        boolean bound;
        try {
            bound = context.bindService(intent, connector, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            idCallback.onIdError(e);
            return;
        }
        // A false return still gets an unbind attempt. Any throwable from that attempt is only
        // logged, and the caller then receives the OAIDException.
        if (!bound) {
            try {
                context.unbindService(connector);
            } catch (Throwable e) {
                OaidLogger.logDebug(e);
            }
            idCallback.onIdError(new OAIDException("Service binding failed"));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        OaidLogger.logDebug("Service has been connected: " + name);
        try {
            String oaid = binderCallback.getOaidFromBinder(service);
            if (oaid == null || oaid.length() == 0) {
                throw new OAIDException("OAID/AAID acquire failed");
            }
            // If onIdLoaded itself throws, the catch below passes that throwable to onIdError, so
            // one request can reach both callbacks.
            idCallback.onIdLoaded(oaid);
        } catch (Throwable e) {
            idCallback.onIdError(e);
        } finally {
            // Unbinding in finally releases the connection after success and failure alike. A
            // failing unbind is logged and does not reach the callback.
            try {
                context.unbindService(this);
            } catch (Throwable e) {
                OaidLogger.logDebug(e);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; no IdCallback method is called from here.
        OaidLogger.logDebug("Service has been disconnected: " + name);
    }
}
