/*
 * Maps the trace, retry-URL and GSLB service classes to their keys for the case where tracing is
 * on and the IPv6 switcher is off. The trace key comes from the AppTraceConfig given at
 * construction.
 */
package com.heytap.dns

import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.okhttp.trace.TraceConfig
import com.heytap.nearx.tap.GslbConfig
import com.heytap.nearx.tap.RetryUrlConfig
import com.heytap.trace.AppTraceConfig

internal class TraceConfigProvider(private val appTraceConfig: AppTraceConfig) : ConfigProvider {
    override fun configInfo(service: Class<*>): Pair<String, Int> {
        return when (service) {
            TraceConfig::class.java -> {
                // traceConfigCode() is called on every lookup rather than cached.
                Pair(appTraceConfig.traceConfigCode(), -1)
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
