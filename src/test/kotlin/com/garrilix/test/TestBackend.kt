/*
 * Server and looper helpers shared by the Robolectric tests.
 */
package com.garrilix.test

import android.os.Looper.getMainLooper
import com.garrilix.common.network.Api
import com.garrilix.stub.BackendServer
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in on a free local port and points the app at it. */
fun startBackend(): BackendServer = BackendServer.start().also { Api.baseUrl = it.baseUrl }

/** Runs the main looper until [condition] holds, while the server answers on other threads. */
fun waitUntil(condition: () -> Boolean) {
    // A five-second wall-clock limit; once it passes, check throws IllegalStateException with
    // "timed out".
    val end = System.currentTimeMillis() + 5000
    // idle runs only tasks due at the looper's current time and never moves its clock, so delayed
    // timers still need idleFor.
    shadowOf(getMainLooper()).idle()
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep gives server threads time to answer, and the next idle runs whatever they
        // posted.
        Thread.sleep(10)
        shadowOf(getMainLooper()).idle()
    }
}
