/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.iinterface

import com.heytap.common.store.ConfigStore

interface IDeviceInfo : IDevice, ConfigStore {
    override fun deviceInfo(): IDevice = this
}
