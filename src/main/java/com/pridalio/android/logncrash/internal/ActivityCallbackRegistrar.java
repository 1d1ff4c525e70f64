/*
 * Routes a listener either into the shared dispatcher or into an adapter registered with the
 * Application, with the route chosen once per process by the device API level.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Application;
import android.os.Build;

public final class ActivityCallbackRegistrar {
    /**
     * Evaluated once when the class loads, so every registration in the process takes the same
     * path.
     */
    private static boolean useDispatcher = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    private static boolean debug = false;
    private static String logTag = "LOGNCRASH";

    public static void registerCallbacks(Application application, ActivityCallback activityCallback) {
        // Lifecycle callbacks need API 14; older devices go through the dispatcher
        if (useDispatcher) {
            ActivityCallbackDispatcher.getInstance().addListener(activityCallback);
        } else {
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter(activityCallback));
        }
    }
}
