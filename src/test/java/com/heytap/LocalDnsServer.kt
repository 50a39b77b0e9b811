package com.heytap

import com.heytap.httpdns.env.DnsEnv
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The HTTP DNS server of the tests, on 127.0.0.1: answers by path and query from the map given,
 * and counts the requests. Starting it points DnsEnv's default servers at it.
 */
class LocalDnsServer(private val answer: (path: String, query: String) -> String) : AutoCloseable {
    val received = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val query = exchange.requestURI.query.orEmpty()
            received.add(exchange.requestURI.path + "?" + query)
            val body = answer(exchange.requestURI.path, query).toByteArray()
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        DnsEnv.defaultServerHosts = listOf(url)
    }

    fun asked(path: String, host: String): Int = received.count { it.startsWith(path) && it.contains("dn=$host") }

    override fun close() = server.stop(0)

    companion object {
        fun waitUntil(done: () -> Boolean): Boolean {
            repeat(300) {
                if (done()) return true
                Thread.sleep(30)
            }
            return done()
        }
    }
}
