package com.heytap.nearx.cloudconfig.bean

import org.json.JSONObject

/** The answer of an update check: its code, the newest version of all, and the configs. */
class UpdateResponse(private val code: Int, private val maxVersion: Int?, private val items: List<ConfigItem>?) {
    fun code(): Int = code

    fun maxVersion(): Int? = maxVersion

    fun items(): List<ConfigItem>? = items

    companion object {
        /** {"code":200,"max_version":n,"items":[{...}]} */
        fun parse(body: String): UpdateResponse {
            val json = JSONObject(body)
            val array = json.optJSONArray("items")
            val items = array?.let { a -> (0 until a.length()).map { ConfigItem.parse(a.getJSONObject(it)) } }
            return UpdateResponse(json.optInt("code"), if (json.has("max_version")) json.getInt("max_version") else null, items)
        }
    }
}
