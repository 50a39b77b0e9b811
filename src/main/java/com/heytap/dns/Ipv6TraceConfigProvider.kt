/*
 * Resolves keys for the four service classes that SdkInitializer registers when both the IPv6
 * switcher and tracing are enabled. The IpSwitchConfig and TraceConfig keys come from the configs
 * given at construction. The RetryUrlConfig and GslbConfig keys come from SdkInitializer's shared
 * fields, which are read on each call.
 */
package com.heytap.dns

import com.heytap.ipswitcher.config.IpSwitchConfig
import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.okhttp.trace.TraceConfig
import com.heytap.nearx.tap.GslbConfig
import com.heytap.nearx.tap.RetryUrlConfig
import com.heytap.trace.AppTraceConfig

internal class Ipv6TraceConfigProvider(
    private val ipv6Config: IPv6Config,
    private val appTraceConfig: AppTraceConfig
) : ConfigProvider {
    override fun configInfo(service: Class<*>): Pair<String, Int> {
        return when (service) {
            IpSwitchConfig::class.java -> {
                Pair(ipv6Config.ipv6ConfigCode, -1)
            }
            TraceConfig::class.java -> {
                Pair(appTraceConfig.traceConfigCode(), -1)
            }
            RetryUrlConfig::class.java -> {
                Pair(SdkInitializer.retryUrlKey, -1)
            }
            GslbConfig::class.java -> {
                Pair(SdkInitializer.gslbKey, -1)
            }
            else -> {
                // A class outside those four falls through to an empty key with the same -1.
                Pair("", -1)
            }
        }
    }
}
