package com.heytap.nearx.cloudconfig.network

/** Whether the app lets the config client use the network now. */
interface NetworkCallback {
    fun isNetworkAvailable(): Boolean
}
