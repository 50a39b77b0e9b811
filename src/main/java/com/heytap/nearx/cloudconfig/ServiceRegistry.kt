/*
 * Keeps one service per class, keyed by class name in a concurrent map. put ignores null, throws
 * for non-instances and replaces any earlier entry, and get returns null when nothing is stored or
 * the cast fails.
 */
package com.heytap.nearx.cloudconfig

import java.util.concurrent.ConcurrentHashMap

class ServiceRegistry {

    private val services: MutableMap<String, Any> = ConcurrentHashMap()

    operator fun <T> get(clazz: Class<T>): T? {
        val name = clazz.name
        @Suppress("UNCHECKED_CAST")
        return services[name] as? T
    }

    fun <T> put(clazz: Class<T>, service: T?) {
        if (service == null) return
        if (!clazz.isInstance(service)) {
            throw IllegalArgumentException("make sure you have correct service, current $service is not instance of $clazz")
        }
        val name = clazz.name
        services[name] = service
    }
}
