package com.heytap.nearx.cloudconfig.bean

/** A config asked about in an update check, with the version held here. */
data class ConfigRequestItem(private val configCode: String?, private val version: Int) {
    fun configCode(): String? = configCode

    fun version(): Int = version
}
