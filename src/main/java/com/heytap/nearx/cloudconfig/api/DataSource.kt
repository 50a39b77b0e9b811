package com.heytap.nearx.cloudconfig.api

/** Work that gives one result. */
interface DataSource<T> {
    fun process(): T
}
