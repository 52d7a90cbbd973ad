/*
 * Sends GET requests, built from a path and query parameters, to baseUrl on a pool of daemon
 * threads. It parses the reply envelope with Gson and posts the outcome to the main looper.
 * Callers get either parsed data or an error message, never both.
 */
package com.garrilix.common.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * Calls the app's server off the main thread and answers on the main thread.
 */
object Api {
    /** The server's base address: the setting feed.api.base. */
    var baseUrl: String = System.getProperty("feed.api.base", "http://localhost:8080/")

    private val gson = Gson()
    private val executor = Executors.newCachedThreadPool { Thread(it, "api").apply { isDaemon = true } }
    private val main = Handler(Looper.getMainLooper())

    private class Reply(val code: Int = -1, val msg: String? = null, val data: JsonElement? = null)

    /** [onResult] gets the data, or null with the server's or the network's error message. */
    fun <T> request(path: String, params: Map<String, Any?>, type: Class<T>, onResult: (T?, String?) -> Unit) {
        // Null parameters are left out and the rest are URL-encoded; for example, money 1.5 and
        // tx_type 2 give money=1.5&tx_type=2.
        val query = params.filterValues { it != null }.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }
        executor.execute {
            val (data, error) = try {
                val connection = URL("$baseUrl$path?$query").openConnection() as HttpURLConnection
                val reply = connection.inputStream.reader().use { gson.fromJson(it, Reply::class.java) }
                // Code 0 means success. Any other code returns the server's msg, or an empty
                // string when msg is missing, which ToastHelper then skips.
                if (reply.code == 0) gson.fromJson(reply.data, type) to null else null to (reply.msg ?: "")
            } catch (e: Exception) {
                null to "网络异常，请稍后重试"
            }
            // Every outcome, including a caught exception, reaches onResult on the main thread.
            main.post { onResult(data, error) }
        }
    }
}
