/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

object Version {
    const val VERSION = "3.14.9"

    fun userAgent(): String = "okhttp/$VERSION"
}
