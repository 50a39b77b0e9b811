/*
 * Turns a call on a config interface method into a query and hands it to a dispatcher. The factory
 * reads the method's return type: a type that is not Observable is used as the entity type
 * directly. Observable<Foo> instead yields Foo's raw class and marks the adapter as observable.
 * adapt builds QueryParams from the config code and three types, lets each parameter handler write
 * its argument into it, then dispatches with this adapter as the executor.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.call.CallAdapter
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.util.TypeUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * @suppress
 */
open class ResponseAdapter<T, R> protected constructor(
        private val cloudConfig: CloudConfig,
        private val returnType: Type,
        private val entityType: Type,
        private val isObservable: Boolean
) : CallAdapter<T, R>, QueryExecutor {

    /**
     * Query execution is delegated to the default executor, which the dispatcher reaches through
     * this adapter.
     */
    override fun <ResultT, ReturnT> executeQuery(queryParams: QueryParams, list: List<ResultT>?): ReturnT? {
        return QueryExecutor.defaultExecutor().executeQuery(queryParams, list)
    }

    override fun adapt(configCode: String?, methodParams: MethodParams, args: Array<Any>): R? {
        // An explicit configCode overrides the method's own, and the same choice is made again for
        // the dispatcher.
        val queryParams = QueryParams(configCode
                ?: methodParams.configCode(),
                types = listOf(returnType, entityType, getResponseType()))

        // Arguments are taken in order, one for each non-null handler
        var argIndex = 0
        methodParams.paramHandlers()?.forEach { handler ->
            if (handler != null) {
                // argIndex advances only when a handler runs, so the non-null handlers must line
                // up with args. More such handlers than arguments throws an index error.
                handler.apply(queryParams, args[argIndex++])
            }
        }
        queryParams.putExtra("config_code", queryParams.configCode())
        return QueryDispatcher.create(cloudConfig, configCode
                ?: methodParams.configCode(), isObservable).dispatch(queryParams, this)
    }

    /**
     * For a List entity, the element class is returned. List<Foo> gives Foo, and for
     * Observable<List<Foo>> the first bound is List<Foo>, whose own bound gives Foo.
     */
    open fun getResponseType(): Type {
        return if (entityType == List::class.java) {
            val entityClazz = TypeUtils.getParameterUpperBound(0, returnType as ParameterizedType)

            TypeUtils.getRawType(if (isObservable) TypeUtils.getParameterUpperBound(0, entityClazz as ParameterizedType) else entityClazz)
        } else {
            entityType
        }
    }

    companion object {
        val factory: CallAdapter.Factory = object : CallAdapter.Factory {
            override fun create(returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): CallAdapter<*, *>? {

                val entityClazz = TypeUtils.getRawType(returnType)
                if (entityClazz != Observable::class.java) {
                    return ResponseAdapter<Any, Any>(cloudConfig, returnType, entityClazz, false)
                }

                // A raw Observable has no type argument to read the element type from.
                if (returnType !is ParameterizedType) {
                    throw IllegalStateException("Observable return type must be parameterized"
                            + " as Observable<Foo> or Observable<? extends Foo>")

                }

                // Observable<? extends Foo> resolves to Foo through the upper bound, and a generic
                // Foo<X> is reduced to its raw class Foo.
                val responseType = TypeUtils.getRawType(TypeUtils.getParameterUpperBound(0, returnType))
                return ResponseAdapter<Any, Any>(cloudConfig, returnType, responseType, true)
            }
        }
    }
}
