/*
 * Reflection helpers for generic types, plus a network check. The raw-class and type-argument
 * lookups reach the Class behind parameterized, array and wildcard types. parameterError builds
 * argument errors that name the method and give the parameter's position counted from 1.
 */
package com.heytap.nearx.cloudconfig.util

import android.content.Context
import com.heytap.nearx.cloudconfig.api.NetworkType
import com.heytap.nearx.cloudconfig.network.NetworkHelper
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

object TypeUtils {
    /**
     * A generic array maps to the array class of its component's raw type, e.g. List<String>[]
     * gives List[]; type variables fall back to Object.
     */
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> Any::class.java
    }

    /**
     * Throws for an index outside the type's arguments.
     */
    fun getParameterType(index: Int, type: ParameterizedType): Type = type.actualTypeArguments[index]

    /** The index'th type argument, its upper bound for a wildcard. */
    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type =
        type.actualTypeArguments[index].let { if (it is WildcardType) it.upperBounds[0] else it }

    /**
     * True when a type variable, a wildcard or a null appears at any depth, e.g. Map<String, T> is
     * unresolvable and Map<String, Integer> is not.
     */
    fun hasUnresolvableType(type: Type?): Boolean = when (type) {
        is Class<*> -> false
        is ParameterizedType -> type.actualTypeArguments.any { hasUnresolvableType(it) }
        is GenericArrayType -> hasUnresolvableType(type.genericComponentType)
        is TypeVariable<*>, is WildcardType -> true
        else -> true
    }

    /**
     * The index counts from 0 but is shown counting from 1, so index 0 reads "(parameter #1)".
     */
    fun parameterError(method: Method, index: Int, message: String, vararg args: Any): RuntimeException =
        IllegalArgumentException(String.format(message, *args) + " (parameter #${index + 1}) for method " +
            method.declaringClass.simpleName + "." + method.name)

    /**
     * Any network type other than none counts as available.
     */
    fun isNetworkAvailable(context: Context): Boolean =
        NetworkHelper.getNetworkType(context) != NetworkType.noNetwork()
}
