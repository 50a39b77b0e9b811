package com.heytap.httpdns.serverHost

import com.heytap.httpdns.env.DnsEnv

/** Server hosts for code with no server list of its own: the environment's. */
object ServerHostFactory {
    fun create(env: DnsEnv): DnsServerHost = DnsServerHost(env, null)
}
