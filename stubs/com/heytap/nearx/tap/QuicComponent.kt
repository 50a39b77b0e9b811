/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

/** QUIC support: this build has no QUIC transport, so every call stays on HTTP. */
class QuicComponent {
    fun isAvailable(): Boolean = false
}
