/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.iinterface

/** Whether the device is online now. */
interface INetworkService {
    fun isNetworkAvailable(): Boolean
}
