/*
 * Runs on an AsyncTask background thread. It launches three logcat processes with -c, one each for
 * the main, radio and events buffers, and yields true once all three are launched.
 */
package com.pridalio.android.logncrash.internal;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

public final class LogCatClearTask extends AsyncTask<Void, Void, Boolean> {
    public LogCatClearTask(NeloManager neloManager) {
    }

    @Override
    protected final Boolean doInBackground(Void[] params) {
        return Boolean.valueOf(clearLogcatBuffers());
    }

    private static Boolean clearLogcatBuffers() {
        try {
            Runtime.getRuntime().exec("logcat -b main -c");
            Runtime.getRuntime().exec("logcat -b radio -c");
            Runtime.getRuntime().exec("logcat -b events -c");
            // True means only that each exec call returned; the launched processes are not waited
            // on.
            return Boolean.valueOf(true);
        } catch (IOException e) {
            Log.e("LOGNCRASH", "[NeloLog] LogCatClearAsyncTask : logcat clear failed IOException> " + e.getMessage());
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[NeloLog] LogCatClearAsyncTask : logcat clear failed Exception> " + e.getMessage());
        }

        // Both failure branches log under the LOGNCRASH tag and report false.
        return false;
    }
}
