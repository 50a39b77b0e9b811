/*
 * Stand-in for the network library (com.heytap.log, .logging, .baselib.utils, .nearx.net), which no
 * registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.nearx.net

import java.net.HttpURLConnection
import java.net.URL

/** An HTTP exchange's status code and body. */
class NetResponse(val code: Int, val body: ByteArray?) {
    fun bodyString(): String = body?.toString(Charsets.UTF_8).orEmpty()
}

/** Sends one HTTP request. */
interface HttpClient {
    fun execute(method: String, url: String, headers: Map<String, String>, body: ByteArray?): NetResponse

    companion object {
        /** A client on the JDK's HttpURLConnection. */
        val DEFAULT: HttpClient = object : HttpClient {
            override fun execute(method: String, url: String, headers: Map<String, String>, body: ByteArray?): NetResponse {
                val conn = URL(url).openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = method
                    conn.connectTimeout = 10000
                    conn.readTimeout = 10000
                    headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                    if (body != null) {
                        conn.doOutput = true
                        conn.outputStream.use { it.write(body) }
                    }
                    val code = conn.responseCode
                    val stream = if (code < HttpURLConnection.HTTP_BAD_REQUEST) conn.inputStream else conn.errorStream
                    return NetResponse(code, stream?.use { it.readBytes() })
                } finally {
                    conn.disconnect()
                }
            }
        }
    }
}
