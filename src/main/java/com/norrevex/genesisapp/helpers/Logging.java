/*
 * Thin wrappers over android.util.Log; all but the level overload write under the fixed "Genesis"
 * tag.
 */
package com.norrevex.genesisapp.helpers;

import android.util.Log;

public class Logging {

    private static final String TAG = "Genesis";

    public static void log(int level, String tag, String message) {
        // The level goes into the text, so level 3 and "done" log "3: done" at info priority.
        Log.i(tag, level + ": " + message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Exception e) {
        // Passing the exception makes Log include its stack trace.
        Log.e(TAG, e.getMessage(), e);
    }

    public static void logSaveStateEvent(String event) {
        Log.d(TAG, "state: " + event);
    }
}
