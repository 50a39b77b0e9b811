package com.heytap.nearx.cloudconfig.bean

/** A config at a version: its id, its type or status, and the version. */
data class ConfigUpdate(private val configId: String, private val status: Int, private val version: Int) {
    fun configId(): String = configId

    fun status(): Int = status

    fun version(): Int = version
}
