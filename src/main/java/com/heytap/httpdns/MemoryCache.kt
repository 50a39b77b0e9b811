/*
 * Keeps lists of entries by string key in a concurrent map. A missing key reads as an empty list,
 * and each put replaces the whole list.
 */
package com.heytap.httpdns

import java.util.concurrent.ConcurrentHashMap

/** Entries by key, kept in memory beside the database. */
class MemoryCache<T> {
    class Store<T> {
        private val map = ConcurrentHashMap<String, List<T>>()

        fun get(key: String): List<T> = map[key] ?: emptyList()

        fun put(key: String, value: List<T>) {
            map[key] = value
        }

        fun remove(key: String) {
            map.remove(key)
        }

        fun clear() = map.clear()
    }

    private val store = Store<T>()

    fun store(): Store<T> = store
}
