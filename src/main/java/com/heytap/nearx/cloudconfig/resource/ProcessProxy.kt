package com.heytap.nearx.cloudconfig.resource

import com.heytap.nearx.cloudconfig.api.DataSource

/** Runs a source's work once, on first demand, and keeps the result. */
abstract class ProcessProxy<In, Out>(private val source: DataSource<Out>) {
    private val value by lazy { source.process() }

    fun getResult(): Out = value
}
