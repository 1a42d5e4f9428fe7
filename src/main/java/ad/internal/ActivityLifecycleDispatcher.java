/*
 * Fans out Android activity lifecycle events to registered ActivityLifecycleListener objects,
 * forwarding only resume, pause and destroy, while the other callbacks do nothing. addListener and
 * removeListener ignore null and keep each listener at most once. During destroy, a listener that
 * returns true is dropped in the same pass, so it can unregister itself without calling
 * removeListener.
 */
package ad.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Delivery follows registration order. The list is read and changed without locking, so add,
     * remove and dispatch must not run at the same time on different threads.
     */
    public List callbacks = new ArrayList<>();

    public void removeListener(ActivityLifecycleListener callback) {
        if (callback != null && callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    public void addListener(ActivityLifecycleListener callback) {
        // contains uses equals, so a listener equal to one already registered is not added a
        // second time.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Iterator iterator = this.callbacks.iterator();

        while(iterator.hasNext()) {
            ActivityLifecycleListener callback = (ActivityLifecycleListener)iterator.next();
            callback.onActivityResumed(activity);
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Iterator iterator = this.callbacks.iterator();

        while(iterator.hasNext()) {
            ActivityLifecycleListener callback = (ActivityLifecycleListener)iterator.next();
            callback.onActivityPaused(activity);
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An exception from any listener ends the loop and is swallowed, so listeners after it
        // miss this destroy event.
        try {
            Iterator iterator = this.callbacks.iterator();

            while(iterator.hasNext()) {
                ActivityLifecycleListener callback = (ActivityLifecycleListener)iterator.next();
                boolean remove = callback.onActivityDestroyed(activity);
                if (remove) {
                    // Removing through the iterator rather than the list avoids a
                    // ConcurrentModificationException while walking it.
                    iterator.remove();
                }
            }
        } catch (Throwable e) {
        }

    }
}
