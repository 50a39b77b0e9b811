/*
 * Tries the base urls given by DnsServerHost, in their order or shuffled, until the request's
 * check accepts an answer. That answer goes to the request's handler; when none is accepted, the
 * handler gets the last answer, or null. Each try is one GET of base url plus path plus query
 * values over HttpURLConnection, and each try is reported to the event listener.
 */
package com.heytap.httpdns.serverHost

import android.net.Uri
import android.os.SystemClock
import com.heytap.common.Logger
import com.heytap.event.HttpEventListener
import com.heytap.httpdns.env.DnsEnv
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends a request to the DNS servers one after another until one gives an answer the request
 * accepts; the request then makes its result of that answer, or of the last one.
 */
class DnsServiceClient(
    private val env: DnsEnv,
    private val logger: Logger,
    private val listener: HttpEventListener?,
    private val serverHost: DnsServerHost
) {
    fun <T> sendRequest(request: ServerHostRequest<T>): T? {
        // shuffled returns a new list, so each call with randomOrder may try the servers in a
        // different order.
        val hosts = serverHost.hosts().let { if (request.randomOrder) it.shuffled() else it }
        var last: ServerHostResponse? = null
        for (host in hosts) {
            last = get(host.trimEnd('/') + request.url, request.params)
            if (request.accepts(last)) return request.handle(last)
        }
        if (hosts.isEmpty()) logger.w("DnsServiceClient", "no DNS server set")
        // With no server set, the handler is called with null.
        return request.handle(last)
    }

    private fun get(base: String, params: Map<String, String>): ServerHostResponse? {
        val builder = Uri.parse(base).buildUpon()
        params.forEach { (k, v) -> builder.appendQueryParameter(k, v) }
        val url = builder.build().toString()
        val start = SystemClock.elapsedRealtime()
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            // Each server gets up to 5 seconds to connect and 5 seconds to read, so a full pass
            // over n servers can take about 10n seconds.
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            try {
                val code = conn.responseCode
                // Codes of 400 and above carry their body in the error stream, so a failed answer
                // still has its body read.
                val stream = if (code < HttpURLConnection.HTTP_BAD_REQUEST) conn.inputStream else conn.errorStream
                val body = stream?.bufferedReader()?.use { it.readText() }
                listener?.onHttpEnd(url, code, SystemClock.elapsedRealtime() - start, null)
                ServerHostResponse(code, body, conn.responseMessage)
            } finally {
                // The connection is disconnected whether reading the body succeeds or throws.
                conn.disconnect()
            }
        } catch (e: Exception) {
            logger.w("DnsServiceClient", "request $url failed", e)
            // A thrown request is reported with code 0 and gives null, which the request's check
            // then judges like any other answer.
            listener?.onHttpEnd(url, 0, SystemClock.elapsedRealtime() - start, e.toString())
            null
        }
    }
}
