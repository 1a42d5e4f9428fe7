/*
 * Chooses one OAID source per process and forwards every id request to it. The constructor asks
 * four candidate providers in a fixed order and keeps the first whose isSupported returns true,
 * otherwise an UnsupportedOaidProvider. getInstance builds that single manager lazily, and
 * requestOaid passes each callback to the chosen supplier.
 */
package ad.internal;

import android.content.Context;

/**
 * Picks the first OAID supplier the device supports; without one every request ends in an error.
 */
public class OaidManager {

    private static volatile OaidManager instance;

    public final OaidSupplier supplier;

    private OaidManager(Context context) {
        // Uses the application context when one exists, so the singleton does not hold on to an
        // activity; after the first call, the context given to getInstance is ignored.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OaidSupplier[] suppliers = {
            new MsaOaidProvider(app),
            new SamsungOaidSupplier(app),
            new CoolpadOaidProvider(app),
            new GoogleOaidProvider(app)
        };
        OaidSupplier found = new UnsupportedOaidProvider();
        for (OaidSupplier s : suppliers) {
            // Providers after the first match are never asked; the order of the array sets their
            // priority.
            if (s.isSupported()) {
                found = s;
                break;
            }
        }
        OaidLogger.logDebug("OAID supplier: " + found.getClass().getSimpleName());
        supplier = found;
    }

    public static OaidManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OaidManager.class) {
                if (instance == null) {
                    instance = new OaidManager(context);
                }
            }
        }
        return instance;
    }

    public void requestOaid(IdCallback callback) {
        supplier.requestOaid(callback);
    }
}
