/*
 * Reads two string resources: the FMS application id through the application instance, and the
 * server base URL through the caller's context, which MessageListActivity extends with
 * "/messages".
 */
package com.norrevex.genesisapp.helpers;

import android.content.Context;

import com.norrevex.genesisapp.GenesisAppApplication;
import com.norrevex.genesisapp.R;

public class NetworkUtils {

    public static String getFMSApplicationId() {
        return GenesisAppApplication.getInstance().getString(R.string.fms_application_id);
    }

    public static String getServerUrl(Context context) {
        return context.getString(R.string.server_url);
    }
}
