package com.heytap.httpdns.serverHost

object DnsServerConfig {
    object Config {
        /** The path of the all-net DNS lookup. */
        const val defaultRequest = "/v1/allnet"
    }
}
