/*
 * Maps service classes to keys the same way as DefaultConfigProvider, and adds IpSwitchConfig,
 * whose key comes from the IPv6Config given at construction. SdkInitializer uses this provider
 * when the IPv6 switcher is on and tracing is off.
 */
package com.heytap.dns

import com.heytap.ipswitcher.config.IpSwitchConfig
import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.tap.GslbConfig
import com.heytap.nearx.tap.RetryUrlConfig

internal class Ipv6ConfigProvider(private val ipv6Config: IPv6Config) : ConfigProvider {
    override fun configInfo(service: Class<*>): Pair<String, Int> {
        return when (service) {
            IpSwitchConfig::class.java -> {
                // The property is read on every call, so the key is whatever ipv6ConfigCode holds
                // at lookup time.
                Pair(ipv6Config.ipv6ConfigCode, -1)
            }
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
