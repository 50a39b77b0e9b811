/*
 * Lists the states a config passes through, from build and cache or hard-code load to checking,
 * new version, loading, updated or failed. The updater's own events have default bodies that map
 * onto those states, so implementers write only the nine core callbacks. addListener and
 * onConfigLoaded do nothing unless overridden.
 */
package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.bean.ConfigUpdate

/**
 * The states a config goes through. The updater's own steps (checking, download start, error,
 * deletion, no host) are the same states under its names.
 */
interface ConfigStateListener {
    fun onConfigBuild(configIdList: List<String>)

    fun onCacheConfigLoaded(configList: List<ConfigUpdate>)

    fun onHardCodeLoaded(configList: List<ConfigUpdate>)

    fun onConfigVersionChecking(configId: String)

    fun onConfigNewVersion(configType: Int, configId: String, version: Int)

    fun onConfigLoading(configType: Int, configId: String, version: Int)

    fun onConfigUpdated(configType: Int, configId: String, version: Int, filePath: String)

    fun onConfigLoadFailed(configType: Int, configId: String, step: Int, throwable: Throwable?)

    fun onNetworkTypeChanged(networkType: String)

    fun addListener(configStateListener: ConfigStateListener) {}

    fun onConfigChecking(configId: String) = onConfigVersionChecking(configId)

    /**
     * A download start counts as two states, first new version and then loading, in that order.
     */
    fun onConfigDownloadStart(type: Int, configId: String, version: Int) {
        onConfigNewVersion(type, configId, version)
        onConfigLoading(type, configId, version)
    }

    fun onConfigError(type: Int, configId: String, errorCode: Int, throwable: Throwable?) =
        onConfigLoadFailed(type, configId, errorCode, throwable)

    /**
     * A deletion is reported as an update with the deleted version and path.
     */
    fun onConfigDeleted(type: Int, configId: String, version: Int, path: String) =
        onConfigUpdated(type, configId, version, path)

    fun onConfigLoaded(configId: String, version: Int) {}

    /**
     * A missing host is reported as a network type change.
     */
    fun onHostUnavailable(networkType: String) = onNetworkTypeChanged(networkType)
}
