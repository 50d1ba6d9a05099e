/*
 * Reads the FMS base URL from the server_url string resource on each call.
 */
package com.norrevex.fmskit.utils;

import android.content.Context;

import com.norrevex.fmskit.R;

public class Endpoints {
    /**
     * The FMS service's base URL.
     */
    public static String getEnvironment(Context context) {
        return context.getString(R.string.server_url);
    }
}
