/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.store

import com.heytap.common.iinterface.IDevice

/** Where the library reads the device facts from. */
interface ConfigStore {
    fun deviceInfo(): IDevice
}
