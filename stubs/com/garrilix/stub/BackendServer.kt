// Stand-in for the app's server, which cannot be had here: a small HTTP server on this machine
// with its state in memory. Every answer is computed from the requests. Each part of the app adds
// its routes in a file beside this one; replies are {"code":0,"msg":"","data":...}.
package com.garrilix.stub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class BackendServer private constructor(private val server: HttpServer) {

    /** The signed-in user's account, shared by every part: balance, withdrawals, bound pay types. */
    var money: BigDecimal = BigDecimal("0.00")
    var withdrawNum = 0
    val boundPayTypes = HashSet<Int>()

    val baseUrl: String
        get() = "http://localhost:${server.address.port}/"

    class Failure(val code: Int, message: String) : Exception(message)

    /** Answers [path] with what [handler] computes from the request's parameters. */
    fun route(path: String, handler: (Map<String, String>) -> Any?) {
        server.createContext("/$path") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty()
            val params = query.split('&').filter { it.contains('=') }.associate {
                val (key, value) = it.split('=', limit = 2)
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
            val reply = synchronized(this) {
                try {
                    mapOf("code" to 0, "msg" to "", "data" to handler(params))
                } catch (e: Failure) {
                    mapOf("code" to e.code, "msg" to e.message)
                }
            }
            val body = gson.toJson(reply).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    fun stop() = server.stop(0)

    companion object {
        private val gson = Gson()

        /** Starts on [port] of the loopback address; 0 takes a free one. */
        fun start(port: Int = 0): BackendServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val backend = BackendServer(server)
            backend.withdrawRoutes()
            backend.chatGroupRoutes()
            server.start()
            return backend
        }
    }
}
