/*
 * Reports the active network type from ConnectivityManager's active network info.
 */
package com.heytap.nearx.cloudconfig.network

import android.content.Context
import android.net.ConnectivityManager

object NetworkHelper {
    /** "WIFI", "MOBILE", or "UNKNOWN" without a connection. */
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): String {
        // A missing service gives null here and ends as "UNKNOWN".
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> "UNKNOWN"
            // Any connected type other than Wi-Fi, ethernet included, is reported as "MOBILE".
            info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            else -> "MOBILE"
        }
    }
}
