package com.heytap.nearx.cloudconfig.anotation

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.handler.ParameterHandler
import java.lang.reflect.Method
import java.lang.reflect.Type

/** Makes the handler of a service parameter that carries an annotation it supports. */
interface AnnotationParser {
    fun <T> createHandler(
        cloudConfigCtrl: CloudConfig, method: Method, paramIndex: Int, parameterType: Type,
        annotations: Array<Annotation>, annotation: Annotation
    ): ParameterHandler<T>

    fun supports(annotation: Annotation): Boolean
}
