/*
 * Wipes every entry of the private "credentials" preferences file. It reaches the file through the
 * application instance, so callers need no Context, and commit writes synchronously before
 * returning.
 */
package com.norrevex.genesisapp.helpers;

import android.content.Context;

import com.norrevex.genesisapp.GenesisAppApplication;

public class Credentials {

    private static final String PREF_CREDENTIALS = "credentials";

    public static void clearCredentials() {
        GenesisAppApplication.getInstance().getSharedPreferences(PREF_CREDENTIALS, Context.MODE_PRIVATE)
                .edit().clear().commit();
    }
}
