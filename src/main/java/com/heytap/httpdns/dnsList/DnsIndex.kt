package com.heytap.httpdns.dnsList

/** The host and port a lookup is for. */
class DnsIndex(val host: String, val port: Int? = null) {
    fun host(): String = host

    fun port(): Int? = port
}
