/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

/** How often a failed connect to a host is tried again; a fixed number for every host. */
class ConnectRetryComponent(private val maxRetry: Int = 1) {
    fun getMaxRetryCount(host: String): Int = maxRetry
}
