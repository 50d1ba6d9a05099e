package com.norrevex.genesisapp.analytics

import mb.android.kits.analytics.AnalyticsHelper

class NorreVexAnalytics {
    companion object {
        /**
         * A null church id leaves the church as it is.
         */
        fun saveUserAnalytics(userId: String, churchId: String?) {
            AnalyticsHelper.userId = userId
            churchId?.let { AnalyticsHelper.churchId = it }
        }
    }
}
