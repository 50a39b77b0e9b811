/*
 * Records the state of each configuration as lifecycle events arrive, then passes each event on to
 * every registered listener. New-version, updated and failed events also go to the ConfigCallback.
 * Each handler except onConfigLoadFailed creates a ConfigTrace in configMap the first time it sees
 * an ID, then sets that trace's type, version, path, step or state code. preloadedIds keeps the
 * IDs named in onConfigBuild, so a trace is marked as preloaded whether it was created before or
 * after that call. Listeners are told only after the trace is updated, and each handler loops over
 * a snapshot copy of the listener list.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.logging.Logger
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.update.ConfigCallback
import com.heytap.nearx.cloudconfig.update.ConfigDirectory
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class ConfigStateDispatcher(
    private val callback: ConfigCallback,
    private val dirConfig: ConfigDirectory,
    private val logger: Logger
) : ConfigStateListener {

    /**
     * Holds each ID once, in the order onConfigBuild first received it, because IDs already
     * present are filtered out before adding.
     */
    private val preloadedIds: CopyOnWriteArrayList<String> = CopyOnWriteArrayList<String>()
    /**
     * One trace per config ID, created by whichever event names that ID first.
     */
    private val configMap: ConcurrentHashMap<String, ConfigTrace> = ConcurrentHashMap()

    private val listeners: CopyOnWriteArrayList<ConfigStateListener> =
        CopyOnWriteArrayList<ConfigStateListener>()

    /**
     * Preloaded IDs come first, followed by IDs known only from events; e.g. preloaded [a, b] and
     * map keys {b, c} give [a, b, c]. When the map is empty, the preloadedIds list itself is
     * returned.
     */
    fun getAllConfigIds(): List<String> {
        return if (configMap.isNotEmpty()) {
            preloadedIds + configMap.keys.filter { !preloadedIds.contains(it) }
        } else {
            preloadedIds
        }
    }

    override fun onConfigBuild(configIdList: List<String>) {
        logDebug("onConfigBuild and preload.. $configIdList")
        if (configIdList.isNotEmpty()) {
            // The lock keeps the filter and addAll steps together across concurrent onConfigBuild
            // calls, so an ID is not added twice.
            synchronized(preloadedIds) {
                val preloadIds = configIdList.filter { configId ->
                    preloadedIds.contains(configId).not()
                }
                // Traces that earlier events already created are marked here, while traces created
                // later read preloadedIds when they are constructed.
                preloadIds.forEach { configId ->
                    configMap[configId]?.setPreload(true)
                }
                preloadedIds.addAll(preloadIds)
            }
            // Listeners receive the whole input list, including IDs that were already preloaded.
            listeners.toList().forEach { listener -> listener.onConfigBuild(configIdList) }
        }
    }

    override fun onCacheConfigLoaded(configList: List<ConfigUpdate>) {
        logDebug("onConfig cached .. $configList")

        configList.forEach {
            // The directory's recorded version is updated for every cached entry, whether or not a
            // trace exists yet.
            dirConfig.updateConfigVersion(it.configId(), it.version())
            if(configMap[it.configId()] == null){
                // A trace created from the cache gets false for its fifth argument, which
                // onHardCodeLoaded passes as true.
                configMap[it.configId()] = ConfigTrace(
                    dirConfig, it.configId(), it.configType(), it.version(),
                    false, preloadedIds.contains(it.configId())
                ).also { _ ->
                    logDebug("new Trace[${it.configId()}] is create when onCacheConfigLoaded....")
                }

            }else {
                // An existing trace keeps its hardcode flag; only the type, version and preload
                // flag are refreshed.
                configMap[it.configId()]!!.let { config ->
                    config.setConfigType(it.configType())
                    config.setVersion(it.version())
                    config.setPreload(preloadedIds.contains(it.configId()))
                }
            }

            configMap[it.configId()]?.let { configTrace ->
                // resolve the local file path of the cached version
                configTrace.setConfigPath(
                    configTrace.directory().configPath(
                        it.configId(), it.version(), it.configType()
                    )
                )
                // State code 1 is set only after the path for the cached version has been stored.
                configTrace.setState(1)
            }
        }
        listeners.toList().forEach { listener -> listener.onCacheConfigLoaded(configList) }
    }


    override fun onHardCodeLoaded(configList: List<ConfigUpdate>) {
        logDebug("on hardcoded Configs copied and preload.. $configList")

        configList.forEach {
            // Unlike onCacheConfigLoaded, this handler neither records the version in the
            // directory nor sets a path or state.
            if(configMap[it.configId()] == null){
                configMap[it.configId()] = ConfigTrace(
                    dirConfig, it.configId(), it.configType(), it.version(),
                    true, preloadedIds.contains(it.configId())
                ).also { _ ->
                    logDebug("new Trace[${it.configId()}] is create when onHardCodeLoaded....")
                }
            }else {
                configMap[it.configId()]!!.let { config ->
                    config.setConfigType(it.configType())
                    config.setVersion(it.version())
                    config.setHardcode(true)
                    config.setPreload(preloadedIds.contains(it.configId()))
                }

            }
        }
        listeners.toList().forEach { listener -> listener.onHardCodeLoaded(configList) }
    }


    override fun onConfigVersionChecking(configId: String) {
        // A trace first seen here starts with type 0 and version 0.
        if(configMap[configId] == null){
            configMap[configId] = ConfigTrace(
                dirConfig, configId, 0,
                0,false,preloadedIds.contains(configId)
            ).also {
                logDebug("new Trace[$configId] is create when onConfigVersionChecking....")
            }
        }
        configMap[configId]?.setState(10)
        listeners.toList().forEach { listener -> listener.onConfigVersionChecking(configId) }
    }


    override fun onConfigNewVersion(configType: Int, configId: String, version: Int) {
        // The version is not stored on the trace; it goes only to the listeners and the callback.
        if(configMap[configId] == null){
            configMap[configId] = ConfigTrace(
                dirConfig,configId
            ).also {
                logDebug("new Trace[$configId] is create when onConfigNewVersion....")
            }
        }
        configMap[configId]?.let { configTrace ->
            configTrace.setConfigType(configType)
            configTrace.setState(20)
        }
        listeners.toList().forEach { listener ->
            listener.onConfigNewVersion(
                configType,
                configId,
                version
            )
        }
        // The callback runs after every listener has been notified.
        callback.onNewVersion(configId, configType, version)
    }

    
    override fun onConfigLoading(configType: Int, configId: String, version: Int) {
        if(configMap[configId] == null){
            configMap[configId] = ConfigTrace(
                dirConfig,configId
            ).also {
                logDebug("new Trace[$configId] is create when onConfigLoading....")
            }
        }
        configMap[configId]?.let { configTrace ->
            configTrace.setCurrentStep(version)
            configTrace.setState(40)
        }
        listeners.toList().forEach { listener ->
            listener.onConfigLoading(
                configType,
                configId,
                version
            )
        }
    }

    
    override fun onConfigUpdated(configType: Int, configId: String, version: Int, filePath: String) {
        logDebug("onConfigUpdated .. [$configId, $configType, $version] -> $filePath")
        // An empty filePath skips the directory update, but the trace below still receives the
        // path, version and state.
        if (filePath.isNotEmpty()){
            dirConfig.updateConfigVersion(configId,version)
        }

        if(configMap[configId] == null){
            configMap[configId] = ConfigTrace(
                dirConfig,configId
            ).also {
                logDebug("new Trace[$configId] is create when onConfigUpdated....")
            }
        }
        configMap[configId]?.let { configTrace ->
            configTrace.setConfigType(configType)
            configTrace.setConfigPath(filePath)
            configTrace.setVersion(version)
            // For example, version 3 gives state 101, and version 0 or any negative version gives
            // -8.
            configTrace.setState(if (version > 0) 101 else -8)
        }

        listeners.toList().forEach { listener ->
            listener.onConfigUpdated(configType, configId, version, filePath)
        }
        // The callback receives the update even when the version is not positive.
        val configUpdate = ConfigUpdate(configId, configType, version)
        callback.onUpdated(configUpdate)

    }

    
    override fun onConfigLoadFailed(configType: Int, configId: String, step: Int, throwable: Throwable?) {
        logInfo("onConfig loading failed.. [$configId, $configType] -> $step(message:$throwable)")

        // No trace is created for an ID not seen before; only an existing trace gets the step and
        // state 200.
        configMap[configId]?.let { configTrace ->
            configTrace.setCurrentStep(step)
            configTrace.setState(200)
        }

        listeners.toList().forEach { listener ->
            listener.onConfigLoadFailed(configType, configId, step, throwable)
        }
        // A null throwable is replaced, so the callback always receives an exception that carries
        // the step.
        callback.onFailure(throwable ?: IllegalStateException("download failed, current step is $step"))
    }

    
    override fun onNetworkTypeChanged(networkType: String) {
        listeners.toList().forEach { listener -> listener.onNetworkTypeChanged(networkType) }
    }

    override fun addListener(configStateListener: ConfigStateListener) {
        // Registering the same listener again (by equals) has no effect.
        if (!listeners.contains(configStateListener)) {
            listeners.add(configStateListener)
        }
    }
    

    private fun logDebug(message: String) {
        this.logger.debug("ConfigState", message)
    }

    private fun logInfo(message: String) {
        this.logger.info("ConfigState", message)
    }

    /**
     * Returns the stored trace or stores a new one holding only the directory and ID, so later
     * events update that same object.
     */
    internal fun getOrCreateTrace(configId: String): ConfigTrace {
        return configMap.getOrPut(configId) {
            ConfigTrace(dirConfig, configId).also {
                logDebug("new Trace[$configId] is created.")
            }
        }
    }
}
