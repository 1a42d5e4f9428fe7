/*
 * Lazily created singleton that reads and writes values in private SharedPreferences files of the
 * SDK context. A null or empty container name selects the base file; any other name selects a file
 * whose name is the base name plus a dot and the container. Every read and write catches any
 * Throwable and prints it. Failed reads fall back to null for strings or 0 for floats, so callers
 * cannot tell a failure from a missing value.
 */
package ad.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravalia.ad.BHAdSdk;

public class PrefsStore {

    public static PrefsStore instance;

    public static PrefsStore getInstance() {
        if (null == instance) {
            synchronized (PrefsStore.class) {
                if (null == instance) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public final SharedPreferences getPrefs(String key) {
        if (TextUtils.isEmpty(key))
            return BHAdSdk.getInstance().getContext().getSharedPreferences("SP_com.bravalia.ad", Context.MODE_PRIVATE);
        else
            return BHAdSdk.getInstance().getContext().getSharedPreferences("SP_com.bravalia.ad." + key, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so an
     * immediate read sees the new value even while the file still lags behind.
     */
    public void putStringIn(String container, String key, String value) {
        try {
            getPrefs(container).edit().putString(key, value).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void putString2(String key, String value) {
        putStringIn(null, key, value);
    }

    public float getFloat2(String key) {
        try {
            return getPrefs("").getFloat(key, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getString2(String key) {
        return getStringFrom(null, key);
    }


    public String getStringFrom(String container, String key) {
        try {
            return getPrefs(container).getString(key, null);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public void putFloat2(String key, float value) {
        try {
            getPrefs("").edit().putFloat(key, value).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
