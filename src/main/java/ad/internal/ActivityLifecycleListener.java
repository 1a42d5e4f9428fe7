/*
 * Receives resume, pause and destroy events from ActivityLifecycleDispatcher. Returning true from
 * onActivityDestroyed removes the listener.
 */
package ad.internal;

import android.app.Activity;

/**
 * Activity生命周期监听
 */
public interface ActivityLifecycleListener {
    void onActivityResumed(Activity activity);
    void onActivityPaused(Activity activity);
    boolean onActivityDestroyed(Activity activity);
}
