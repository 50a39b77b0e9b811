/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.provider

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.iinterface.IDevice
import com.heytap.common.manager.DeviceInfo
import com.heytap.common.store.ConfigStore

/** Device facts for code that runs without a center, read straight from the system. */
class ConfigProvider(context: Context, logger: Logger?) : ConfigStore {
    private val device = DeviceInfo(context, logger)

    override fun deviceInfo(): IDevice = device
}
