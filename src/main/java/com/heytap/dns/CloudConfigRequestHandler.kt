package com.heytap.dns

import com.heytap.common.api.RequestHeaderHandler
import com.heytap.nearx.cloudconfig.CloudConfig

/** Tells servers which config product, at which newest version, the app holds. */
internal class CloudConfigRequestHandler(private val cloudConfig: CloudConfig) : RequestHeaderHandler {
    override fun handleRequestHeader(url: String): Map<String, String> =
        mapOf("TAP-CONFIG" to "${cloudConfig.productId()},${cloudConfig.directory().maxVersion()}")
}
