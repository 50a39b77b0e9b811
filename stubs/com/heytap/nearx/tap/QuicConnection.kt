/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

/** A connection over QUIC, which knows its round-trip time. */
interface QuicConnection {
    fun rtt(): Long
}
