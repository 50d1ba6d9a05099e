package com.norrevex.genesisapp.net

/**
 * A provider's request state: Loading first, then Success or Error.
 */
sealed class CallState<out T> {
    data class Success<T>(val data: T) : CallState<T>()
    object Loading : CallState<Nothing>()
    data class Error(val message: String?) : CallState<Nothing>()
}
