/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.manager

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.heytap.common.Logger
import com.heytap.common.iinterface.IDeviceInfo
import java.util.Locale

/** Reads the device's network facts from the system services. */
class DeviceInfo(private val context: Context, private val logger: Logger?) : IDeviceInfo {

    private fun telephony(): TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    override fun carrier(): String = try {
        telephony()?.networkOperatorName.orEmpty()
    } catch (e: Exception) {
        logger?.w("DeviceInfo", "carrier", e)
        ""
    }

    @Suppress("DEPRECATION")
    override fun netType(): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo ?: return "NONE"
        if (!info.isConnected) return "NONE"
        return if (info.type == ConnectivityManager.TYPE_WIFI) "WIFI" else "MOBILE"
    }

    override fun ispCode(): String = try {
        telephony()?.simOperator.orEmpty()
    } catch (e: Exception) {
        ""
    }

    override fun countryCode(): String = Locale.getDefault().country
}
