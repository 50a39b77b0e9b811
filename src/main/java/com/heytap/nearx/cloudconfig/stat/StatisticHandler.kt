package com.heytap.nearx.cloudconfig.stat

import android.content.Context

/** Where the config client's statistics go. */
interface StatisticHandler {
    fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
}
