/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

import java.io.IOException

/** No route to the server could be connected. */
class RouteException(val lastConnectException: IOException) : RuntimeException(lastConnectException)
