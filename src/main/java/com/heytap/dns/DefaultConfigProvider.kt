/*
 * Maps a cloud-config service class to a key paired with -1. RetryUrlConfig and GslbConfig take
 * their keys from SdkInitializer's mutable fields, and any other class gets an empty key.
 */
package com.heytap.dns

import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.tap.GslbConfig
import com.heytap.nearx.tap.RetryUrlConfig

internal class DefaultConfigProvider() : ConfigProvider {
    override fun configInfo(service: Class<*>): Pair<String, Int> {
        return when (service) {
            RetryUrlConfig::class.java -> {
                Pair(SdkInitializer.retryUrlKey, -1)
            }
            GslbConfig::class.java -> {
                Pair(SdkInitializer.gslbKey, -1)
            }
            else -> {
                Pair("", -1)
            }
        }
    }
}
