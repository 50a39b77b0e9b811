package com.heytap.httpdns.serverHost

import java.net.HttpURLConnection

/** A DNS server's answer: its status code, body and message; null when no server answered. */
class ServerHostResponse(val code: Int, private val body: String?, private val message: String?) {

    val isSuccess: Boolean
        @JvmName("success") get() = code == HttpURLConnection.HTTP_OK

    fun isSuccess(): Boolean = isSuccess

    fun body(): String? = body

    fun message(): String? = message
}
