package com.heytap.httpdns.env

import android.content.Context
import android.content.SharedPreferences
import com.heytap.common.Logger
import com.heytap.common.iinterface.IDevice
import com.heytap.common.store.ConfigStore
import java.util.concurrent.ExecutorService

/** What the DNS code runs on: context, log, settings, device facts and the thread pool. */
class DeviceResource(
    val context: Context,
    val logger: Logger,
    val preferences: SharedPreferences,
    private val store: ConfigStore,
    val executor: ExecutorService
) {
    fun context(): Context = context

    fun logger(): Logger = logger

    fun deviceInfo(): IDevice = store.deviceInfo()
}
