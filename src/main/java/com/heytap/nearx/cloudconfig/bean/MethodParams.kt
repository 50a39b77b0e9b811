package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.cloudconfig.handler.ParameterHandler

/** A service method's config code and the handlers of its parameters, in order. */
class MethodParams(private val configCode: String, private val paramHandlers: Array<ParameterHandler<Any?>?>?) {
    fun configCode(): String = configCode

    fun paramHandlers(): Array<ParameterHandler<Any?>?>? = paramHandlers
}
