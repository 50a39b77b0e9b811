package com.heytap.nearx.cloudconfig.handler

import com.heytap.nearx.cloudconfig.bean.QueryParams

/** Puts one argument of a service call into the query. */
abstract class ParameterHandler<T> {
    abstract fun apply(params: QueryParams, value: T?)
}
