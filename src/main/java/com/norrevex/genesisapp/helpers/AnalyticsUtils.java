package com.norrevex.genesisapp.helpers;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.List;

import mb.android.kits.analytics.AnalyticsHelper;

public class AnalyticsUtils {

    public static void trackScreenView(Fragment fragment, String screenName) {
        AnalyticsHelper.INSTANCE.logEvent("screen_view",
                Collections.singletonMap("screen", screenName + " (" + fragment.getClass().getSimpleName() + ")"));
    }

    /**
     * Tab fragments log their page view only once visible, so all of them are marked visible.
     */
    public static void setAllUserVisibleHintsTrue(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            fragment.setUserVisibleHint(true);
        }
    }
}
