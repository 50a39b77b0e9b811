/*
 * Bundles the updater's side services: it makes a DownloadStatus per config that reports to the
 * listener, forwards only a random sample of events to statistics, and logs update errors as
 * warnings.
 */
package com.heytap.nearx.cloudconfig.update

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.stat.DownloadStatus
import com.heytap.nearx.cloudconfig.stat.StatisticHandler
import java.util.Random

/** The updater's hooks: a status per download, statistics for the sampled share, and errors. */
class UpdateLogic(
    private val listener: ConfigStateListener,
    private val logger: Logger,
    private val statistics: StatisticHandler?,
    private val sampleRatio: Double
) {
    private val random = Random()

    /**
     * A missing type or version becomes 0 and a missing code becomes "", the same defaults
     * DownloadRequest uses.
     */
    fun newDownloadStatus(item: ConfigItem): DownloadStatus? =
        DownloadStatus(item.type() ?: 0, item.configCode().orEmpty(), item.version() ?: 0, listener)

    fun recordStat(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        // nextDouble is in [0,1), so ratio 0.25 records about a quarter of events, 0 records none
        // and 1 or more records all.
        if (statistics != null && random.nextDouble() < sampleRatio) {
            statistics.recordCustomEvent(context, categoryId, eventId, map)
        }
    }

    fun onUpdateError(message: String, e: Throwable) {
        logger.w("UpdateLogic", message, e)
    }
}
