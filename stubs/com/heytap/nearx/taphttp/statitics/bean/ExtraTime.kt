/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.nearx.taphttp.statitics.bean

/** The times of a DNS, connect or TLS step done again within one attempt. */
class ExtraTime {
    private var dns = 0L
    private var connect = 0L
    private var tls = 0L

    fun setDns(time: Long) {
        dns = time
    }

    fun setConnect(time: Long) {
        connect = time
    }

    fun setTls(time: Long) {
        tls = time
    }

    fun reset() {
        dns = 0L
        connect = 0L
        tls = 0L
    }

    override fun toString(): String = "$dns,$connect,$tls"
}
