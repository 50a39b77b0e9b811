/*
 * Stand-in for the network library (com.heytap.nearx.okhttp, .nearx.taphttp), which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.nearx.okhttp.extension

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.iinterface.IUnexpectedCallback
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.EnvType
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.trace.AppTraceConfig
import java.util.concurrent.ExecutorService

/** What the app sets for the network library; each part reads its own settings. */
class HeyConfig(
    val context: Context?,
    val appId: String = "",
    val logLevel: LogLevel = LogLevel.LEVEL_WARNING,
    val logHook: Logger.ILogHook? = null,
    val heyTapId: String? = null,
    val apiEnv: EnvType = EnvType.RELEASE,
    val httpDnsConfig: DnsConfig = DnsConfig(),
    val extDnsConf: AllnetDnsConfig = AllnetDnsConfig(false),
    val statConfig: HttpStatConfig = HttpStatConfig(),
    val iPv6Config: IPv6Config = IPv6Config(),
    val appTraceConfig: AppTraceConfig = AppTraceConfig(),
    val threadPool: ExecutorService? = null,
    val enableQuic: Boolean = false,
    val defUserAgent: String? = null,
    val unexpectedCallback: IUnexpectedCallback? = null,
    val cloudProductId: String = "",
    val cloudRegion: String = "",
    val channelId: String = "",
    val builderNum: String = ""
) {
    override fun toString(): String = "HeyConfig(appId=$appId, env=$apiEnv, cloudProductId=$cloudProductId)"
}
