package com.heytap.httpdns.serverHost

import com.heytap.httpdns.env.DnsEnv

/** Where DNS requests go: the server base urls, and the paths of the server's api. */
class DnsServerHost(private val env: DnsEnv, private val manager: ServerHostManager?) {

    object Api {
        fun lookupUrl(): String = "/v1/lookup"

        fun whiteListUrl(): String = "/v1/whitelist"
    }

    fun hosts(): List<String> = manager?.servers()?.takeIf { it.isNotEmpty() } ?: env.serverHosts()

    companion object {
        fun create(env: DnsEnv, manager: ServerHostManager): DnsServerHost = DnsServerHost(env, manager)
    }
}
