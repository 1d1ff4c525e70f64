/*
 * Wraps an ActivityCallback so that it can be passed to
 * Application.registerActivityLifecycleCallbacks. Each framework lifecycle method forwards its
 * arguments unchanged to the wrapped callback, making one call per event. The adapter does no
 * filtering, keeps no state of its own and does no ordering beyond what the framework delivers.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    /**
     * Set once in the constructor and never checked, so a null callback only surfaces as a
     * NullPointerException on the first lifecycle event.
     */
    private ActivityCallback listener;

    public ActivityLifecycleAdapter(ActivityCallback activityCallback) {
        this.listener = activityCallback;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        this.listener.onActivityCreated(activity, bundle);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        this.listener.onActivityDestroyed(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.listener.onActivityPaused(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.listener.onActivityResumed(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        this.listener.onActivitySaveInstanceState(activity, bundle);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        this.listener.onActivityStarted(activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        this.listener.onActivityStopped(activity);
    }
}
