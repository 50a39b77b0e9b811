package com.heytap.httpdns

import java.util.concurrent.CopyOnWriteArrayList

/** Tells the HTTP client that a host's addresses changed, so it drops connections to old ones. */
object DnsChangeNotifier {
    private val listeners = CopyOnWriteArrayList<(String, List<String>) -> Unit>()

    fun register(listener: (String, List<String>) -> Unit) {
        listeners.add(listener)
    }

    fun unregister(listener: (String, List<String>) -> Unit) {
        listeners.remove(listener)
    }

    fun notifyIpListChanged(host: String, ips: List<String>) {
        listeners.forEach { it(host, ips) }
    }
}
