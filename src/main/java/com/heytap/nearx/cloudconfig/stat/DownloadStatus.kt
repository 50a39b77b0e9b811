package com.heytap.nearx.cloudconfig.stat

import android.content.Context
import com.heytap.nearx.cloudconfig.api.ConfigStateListener

/**
 * How a config download went: its steps (2 unpacking, 3 cleaning up, 4 done, -6 check failed),
 * an error code and the error. Done tells the listener the config is updated at its path.
 */
class DownloadStatus(
    private val type: Int,
    private val configId: String,
    private val version: Int,
    private val listener: ConfigStateListener?
) {
    private var errorCode = 0
    private var error: Throwable? = null
    private val steps = mutableListOf<Int>()
    private var path: String? = null

    fun onStatus(step: Int, path: String? = null) {
        steps.add(step)
        if (path != null) this.path = path
        if (step == 4) listener?.onConfigUpdated(type, configId, version, path ?: this.path.orEmpty())
    }

    fun onError(e: Throwable) {
        error = e
        if (errorCode == 0) errorCode = -1
    }

    fun setErrorCode(code: Int) {
        errorCode = code
    }

    fun errorCode(): Int = errorCode

    fun errorMessage(): String = error?.message ?: if (errorCode != 0) "error $errorCode" else ""

    fun isSuccess(): Boolean = errorCode == 0 && error == null && steps.contains(4)

    fun steps(): List<Int> = steps

    fun path(): String? = path

    /** The download's figures for the statistics. */
    fun statMap(context: Context): Map<String, String> = mapOf(
        "config_id" to configId, "version" to version.toString(), "success" to isSuccess().toString(),
        "error_code" to errorCode.toString(), "steps" to steps.joinToString(",")
    )
}
