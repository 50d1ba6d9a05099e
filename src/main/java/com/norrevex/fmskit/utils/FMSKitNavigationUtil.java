package com.norrevex.fmskit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers that a kit screen sent the user to sign in, so the host can rebuild its tabs on return.
 */
public class FMSKitNavigationUtil {
    private static final String NAVIGATED_TO_SIGN_IN = "navigatedToSignIn";

    public static void setNavigateToSignIn(Context context) {
        prefs(context).edit().putBoolean(NAVIGATED_TO_SIGN_IN, true).apply();
    }

    public static boolean isNavigateToSignIn(Context context) {
        return prefs(context).getBoolean(NAVIGATED_TO_SIGN_IN, false);
    }

    public static void clearNavigated(Context context) {
        prefs(context).edit().remove(NAVIGATED_TO_SIGN_IN).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fmskit_navigation", Context.MODE_PRIVATE);
    }
}
