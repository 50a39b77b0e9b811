/*
 * Collects the cloud config client's custom events as "category/event map" strings, appending only
 * while config.enable is true; events() returns the list itself.
 */
package com.heytap.dns

import android.content.Context
import com.heytap.nearx.cloudconfig.stat.StatisticHandler
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import java.util.concurrent.CopyOnWriteArrayList

/** The cloud config client's statistics, kept while call statistics are on. */
internal class HttpStat(private val config: HttpStatConfig) : StatisticHandler {
    /**
     * Copy-on-write, so events may be added from any thread while a reader iterates.
     */
    private val events = CopyOnWriteArrayList<String>()

    fun events(): List<String> = events

    override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        if (config.enable) events.add("$categoryId/$eventId $map")
    }
}
