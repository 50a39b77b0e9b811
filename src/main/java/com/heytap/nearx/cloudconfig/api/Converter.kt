package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfig
import java.lang.reflect.Type

/** Turns a stored value into the type a service asks for. */
interface Converter<In, Out> {
    fun convert(value: In): Out?

    /** Gives a converter for the types it knows, else null. */
    open class ConverterFactory {
        open fun <In, Out> createConverter(cloudConfig: CloudConfig, inType: Type, outType: Type): Converter<In, Out>? = null
    }

    /** Turns a query's field names into stored column names; as it stands, it keeps them. */
    open class QueryConverter : Convertible {
        override fun convertQuery(value: Map<String, String>): Map<String, String> = value
    }
}

/** Maps a query's field names to stored columns. */
interface Convertible {
    fun convertQuery(value: Map<String, String>): Map<String, String>
}
