package com.heytap.httpdns.serverHost

/** Server hosts for code with no server list of its own: the environment's. */
object ServerHostFactory {
    fun create(env: com.heytap.httpdns.env.DnsEnv): DnsServerHost = DnsServerHost(env, null)
}
