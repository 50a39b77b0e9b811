package com.heytap.nearx.cloudconfig.resource

import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate

/** A fetched config: whether it came, the file it is in, and which config at which version. */
class DownloadResult(
    private val success: Boolean,
    private val filePath: String?,
    private val configUpdate: ConfigUpdate?,
    private val configItem: ConfigItem? = null
) {
    fun isSuccess(): Boolean = success

    fun filePath(): String? = filePath

    fun configUpdate(): ConfigUpdate? = configUpdate

    fun configInfo(): ConfigItem? =
        configItem ?: configUpdate?.let { ConfigItem(it.configId(), it.configType(), it.version()) }
}
