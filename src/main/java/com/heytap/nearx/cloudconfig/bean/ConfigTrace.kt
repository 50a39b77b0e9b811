/*
 * Holds the mutable record of one config as it moves through loading: its type, version, flags,
 * path, state code and current step. Setters overwrite fields with no checks or ordering. The
 * state listener is read from the directory on each call rather than stored.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.update.ConfigDirectory

/**
 * What is known of one config: its type, version, path, state (1 cached, 10 checking,
 * 20 new version, 40 loading, 101 updated, -8 removed, 200 failed) and the step it is on.
 */
class ConfigTrace(
    private val directory: ConfigDirectory,
    private val configId: String,
    private var configType: Int = 0,
    private var version: Int = 0,
    private var hardcode: Boolean = false,
    private var preload: Boolean = false
) {
    /**
     * Empty until a path is set.
     */
    private var path = ""
    /**
     * 0 is none of the listed states; it means no state has been set yet.
     */
    private var state = 0
    private var step = 0

    fun configId(): String = configId

    fun directory(): ConfigDirectory = directory

    /**
     * Returns whichever listener the directory holds at the time of the call.
     */
    fun stateListener(): ConfigStateListener = directory.stateListener

    fun configType(): Int = configType

    fun setConfigType(type: Int) {
        configType = type
    }

    fun version(): Int = version

    fun setVersion(version: Int) {
        this.version = version
    }

    fun isHardcode(): Boolean = hardcode

    fun setHardcode(hardcode: Boolean) {
        this.hardcode = hardcode
    }

    fun isPreload(): Boolean = preload

    fun setPreload(preload: Boolean) {
        this.preload = preload
    }

    fun configPath(): String = path

    fun setConfigPath(path: String) {
        this.path = path
    }

    fun state(): Int = state

    fun setState(state: Int) {
        this.state = state
    }

    fun currentStep(): Int = step

    fun setCurrentStep(step: Int) {
        this.step = step
    }

    /**
     * Leaves out the hardcode and preload flags and the step.
     */
    override fun toString(): String = "ConfigTrace($configId v$version type $configType state $state path $path)"
}
