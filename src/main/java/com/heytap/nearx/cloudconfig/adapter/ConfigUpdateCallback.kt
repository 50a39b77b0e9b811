package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.bean.ConfigUpdate

/** Told when the network changes, the config list changes, or a config changes. */
interface ConfigUpdateCallback {
    fun onNetworkChanged(networkType: String)

    fun onConfigListChanged(configIdList: List<ConfigUpdate>)

    fun onConfigChanged(configType: Int, configId: String, version: Int, path: String)
}
