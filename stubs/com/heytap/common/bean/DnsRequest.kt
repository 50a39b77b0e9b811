/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.bean

import com.heytap.httpdns.dnsList.DnsIndex

/** A lookup going down the lookup interceptors: the host's index, headers that steer it, and the url it serves. */
class DnsRequest(
    val addressInfo: DnsIndex,
    val url: String = "",
    val queryType: String = "A",
    val isRefresh: Boolean = false,
    private val headers: MutableMap<String, String> = mutableMapOf()
) {
    fun hasHeader(key: String, default: Boolean): Boolean = headers[key]?.let { it != "false" } ?: default

    fun header(key: String): String? = headers[key]

    fun setHeader(key: String, value: String) {
        headers[key] = value
    }
}
