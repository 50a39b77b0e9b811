package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.bean.MethodParams
import java.lang.reflect.Type

/** Turns a config service method's call into its return value. */
interface CallAdapter<T, R> {
    fun adapt(configCode: String?, methodParams: MethodParams, args: Array<Any>): R?

    /** Gives an adapter for the return types it knows, else null. */
    interface Factory {
        fun get(returnType: Type, annotations: Array<out java.lang.annotation.Annotation>, cloudConfig: CloudConfig): CallAdapter<*, *>?
    }
}
