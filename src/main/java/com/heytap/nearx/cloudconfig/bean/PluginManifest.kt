package com.heytap.nearx.cloudconfig.bean

import org.json.JSONArray

/** The plug-in files of a plug-in config, as its TapManifest lists them: name and MD5 each. */
class PluginManifest(private val plugins: List<Plugin> = emptyList()) {

    class Plugin(private val name: String, private val md5: String?) {
        fun name(): String = name

        fun md5(): String? = md5
    }

    fun plugins(): List<Plugin> = plugins

    companion object {
        /** [{"name":..,"md5":..}]; null when the bytes are no such list. */
        fun parse(bytes: ByteArray): PluginManifest? = try {
            val array = JSONArray(String(bytes))
            PluginManifest((0 until array.length()).map {
                val o = array.getJSONObject(it)
                Plugin(o.getString("name"), o.optString("md5").ifEmpty { null })
            })
        } catch (e: Exception) {
            null
        }
    }
}
