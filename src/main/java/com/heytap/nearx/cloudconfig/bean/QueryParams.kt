package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type

/**
 * A query of a config: the field values rows must have, extras the adapters pass along, the
 * value to give when nothing matches, and the types involved (return, entity, response).
 */
class QueryParams(
    private val configCode: String,
    private val defaultValue: Any? = null,
    val types: List<Type> = emptyList()
) {
    private val queryMap = LinkedHashMap<String, String>()
    private val extras = LinkedHashMap<String, Any?>()

    fun configCode(): String = configCode

    fun queryMap(): MutableMap<String, String> = queryMap

    fun putExtra(key: String, value: Any?) {
        extras[key] = value
    }

    fun extras(): Map<String, Any?> = extras

    fun defaultValue(): Any? = defaultValue
}
