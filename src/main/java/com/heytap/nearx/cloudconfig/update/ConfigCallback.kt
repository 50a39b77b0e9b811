package com.heytap.nearx.cloudconfig.update

import com.heytap.nearx.cloudconfig.bean.ConfigUpdate

/** What the state dispatcher tells the client of. */
interface ConfigCallback {
    fun onNewVersion(configId: String, configType: Int, version: Int)

    fun onUpdated(configUpdate: ConfigUpdate)

    fun onFailure(throwable: Throwable)
}
