/*
 * Keeps one Application in a static field that the getter and setter on the shared instance both
 * use.
 */
package app.resources;

import android.app.Application;

public final class ApplicationHolder {

    public static final ApplicationHolder instance = new ApplicationHolder();

    public static Application application;

    public final Application getApplication() {
        // Returns null until setApplication runs.
        return application;
    }

    public final void setApplication(Application application) {
        ApplicationHolder.application = application;
    }
}
