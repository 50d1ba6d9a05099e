package com.norrevex.genesisapp.analytics

import mb.android.kits.analytics.AnalyticsHelper

/**
 * The loaded project config's id, sent along with the analytics events.
 */
class ProjectVersionIdAnalytics {
    companion object {
        fun save(projectVersionId: String) {
            AnalyticsHelper.projectVersionId = projectVersionId
        }

        fun delete() {
            AnalyticsHelper.projectVersionId = null
        }
    }
}
