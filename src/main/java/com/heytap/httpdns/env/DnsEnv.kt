package com.heytap.httpdns.env

/**
 * Which servers the DNS code asks: the environment, the region, and the HTTP DNS server base urls.
 * The urls default to the setting defaultServerHosts.
 */
class DnsEnv(
    private val apiEnv: EnvType,
    private val region: String,
    private val serverHosts: List<String> = defaultServerHosts
) {
    companion object {
        /** The HTTP DNS servers, as base urls such as "http://host:port". */
        @Volatile
        var defaultServerHosts: List<String> = emptyList()
    }

    fun env(): EnvType = apiEnv

    fun region(): String = region

    fun serverHosts(): List<String> = serverHosts

    /** All-net DNS serves release builds of a known region. */
    fun isAllnetEnabled(): Boolean = apiEnv == EnvType.RELEASE && region.isNotEmpty()
}
