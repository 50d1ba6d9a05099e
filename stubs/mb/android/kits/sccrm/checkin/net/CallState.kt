// Stand-in for the maker's SCCRM kit call state: the states a kit request reports to its callback.
package mb.android.kits.sccrm.checkin.net

sealed class CallState<out T> {
    data class Success<T>(val data: T) : CallState<T>()
    object Loading : CallState<Nothing>()
    data class Error(val message: String?) : CallState<Nothing>()
}
