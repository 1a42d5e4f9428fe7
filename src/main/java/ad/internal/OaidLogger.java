/*
 * Writes debug messages under the "OAID" tag only while debugEnabled is true; a null message
 * prints as <null>.
 */
package ad.internal;

import android.util.Log;

public abstract class OaidLogger {

    public static boolean debugEnabled = false;

    public static void logDebug(Object msg) {
        if (!debugEnabled) return;
        Log.d("OAID", msg != null ? msg.toString() : "<null>");
    }

}
