package com.heytap.dns

import com.heytap.common.iinterface.INetworkService
import com.heytap.nearx.cloudconfig.network.NetworkCallback
import com.heytap.nearx.taphttp.core.HeyCenter

/** Lets the cloud config client use the network when the library's network service says so. */
internal class HeyHttpClient(private val center: HeyCenter) : NetworkCallback {
    override fun isNetworkAvailable(): Boolean =
        HeyCenter.getService(INetworkService::class.java)?.isNetworkAvailable() ?: true
}
