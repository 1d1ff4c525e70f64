/*
 * Fans each lifecycle event out to every registered ActivityCallback through one process-wide
 * instance. Listeners are appended under a lock on the list. Each event method first copies the
 * list under that same lock, then calls the listeners outside it in the order they were added. The
 * only way in is getInstance, and registration goes through the package-private addListener.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public final class ActivityCallbackDispatcher implements ActivityCallback {
    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static final ActivityCallbackDispatcher INSTANCE = new ActivityCallbackDispatcher();
    private ArrayList listeners = new ArrayList<>();

    private ActivityCallbackDispatcher() {
    }

    public static ActivityCallbackDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Copying under the lock gives each event a stable array, so a listener added during dispatch
     * is not called for the event in progress. For example, with two listeners registered, a third
     * added mid-event is first called on the next event. Returning null for an empty list lets
     * callers skip the loop.
     */
    private Object[] getListenersSnapshot() {
        Object[] objArr;
        synchronized (this.listeners) {
            objArr = this.listeners.size() > 0 ? this.listeners.toArray() : null;
        }
        return objArr;
    }

    /**
     * Package-private and append-only, so a callback added twice is notified twice for every
     * event.
     */
    final void addListener(ActivityCallback activityCallback) {
        synchronized (this.listeners) {
            this.listeners.add(activityCallback);
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Listeners run after the lock is released, with the same activity and bundle passed
        // unchanged; an exception thrown by one stops the remaining listeners for this event.
        Object[] callbacks = getListenersSnapshot();
        if (callbacks != null) {
            for (Object obj : callbacks) {
                ((ActivityCallback) obj).onActivityCreated(activity, bundle);
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Object[] callbacks = getListenersSnapshot();
        if (callbacks != null) {
            for (Object obj : callbacks) {
                ((ActivityCallback) obj).onActivityDestroyed(activity);
            }
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Object[] callbacks = getListenersSnapshot();
        if (callbacks != null) {
            for (Object obj : callbacks) {
                ((ActivityCallback) obj).onActivityPaused(activity);
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Object[] callbacks = getListenersSnapshot();
        if (callbacks != null) {
            for (Object obj : callbacks) {
                ((ActivityCallback) obj).onActivityResumed(activity);
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Object[] callbacks = getListenersSnapshot();
        if (callbacks != null) {
            for (Object obj : callbacks) {
                ((ActivityCallback) obj).onActivitySaveInstanceState(activity, bundle);
            }
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Object[] callbacks = getListenersSnapshot();
        if (callbacks != null) {
            for (Object obj : callbacks) {
                ((ActivityCallback) obj).onActivityStarted(activity);
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Object[] callbacks = getListenersSnapshot();
        if (callbacks != null) {
            for (Object obj : callbacks) {
                ((ActivityCallback) obj).onActivityStopped(activity);
            }
        }
    }
}
