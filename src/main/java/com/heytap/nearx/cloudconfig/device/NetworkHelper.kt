/*
 * Delegates network type lookup to network.NetworkHelper.
 */
package com.heytap.nearx.cloudconfig.device

import android.content.Context

object NetworkHelper {
    fun networkType(context: Context): String = com.heytap.nearx.cloudconfig.network.NetworkHelper.getNetworkType(context)
}
