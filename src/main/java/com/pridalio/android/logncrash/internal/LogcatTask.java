/*
 * Runs the logcat command for one named buffer on an AsyncTask worker and returns everything it
 * printed as a single newline-joined string. NeloTransport starts the task and blocks on get() for
 * the result. Empty output and any caught exception both yield the placeholder "-".
 */
package com.pridalio.android.logncrash.internal;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class LogcatTask extends AsyncTask {
    /**
     * The transport argument is not stored; the task keeps no fields.
     */
    public LogcatTask(NeloTransport transport) {
    }

    // Reads the given logcat buffer; expects exactly one buffer name
    @Override
    protected final Object doInBackground(Object[] params) {
        // The caller passes a String[] as the whole varargs array, so this cast holds. Any count
        // of buffer names other than one is logged and returns null.
        String[] buffers = (String[]) params;
        try {
            if (buffers == null || buffers.length != 1) {
                Log.e("LOGNCRASH", "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : parameter length is not 1 > " + buffers.length);
                return null;
            }
            String buffer = buffers[0];
            StringBuffer stringBuffer = new StringBuffer();
            // With -d, logcat dumps the buffer and exits, so readLine eventually returns null and
            // the loop ends. -v threadtime sets the line format, and *:D keeps debug level and
            // above for every tag.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("logcat -b " + buffer + " -d -v threadtime *:D").getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuffer.append(readLine).append("\n");
            }
            // Empty output is logged as a warning and reported as "-", the same placeholder
            // returned after a caught exception.
            if (stringBuffer.length() > 0) {
                return stringBuffer.toString();
            }
            Log.w("LOGNCRASH", "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : [" + buffer + "] " + "read size :  " + stringBuffer.length());
            return "-";
        } catch (IOException e) {
            Log.e("LOGNCRASH", "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : get logcat info failed IOException> " + e.toString() + " / " + e.getMessage());
        } catch (Exception e2) {
            Log.e("LOGNCRASH", "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : get logcat info failed IOException> " + e2.toString() + " / " + e2.getMessage());
        }
        return "-";
    }
}
