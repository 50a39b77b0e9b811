/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

import com.heytap.nearx.okhttp3.Address

/** The connection a call is using to its address; clearing it makes the next attempt connect anew. */
class StreamAllocation(val address: Address?) {
    var connected = false
        private set

    fun acquire() {
        connected = true
    }

    fun clearConnection() {
        connected = false
    }
}
