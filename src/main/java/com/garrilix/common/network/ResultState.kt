/*
 * Carries a request's outcome to the UI, which shows an error state on ERROR and offers a retry
 * through ReloadListener.
 */
package com.garrilix.common.network

enum class Status { SUCCESS, ERROR }

/** A request's outcome: its data, or the error message. */
class ResultState<T>(val status: Status, val data: T? = null, val message: String? = null)

/** A page whose error state offers a retry. */
interface ReloadListener {
    fun onReload()
}
