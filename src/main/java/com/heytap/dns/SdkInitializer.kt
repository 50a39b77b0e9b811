/*
 * Wires an OkHttp builder and a HeyConfig into a new HeyCenter. init registers services and
 * components, optionally replaces the builder's trace interceptor, queues HTTP DNS and
 * cloud-config setup on an executor, and sets the user agent. setupCloudConfig builds a
 * CloudConfig only for a non-blank product id. It picks one of four ConfigProvider classes from
 * the IPv6-switcher and trace flags, then hooks the result into HeyCenter's header chains. Every
 * provider reads retryUrlKey and gslbKey whenever configInfo runs.
 */
package com.heytap.dns

import android.content.Context
import android.content.SharedPreferences

import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.iinterface.DnsReportComponent
import com.heytap.common.iinterface.IDeviceInfo
import com.heytap.common.iinterface.IIdProvider
import com.heytap.common.iinterface.INetworkService
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.iinterface.UnexpectedCallbackUtil
import com.heytap.common.iinterface.UserAgentUtil
import com.heytap.common.manager.AppStorage
import com.heytap.common.manager.DeviceInfo
import com.heytap.common.manager.IdProvider
import com.heytap.common.util.stringOrEmpty
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.HttpDnsManager
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.env.EnvType
import com.heytap.httpdns.env.EnvTypeUtil
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.ipswitcher.config.IpSwitchConfig
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.RegionUpdateChecker
import com.heytap.nearx.cloudconfig.ServerEnv
import com.heytap.nearx.cloudconfig.info.BuildInfo
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.trace.TraceConfig
import com.heytap.nearx.okhttp.trace.TraceInterceptor
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.tap.DefaultRequestHandler
import com.heytap.nearx.tap.GslbConfig
import com.heytap.nearx.tap.NetworkService
import com.heytap.nearx.tap.QuicComponent
import com.heytap.nearx.tap.RetryUrlConfig
import com.heytap.nearx.tap.TraceSenderFactory
import com.heytap.nearx.tap.Version
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.trace.TraceRecorder

object SdkInitializer {
    private const val httpDnsTag = "Httpdns"

    /**
     * Key that every provider returns for RetryUrlConfig. It is a var read at lookup time, so
     * changing it affects later lookups only.
     */
    internal var retryUrlKey = "RetryUrl"

    /**
     * Key for GslbConfig, read by the providers in the same way as retryUrlKey.
     */
    internal var gslbKey = "GSLB"


    fun init(
        builder: OkHttpClient.Builder,
        config: HeyConfig?
    ): HeyCenter? {
        // A null config returns null before anything is created or registered.
        if (config == null) return null
        // A missing context throws IllegalArgumentException here, before any service or component
        // is registered.
        val context =
            requireNotNull(config.context) { "ensure you have set correct application Context !!" }
        val logger = Logger(config.logLevel)
        config.logHook?.let { logger.addHook(it) }
        val heytap = HeyCenter(context, logger)
        logger.log("HeyTap init", "config is $config")
        // These three services are added through the HeyCenter class, not the heytap instance;
        // regComponent below attaches components to heytap itself.
        HeyCenter.addService(INetworkService::class.java, NetworkService())
        HeyCenter.addService(IRequestHandler::class.java, DefaultRequestHandler())
        HeyCenter.addService(IDeviceInfo::class.java, DeviceInfo(context, logger))
        heytap.regComponent(
            IIdProvider::class.java,
            IdProvider(context, logger, config.heyTapId.stringOrEmpty())
        )
        // Example: appId "abc" gives the suffix "_abc", while an empty appId is passed through
        // unchanged.
        val appIdSuffix =
            if (config.appId.isEmpty()) config.appId else "_" + config.appId
        val storage = AppStorage(context, logger, config.appId)
        // These preferences are shared by the stat helper and HttpDnsManager below.
        val sp: SharedPreferences = context.getSharedPreferences(storage.spName(), Context.MODE_PRIVATE)
        val httpDnsDao = HttpDnsDao.getInstance(context, heytap.logger, storage.dbName(), appIdSuffix)
        // The stat helper is registered only when statistics are enabled in config.
        if (config.statConfig.enable) {
            heytap.regComponent(
                HttpStatHelper::class.java,
                HttpStatHelper(heytap, config.statConfig, sp)
            )
        }
        // A caller-supplied thread pool takes precedence over HeyCenter's IO pool, and both queued
        // init tasks run on it.
        val executor = config.threadPool ?: HeyCenter.ioExcPool
        // The switcher instance is obtained even when the IPv6 switcher is off. It is initialised
        // against heytap only when useIpv6Switcher is true, and it is passed to
        // CloudConfigInitTask either way.
        val ipSwitcher: IpSwitcher = IpSwitcher.getInstance().apply {
            if (config.iPv6Config.useIpv6Switcher) {
                init(heytap)
            }
        }
        var traceRecorder: TraceRecorder? = null
        // traceRecorder stays null when tracing is off, and HttpDnsManager then receives that
        // null.
        if (config.appTraceConfig.isTraceEnabled()) {
            val traceSender =
                TraceSenderFactory.create(
                    config.cloudProductId,
                    logger
                )
            traceRecorder = TraceRecorder(traceSender)
            // drop trace interceptors already on the builder before adding a new one
            val iterator: MutableIterator<Interceptor> = builder.interceptors().iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next is TraceInterceptor) {
                    iterator.remove()
                }
            }
            // Because every earlier TraceInterceptor was removed, the builder ends with exactly
            // one, tied to this traceRecorder.
            builder.addInterceptor(TraceInterceptor(logger, traceRecorder))
        }
        val httpDnsConfig = config.httpDnsConfig
        // The manager is built when either HTTP DNS or external DNS is enabled; its region comes
        // from httpDnsConfig in both cases.
        if (httpDnsConfig.isEnabled() || config.extDnsConf.isEnabled()) {
            val httpDnsManager = HttpDnsManager(
                heytap,
                DnsEnv(config.apiEnv, httpDnsConfig.region()),
                httpDnsConfig,
                config.extDnsConf,
                httpDnsDao,
                sp,
                traceRecorder,
                executor
            )
            // Initialisation runs on the executor, but the manager is registered as
            // DnsReportComponent immediately, so it can be looked up before HttpDnsInitTask
            // finishes.
            executor.execute(HttpDnsInitTask(httpDnsManager))
            heytap.regComponent(DnsReportComponent::class.java, httpDnsManager)
        }
        // Any Throwable from creating or registering QuicComponent, Errors included, is logged and
        // swallowed, so init continues without QUIC.
        if (config.enableQuic) {
            try {
                heytap.regComponent(QuicComponent::class.java, QuicComponent())
            } catch (e: Throwable) {
                logger.e("HeyTap init", e.message.stringOrEmpty())
            }
        }
        // Cloud-config setup is submitted after the DNS task, and init returns without waiting for
        // either.
        executor.execute(
            CloudConfigInitTask(
                config,
                heytap,
                ipSwitcher,
                logger
            )
        )

        // A null or empty defUserAgent falls back to Version.userAgent().
        val ua = config.defUserAgent.takeIf {
            !(it.isNullOrEmpty())
        } ?: Version.userAgent()
        UserAgentUtil.setUserAgent(heytap, ua)
        // The unexpected-call callback is set only when config supplies one.
        config.unexpectedCallback?.let { callback ->
            UnexpectedCallbackUtil.setCallback(heytap, callback)
        }

        return heytap
    }

    /**
     * Returns null when cloudProductId is blank. In that case no response interceptor or request
     * handler is added.
     */
    internal fun setupCloudConfig(
        heytap: HeyCenter,
        config: HeyConfig
    ): CloudConfig? {
        val iPv6Config = config.iPv6Config
        val appTraceConfig = config.appTraceConfig
        val statConfig = config.statConfig
        val apiEnv = config.apiEnv
        val cloudProductId = config.cloudProductId
        val cloudRegion = config.cloudRegion
        val logLevel = config.logLevel
        val channelId = config.channelId
        val builderNum = config.builderNum
        val context = heytap.context

        var cloudConfig: CloudConfig? = null
        if (cloudProductId.isNotBlank()) {
            cloudConfig =
                buildCloudConfigBuilder(
                    cloudProductId,
                    cloudRegion,
                    apiEnv,
                    channelId,
                    builderNum,
                    logLevel,
                    heytap,
                    statConfig
                ).apply {
                    // The combined case is tested first, so it wins when both flags are set. Each
                    // branch registers exactly the classes its provider maps, and every branch
                    // includes RetryUrlConfig and GslbConfig. Example: switcher on and tracing off
                    // selects Ipv6ConfigProvider with three classes.
                    if (iPv6Config.useIpv6Switcher && appTraceConfig.isTraceEnabled()) {
                        configProvider(
                            Ipv6TraceConfigProvider(
                                iPv6Config,
                                appTraceConfig
                            ), IpSwitchConfig::class.java,
                            TraceConfig::class.java,
                            RetryUrlConfig::class.java,
                            GslbConfig::class.java
                        )
                    } else if (iPv6Config.useIpv6Switcher) {
                        configProvider(
                            Ipv6ConfigProvider(iPv6Config),
                            IpSwitchConfig::class.java,
                            RetryUrlConfig::class.java,
                            GslbConfig::class.java
                        )
                    } else if (appTraceConfig.isTraceEnabled()) {
                        configProvider(
                            TraceConfigProvider(appTraceConfig),
                            TraceConfig::class.java,
                            RetryUrlConfig::class.java,
                            GslbConfig::class.java
                        )
                    } else {
                        configProvider(
                            DefaultConfigProvider(),
                            RetryUrlConfig::class.java,
                            GslbConfig::class.java
                        )
                    }
                }.build(context)
        }
        // The built CloudConfig is attached to heytap's response-header interceptors and
        // request-header handlers, tagged with the product id.
        cloudConfig?.let {
            heytap.addResponseHeaderInterceptors(
                CloudConfigResponseInterceptor(
                    it,
                    heytap,
                    cloudProductId
                )
            )
            heytap.addRequestHeaderHandle(CloudConfigRequestHandler(it))
        }
        return cloudConfig
    }

    /**
     * Test API environments map to ServerEnv.TEST and all others to RELEASE. The HTTP client casts
     * the IRequestHandler service with as, so that service must already be registered, as init
     * does, or the cast throws.
     */
    private fun buildCloudConfigBuilder(
        cloudProductId: String,
        cloudRegion: String,
        apiEnv: EnvType,
        channelId: String,
        builderNum: String,
        logLevel: LogLevel,
        heytap: HeyCenter,
        statConfig: HttpStatConfig
    ) = CloudConfig.Builder()
        .productId(cloudProductId)
        .regionChecker(RegionUpdateChecker())
        .env(if (EnvTypeUtil.isTest(apiEnv)) ServerEnv.TEST else ServerEnv.RELEASE)
        .logLevel(logLevel)
        .buildInfo(BuildInfo(channelId, builderNum, cloudRegion))
        .statistics(HttpStat(statConfig), statConfig.sampleRatio)
        .networkCallback(HeyHttpClient(heytap))
        .httpClient(HeyOkHttpExecutor(HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler))
}
