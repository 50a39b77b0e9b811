package com.heytap.nearx.cloudconfig.bean

/** A config at a version: its id, its type, and the version. */
data class ConfigUpdate(private val configId: String, private val configType: Int, private val version: Int) {
    fun configId(): String = configId

    fun configType(): Int = configType

    fun version(): Int = version
}
