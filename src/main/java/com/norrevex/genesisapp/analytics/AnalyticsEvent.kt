/*
 * Logs a page_view through AnalyticsHelper, tagged with the module's value and the screen title.
 */
package com.norrevex.genesisapp.analytics

import mb.android.kits.analytics.AnalyticsHelper

object AnalyticsEvent {
    fun logPageView(eventName: MbaTypes.EventNames, title: String) {
        AnalyticsHelper.logEvent("page_view", mapOf("module" to eventName.value, "title" to title))
    }
}
