/*
 * Resolves a service call to a query result. dispatch runs the query over the config's stored
 * entities through the executor and returns the result directly. For an observable return it
 * builds an Observable instead: the query runs again for each subscriber, and an update watcher on
 * cloudConfig pushes a fresh result whenever this config code changes.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.OnSubscribe

/**
 * Runs a query against a config's stored entities. For an Observable return, each subscriber gets
 * the result, and again whenever the config is updated, until it completes.
 */
class QueryDispatcher private constructor(
    private val cloudConfig: CloudConfig,
    private val configCode: String,
    private val isObservable: Boolean
) {
    companion object {
        fun create(cloudConfig: CloudConfig, configCode: String, isObservable: Boolean) =
            QueryDispatcher(cloudConfig, configCode, isObservable)
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> dispatch(queryParams: QueryParams, executor: QueryExecutor): R? {
        // Queries the stored entities afresh on each call, so every emission reflects the current
        // data.
        val run = { executor.executeQuery<Any?, Any>(queryParams, cloudConfig.queryEntities(configCode, queryParams)) }
        if (!isObservable) return run() as R?
        lateinit var observable: Observable<Any>
        // Watchers get the code of any updated config, so updates to other configs are ignored. A
        // null result is not emitted.
        val onUpdate: (String) -> Unit = { updated -> if (updated == configCode) run()?.let { observable.onNext(it) } }
        observable = Observable.create(object : OnSubscribe<Any> {
            override fun call(subscriber: (Any) -> Unit) {
                run()?.let { subscriber(it) }
            }
        }, { cloudConfig.removeUpdateWatcher(onUpdate) })
        // The watcher is added only after observable is assigned, so onUpdate never reads it
        // uninitialised.
        cloudConfig.addUpdateWatcher(onUpdate)
        return observable as R
    }
}
