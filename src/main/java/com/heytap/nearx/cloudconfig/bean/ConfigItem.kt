package com.heytap.nearx.cloudconfig.bean

import org.json.JSONObject

/**
 * A config in an update answer: type (1 database, 2 file, 3 plugin), version (-1 deleted, -2 bad
 * data source, 0 stopped), the network it may download on (1 Wi-Fi only) and where to get it.
 */
data class ConfigItem(
    private val configCode: String?,
    private val type: Int?,
    private val version: Int?,
    private val netType: Int? = 0,
    private val url: String? = null,
    private val md5: String? = null
) {
    fun configCode(): String? = configCode

    fun type(): Int? = type

    fun version(): Int? = version

    fun netType(): Int? = netType

    fun url(): String? = url

    fun md5(): String? = md5

    companion object {
        fun parse(json: JSONObject): ConfigItem = ConfigItem(
            json.optString("config_code"), json.optInt("type"), json.optInt("version"),
            json.optInt("net_type"), json.optString("url").ifEmpty { null }, json.optString("md5").ifEmpty { null }
        )
    }
}
