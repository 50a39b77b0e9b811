/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.manager

import android.content.Context
import com.heytap.common.Logger

/** Names of the files the library keeps for one app id. */
class AppStorage(context: Context, logger: Logger?, private val appId: String) {

    fun spName(): String = if (appId.isEmpty()) "network_settings" else "network_settings_$appId"

    /** The database name's suffix; "" shares the default database. */
    fun dbName(): String = appId
}
