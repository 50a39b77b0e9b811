package com.heytap.httpdns.allnet

/** What the app sets for all-net DNS, and the callback told of each connection result. */
class AllnetDnsConfig(
    private val enabled: Boolean,
    val region: String = "",
    val appId: String = "",
    val appSecret: String = "",
    private val callback: DnsCallback? = null
) {
    fun isEnabled(): Boolean = enabled

    fun appId(): String = appId

    fun appSecret(): String = appSecret

    fun callback(): DnsCallback? = callback
}
