/*
 * Adds a Factory that receives Kotlin annotations. get forwards to create after copying the array.
 */
package com.heytap.nearx.cloudconfig.call

import com.heytap.nearx.cloudconfig.CloudConfig
import java.lang.reflect.Type

/** A CallAdapter whose factory is asked through create. */
interface CallAdapter<T, R> : com.heytap.nearx.cloudconfig.api.CallAdapter<T, R> {

    interface Factory : com.heytap.nearx.cloudconfig.api.CallAdapter.Factory {
        fun create(returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): CallAdapter<*, *>?

        override fun get(returnType: Type, annotations: Array<out java.lang.annotation.Annotation>, cloudConfig: CloudConfig) =
            create(returnType, Array(annotations.size) { annotations[it] as Annotation }, cloudConfig)
    }
}
