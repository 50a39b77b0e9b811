package com.heytap.dns

import com.heytap.common.api.ResponseHeaderInterceptor
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * A server that answers "TAP-CONFIG: <product>,<version>" with a version newer than the app's
 * makes the config client check for updates.
 */
internal class CloudConfigResponseInterceptor(
    private val cloudConfig: CloudConfig,
    private val center: HeyCenter,
    private val productId: String
) : ResponseHeaderInterceptor {
    override fun intercept(url: String, headerGet: (String) -> String?) {
        val parts = headerGet("TAP-CONFIG")?.split(",") ?: return
        val version = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: return
        if (parts[0].trim() == productId && version > cloudConfig.directory().maxVersion()) {
            center.logger.d("CloudConfig", "server has config version $version")
            cloudConfig.refresh()
        }
    }
}
