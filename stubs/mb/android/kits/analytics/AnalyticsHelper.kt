// Stand-in for the maker's analytics kit: keeps the user and church ids and writes events to logcat.
package mb.android.kits.analytics

import android.util.Log

object AnalyticsHelper {
    private const val TAG = "Analytics"

    var userId: String? = null
    var churchId: String? = null
    var projectVersionId: String? = null

    fun logEvent(name: String, params: Map<String, String>) {
        Log.i(TAG, "$name $params user=$userId church=$churchId project=$projectVersionId")
    }

    fun clearUserAndClearChurch() {
        userId = null
        churchId = null
    }
}
