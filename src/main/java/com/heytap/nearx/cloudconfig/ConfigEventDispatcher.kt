/*
 * Passes each event to every registered callback, in registration order, on the caller's thread.
 * The copy-on-write list lets callbacks register or unregister while an event is being dispatched.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.nearx.cloudconfig.adapter.ConfigUpdateCallback
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate
import java.util.concurrent.CopyOnWriteArrayList

/** Tells the registered callbacks of network and config changes. */
class ConfigEventDispatcher {
    /**
     * Each forEach walks a snapshot of this list, so a change made during dispatch only affects
     * later events.
     */
    private val callbacks = CopyOnWriteArrayList<ConfigUpdateCallback>()

    fun register(callback: ConfigUpdateCallback) {
        // Registering the same callback twice has no effect, so it is never told of one event
        // twice.
        callbacks.addIfAbsent(callback)
    }

    fun unregister(callback: ConfigUpdateCallback) {
        callbacks.remove(callback)
    }

    fun networkChanged(networkType: String) = callbacks.forEach { it.onNetworkChanged(networkType) }

    fun configListChanged(list: List<ConfigUpdate>) = callbacks.forEach { it.onConfigListChanged(list) }

    fun configChanged(configType: Int, configId: String, version: Int, path: String) =
        callbacks.forEach { it.onConfigChanged(configType, configId, version, path) }
}
