/*
 * Stand-in for com.heytap.nearx.okhttp3, the network library's OkHttp under its own package, which no
 * registry serves. It hands on to the served OkHttp 3: its types stand in directly, and the few
 * additions the library made are small classes over them.
 */
package com.heytap.nearx.okhttp3

/** Resolves host names; SYSTEM asks the system resolver. */
interface Dns : okhttp3.Dns {
    companion object {
        val SYSTEM: Dns = object : Dns {
            override fun lookup(hostname: String): List<java.net.InetAddress> = okhttp3.Dns.SYSTEM.lookup(hostname)
        }
    }
}
