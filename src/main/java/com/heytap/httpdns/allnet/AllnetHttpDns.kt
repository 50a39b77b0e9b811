/*
 * Routes hostname lookups through per-host DnsResolver objects and reports lookup outcomes to
 * callbacks on an executor. getOrCreate builds one process-wide instance, and the companion's
 * lookupHost, getStatus and reportResult forward to it; before it exists, lookupHost returns null
 * and reportResult does nothing. Each lookup must pass two switches: enable, read from DnsEnv when
 * the instance is built, and the companion's globalEnabled. It then skips empty hosts and IP
 * literals and runs through a resolver held in a concurrent map keyed by host. A resolver is
 * dropped once it reports no lookup in progress, and the returned IpInfo entries get InetAddress
 * objects attached.
 */
package com.heytap.httpdns.allnet

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.provider.ConfigProvider
import com.heytap.httpdns.DnsResult
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.env.EnvType
import com.heytap.common.util.intOrZero
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isIpv6
import com.heytap.common.util.isValidIp
import com.heytap.common.util.longOrZero
import com.heytap.common.util.parseIpv4
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import okhttp3.httpdns.IpInfo

/**
 * The init block throws IllegalArgumentException for an empty appId or appSecret, so a bad config
 * fails at construction rather than at lookup time.
 */
class AllnetHttpDns(
    private val dnsEnv: DnsEnv,
    private val httpDnsDao: HttpDnsDao,
    val deviceResource: DeviceResource,
    private val allnetDnsConfig: AllnetDnsConfig
) {

    companion object {

        private const val TAG = "AllnetHttpDnsLogic"
        /**
         * Assigned only inside getOrCreate's synchronized block and never reset in this class, so
         * later calls with another region or credentials get the first instance back.
         */
        private var instance: AllnetHttpDns? = null

        // 本地启动开关，用于控制整个allnet DNS引擎
        private var globalEnabled = true
        // 当前区域，仅在创建实例时设置
        private var region = ""

        // 外部统一的callBack
        private var callback: DnsCallback? = null

        /**
         * Returns null for a null context. The outer check skips the lock once an instance exists,
         * and the inner check stops a second thread that waited on the lock from building another
         * one.
         */
        fun getOrCreate(
            context: Context?,
            region: String,
            appId: String,
            appSecret: String,
            executor: ExecutorService
        ): AllnetHttpDns? {
            if (context == null) {
                return null
            }

            if (instance == null) {
                synchronized(AllnetHttpDns::class.java) {
                    if (instance == null) {
                        this.region = region
                        val env: DnsEnv
                        val logger: Logger

                        // 默认使用release配置，appId为test时仅用于调整日志级别
                        if (appId == "test") {
                            // Both branches build the same RELEASE environment with the uppercased
                            // region, for example "sg" becomes "SG". Only the logger level
                            // differs: verbose when appId is "test", warning otherwise.
                            env = DnsEnv(EnvType.RELEASE, region.toUpperCase())
                            logger = Logger(LogLevel.LEVEL_VERBOSE)
                        } else {
                            env = DnsEnv(EnvType.RELEASE, region.toUpperCase())
                            logger = Logger(LogLevel.LEVEL_WARNING)
                        }

                        // DeviceResource bundles the context, logger, preferences, config provider
                        // and executor. The instance later reads its context, logger and executor
                        // from it lazily.
                        val preferences = context.getSharedPreferences(
                            "allnetHttpDnsInstance",
                            Context.MODE_PRIVATE
                        )
                        val configStore = ConfigProvider(context, logger)
                        val resource = DeviceResource(
                            context,
                            logger,
                            preferences,
                            configStore,
                            executor
                        )
                        val config = AllnetDnsConfig(true, region, appId, appSecret)
                        instance = AllnetHttpDns(
                            env,
                            HttpDnsDao.getInstance(context),
                            resource,
                            config
                        )
                        return instance
                    } else {
                        return instance
                    }
                }
            } else {
                return instance
            }
        }

        fun getStatus(): Int {
            return instance?.getStatus().intOrZero()
        }

        fun lookupHost(
            host: String, url: String, isOnline: Boolean
        ): MutableList<IpInfo>? {
            return instance?.lookupHost(host, url, isOnline)
        }

        fun reportResult(
            callback: DnsCallback?, url: String, ip: String, result: DnsResult
        ) {
            instance?.dispatchCallback(callback, url, ip, result)
        }
    }

    /**
     * These delegates must stay declared above init, because init logs through logger and
     * properties are initialized in declaration order. Below init, the delegate would not exist
     * yet when init runs.
     */
    private val mAppContext by lazy { deviceResource.context.applicationContext }
    private val logger by lazy { deviceResource.logger }
    private val threadExecutor by lazy { deviceResource.executor }

    /**
     * An entry lives past a lookup only while its resolver still reports a lookup in progress;
     * otherwise it is removed at the end of lookupWithResolver.
     */
    private val resolvers = ConcurrentHashMap<String, DnsResolver>()

    init {
        if (allnetDnsConfig.appId.isEmpty()) {
            throw IllegalArgumentException("appId cannot be null")
        }
        if (allnetDnsConfig.appSecret.isEmpty()) {
            throw IllegalArgumentException("appSecret cannot be null")
        }
        logger.d(
            TAG,
            "init. appId:" + allnetDnsConfig.appId
        )
    }

    // 开关，通过环境来控制当前allnet是否开启
    private val enable = dnsEnv.isAllnetEnabled()

    // 此入口受 enable 和 globalEnabled 两个开关控制
    private fun lookupHost(
        hostName: String, sourceUrl: String, isOnline: Boolean
    ): MutableList<IpInfo>? {
        // 总控开关
        if (!enable) return null

        // 如果域名为空直接返回
        if (hostName.isEmpty()) {
            logger.v(TAG, "ignore empty host. url:$sourceUrl")
            return null
        }

        // 模块内开关未开启，直接返回null
        if (!globalEnabled) {
            logger.d(TAG, "allnet global disabled. ignore host:$hostName")
            return null
        }

        // IP literals need no name lookup, so they return null like the disabled cases.
        if (isValidIp(hostName)) {
            logger.v(TAG, "ignore ip. host($hostName)")
            return null
        }

        // 交给sub解析
        val ipList = lookupWithResolver(
            hostName = hostName, sourceUrl = sourceUrl, isOnline = isOnline
        )
        // Fills inetAddress and inetAddressList in place on each returned IpInfo before the list
        // goes back to the caller.
        ipList?.forEach {
            createInetAddress(it)
        }

        // Both paths return ipList; only the info log differs. A two-entry list is logged, while
        // an empty list or null is returned without that log.
        if (ipList?.size.intOrZero() > 0) {
            logger.i(TAG, "lookup ext dns $ipList")
            return ipList
        }

        return ipList
    }

    // 根据ip类型为解析结果创建inetAddress
    private fun createInetAddress(ipInfo: IpInfo) {
        try {
            val list: CopyOnWriteArrayList<InetAddress>
            // IPv4 uses getByAddress with the host name, so the resulting address carries the host
            // name. IPv6 goes through getByName on the literal, which parses it without a name
            // lookup and attaches no host name.
            if (isIpv4(ipInfo.ip)) {
                val address = InetAddress.getByAddress(ipInfo.host, parseIpv4(ipInfo.ip))
                ipInfo.inetAddress = address
                list = CopyOnWriteArrayList<InetAddress>(listOf(address))
            } else if (isIpv6(ipInfo.ip)) {
                val address = InetAddress.getByName(ipInfo.ip)
                ipInfo.inetAddress = address
                list = CopyOnWriteArrayList<InetAddress>(listOf(address))
            } else {
                // Strings that are neither IPv4 nor IPv6 leave the IpInfo fields untouched.
                return
            }

            ipInfo.inetAddressList = list
            return
        } catch (e: UnknownHostException) {
            // The failure is only logged, and the IpInfo keeps the fields it had before this call.
            logger.e(TAG, "create inetAddress fail ${ipInfo.ip}")
        }
    }

    // 分流处理
    private fun lookupWithResolver(
        hostName: String, sourceUrl: String, isOnline: Boolean
    ): MutableList<IpInfo>? {

        if (!globalEnabled) return null
        // 透传到sub环境执行lookup，并管理sub的生命周期
        // 获取或创建sub

        // One read, so a resolver removed by another lookup meanwhile is built anew.
        val resolver = resolvers[hostName]?.let {
            logger.d(TAG, "get exist sub($hostName)")
            it
        } ?: DnsResolver(hostName, dnsEnv, deviceResource, httpDnsDao)
                .let {
                    resolvers[hostName] = it
                    logger.d(TAG, "create sub($hostName)")
                    it
                }

        // 以下为透传给Sub的逻辑
        val result = resolver.lookupDnsList(
            sourceUrl,
            !isOnline,
            appId = allnetDnsConfig.appId,
            appSecret = allnetDnsConfig.appSecret
        )

        // A resolver with no lookup still running has its cache cleared and leaves the map, so the
        // next lookup for this host builds a fresh one. A busy resolver stays in the map for
        // reuse.
        if (!resolver.isLookupInProgress()) {
            resolver.clearCache()
            resolvers.remove(hostName)
            logger.d(TAG, "sub ($hostName) cache release")
        } else {
            logger.d(TAG, "sub($hostName) still in the cache")
        }
        // Copies the resolver's result into a new mutable list; a null result stays null.
        return result?.toMutableList()
    }

    // 通过业务方的回调回传解析结果
    private fun dispatchCallback(
        callback: DnsCallback?, sourceUrl: String, ip: String, dnsResult: DnsResult
    ) {
        // Reports are dropped when the environment switch is off or the URL is empty;
        // globalEnabled is not checked here.
        if (!enable) return
        if (sourceUrl.isEmpty()) return

        executeCallback(callback, sourceUrl, ip, dnsResult)
    }

    // 在线程池中执行回调
    private fun executeCallback(
        callback: DnsCallback?, sourceUrl: String, ip: String, dnsResult: DnsResult
    ) {
        // Both callbacks run on the executor, so onResult happens on another thread, possibly
        // after reportResult has returned. A null time is passed through longOrZero.
        threadExecutor.execute {
            // 业务方传入的回调
            callback?.onResult(
                mAppContext,
                sourceUrl,
                ip,
                dnsResult.result,
                dnsResult.message,
                dnsResult.time.longOrZero()
            )

            // 外部统一回调处理
            AllnetHttpDns.callback?.onResult(
                mAppContext,
                sourceUrl,
                ip,
                dnsResult.result,
                dnsResult.message,
                dnsResult.time.longOrZero()
            )
        }
    }

    // 返回开关的当前状态：1 为开启，0 为关闭
    private fun getStatus(): Int {
        // Returns 1 only when both the environment switch and globalEnabled are on.
        if (!enable) return 0
        return if (globalEnabled) 1 else 0
    }
}
