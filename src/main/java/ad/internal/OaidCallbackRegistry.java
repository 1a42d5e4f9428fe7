/*
 * Passes the callback to the OaidManager instance for the given context, which then requests the
 * OAID.
 */
package ad.internal;

import android.content.Context;

public abstract class OaidCallbackRegistry implements IdCallback {
    public static void register(Context context, IdCallback callback) {
        OaidManager.getInstance(context).requestOaid(callback);
    }
}
