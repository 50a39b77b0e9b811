/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

import com.heytap.common.iinterface.INetworkService

/** Online unless told otherwise, for code that has no context to ask the system with. */
class NetworkService(private val online: () -> Boolean = { true }) : INetworkService {
    override fun isNetworkAvailable(): Boolean = online()
}
