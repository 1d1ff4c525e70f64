/*
 * Declares the seven activity lifecycle events, named as in
 * Application.ActivityLifecycleCallbacks, so one listener can be fed either by the framework
 * through an adapter or by the shared dispatcher.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityCallback {
    void onActivityCreated(Activity activity, Bundle bundle);

    void onActivityDestroyed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle bundle);

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);
}
