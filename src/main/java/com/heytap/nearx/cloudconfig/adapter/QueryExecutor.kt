package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.util.TypeUtils
import java.lang.reflect.ParameterizedType

/** Turns the entities a query found into the service method's return value. */
interface QueryExecutor {
    fun <ResultT, ReturnT> executeQuery(queryParams: QueryParams, list: List<ResultT>?): ReturnT?

    companion object {
        private val default = object : QueryExecutor {
            /** A List return gets the list; any other the first entity, else the default value. */
            @Suppress("UNCHECKED_CAST")
            override fun <ResultT, ReturnT> executeQuery(queryParams: QueryParams, list: List<ResultT>?): ReturnT? {
                var type = queryParams.types.firstOrNull()
                if (type != null && TypeUtils.getRawType(type) == Observable::class.java && type is ParameterizedType) {
                    type = TypeUtils.getParameterUpperBound(0, type)
                }
                return if (type != null && TypeUtils.getRawType(type) == List::class.java) {
                    (list ?: emptyList<ResultT>()) as ReturnT
                } else {
                    (list?.firstOrNull() ?: queryParams.defaultValue()) as ReturnT?
                }
            }
        }

        fun defaultExecutor(): QueryExecutor = default
    }
}
