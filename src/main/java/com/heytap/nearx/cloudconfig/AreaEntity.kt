package com.heytap.nearx.cloudconfig

import com.heytap.nearx.cloudconfig.anotation.FieldIndex

/** A config server for an area: its area name, host, country code and how it was found (1 config, 2 derived). */
class AreaEntity(
    @field:FieldIndex(1) var name: String = "",
    @field:FieldIndex(2) var host: String = "",
    @field:FieldIndex(3) var countryCode: String = "",
    @field:FieldIndex(4) private var type: Int = 0
) {
    fun areaCode(): String? = name

    fun host(): String = host

    fun countryCode(): String = countryCode

    fun type(): Int = type

    fun setType(type: Int) {
        this.type = type
    }

    override fun toString(): String = "AreaEntity($name, $host, $countryCode, $type)"
}
