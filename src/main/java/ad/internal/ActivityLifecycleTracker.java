/*
 * Lazily creates one shared tracker whose constructor registers a single dispatcher for activity
 * lifecycle events on the application; listeners added or removed here are handed on to that
 * dispatcher.
 */
package ad.internal;

import android.app.Application;
import android.content.Context;

import com.bravalia.ad.BHAdSdk;

/**
 * Registers activity lifecycle callbacks on the application and manages their listeners.
 */
public class ActivityLifecycleTracker {

    /**
     * Being volatile lets the double-checked lock in getInstance publish the instance to other
     * threads only once construction has finished.
     */
    public static volatile ActivityLifecycleTracker instance;

    public ActivityLifecycleDispatcher lifecycleCallbacks = new ActivityLifecycleDispatcher();

    public static ActivityLifecycleTracker getInstance() {
        if (null == instance) {
            synchronized (ActivityLifecycleListener.class) {
                if (null == instance) {
                    instance = new ActivityLifecycleTracker();
                }
            }
        }
        return instance;
    }

    public ActivityLifecycleTracker() {
        Context context = BHAdSdk.getInstance().getContext();
        // Only an Application context can register lifecycle callbacks; with any other context the
        // dispatcher stays unregistered, so added listeners receive no events.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void addListener(ActivityLifecycleListener listener) {
        lifecycleCallbacks.addListener(listener);
    }

    public void removeListener(ActivityLifecycleListener listener) {
        lifecycleCallbacks.removeListener(listener);
    }

}
