/*
 * Wires the HTTP DNS parts into a HeyCenter and then serves as its DNS report component. The
 * constructor builds the shared DeviceResource and the server host manager, and it always builds
 * the white list. The union logic, domain unit cache and DNS list cache are built only when
 * httpDnsConfig is enabled. It also registers lookup interceptors and hooks for request and
 * response headers. Later callbacks record connect results in cached IpInfo entries, forward
 * allnet results and trigger refreshes. Every background step runs on deviceResource.executor.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import com.heytap.common.api.DeviceInfoComponent
import com.heytap.common.api.DnsReportComponent
import com.heytap.common.api.IpAddressService
import com.heytap.common.api.RequestHeaderHandler
import com.heytap.common.api.ResponseHeaderInterceptor
import com.heytap.common.bean.DnsType
import com.heytap.common.util.TimeUtil
import com.heytap.common.util.stringOrEmpty
import com.heytap.event.HttpEventListener
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.httpdns.allnet.AllnetHttpDns
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsListCache
import com.heytap.httpdns.dnscombine.DnsCombineInterceptor
import com.heytap.httpdns.dnscombine.DnsUnionLogic
import com.heytap.httpdns.domainUnit.DomainUnitCache
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.gslb.GslbCommandHandler
import com.heytap.httpdns.serverHost.DnsServerHost
import com.heytap.httpdns.serverHost.DnsServiceClient
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.whilteList.WhiteListInterceptor
import com.heytap.httpdns.whilteList.WhiteListManager
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ExecutorService
import kotlin.text.Charsets

/**
 * Because dnSetHandler may be null, every member that uses it falls back to false, null or a
 * default when httpDnsConfig is disabled.
 */
internal class HttpDnsManager constructor(
    private val heyCenter: HeyCenter,
    private val dnsEnv: DnsEnv,
    private val httpDnsConfig: DnsConfig,
    private val allnetDnsConfig: AllnetDnsConfig,
    private val dnsDao: HttpDnsDao,
    private val spConfig: SharedPreferences,
    private val eventListener: HttpEventListener?,
    private val executor: ExecutorService?
) : DnsReportComponent {

    private val whiteListManager: WhiteListManager
    private val deviceResource: DeviceResource
    /**
     * Assigned unconditionally in init, before the lazy service client that dereferences it with
     * !! can be created.
     */
    private var serverHostManager: ServerHostManager? = null
    /**
     * This field and the two after it stay null unless httpDnsConfig.isEnabled() was true during
     * construction.
     */
    private var dnSetHandler: DnsUnionLogic? = null
    private var domainUnitManager: DomainUnitCache? = null
    private var dnsListManager: DnsListCache? = null
    /**
     * Created on the first header build or GSLB response header, so construction does not depend
     * on GslbCommandHandler.
     */
    private val gslbHandler by lazy { GslbCommandHandler(this) }

    init {

        // The !! throws during construction if no DeviceInfoComponent is registered, so that
        // component must be added to heyCenter first.
        val deviceInfo = heyCenter.getComponent(DeviceInfoComponent::class.java)!!
        val httpStatHelper = heyCenter.getComponent(HttpStatHelper::class.java)

        // Falls back to HeyCenter.ioExcPool when no executor is supplied, and the methods below
        // post their async work to this executor.
        deviceResource = DeviceResource(
            heyCenter.context,
            heyCenter.logger,
            spConfig,
            deviceInfo,
            executor ?: HeyCenter.ioExcPool
        )

        serverHostManager = ServerHostManager(
            dnsEnv,
            httpDnsConfig,
            deviceResource,
            dnsDao,
            httpStatHelper
        )

        // A lazy local, so the client is built by whichever of the white list manager or the union
        // logic first uses it. It needs serverHostManager to be assigned above.
        val dnsServiceClient by lazy {
            DnsServiceClient(
                dnsEnv,
                deviceResource.logger(),
                eventListener,
                DnsServerHost.create(dnsEnv, serverHostManager!!)
            )
        }

        //白名单 功能
        whiteListManager = WhiteListManager(
            dnsEnv,
            httpDnsConfig,
            deviceResource,
            dnsDao,
            dnsServiceClient,
            httpStatHelper
        )

        // Runs on the executor, so the constructor returns before the inner white list is loaded.
        deviceResource.executor.execute {
            whiteListManager.initWhiteList(httpDnsConfig.innerWhiteList())
        }
        // Registered whether or not HTTP DNS is enabled, unlike the combine interceptor below.
        heyCenter.addLookupInterceptors(WhiteListInterceptor(whiteListManager, heyCenter.logger))

        // dnset合并
        if (httpDnsConfig.isEnabled()) {
            dnSetHandler = DnsUnionLogic(
                dnsEnv,
                httpDnsConfig,
                deviceResource,
                dnsDao,
                dnsServiceClient,
                httpStatHelper
            )

            heyCenter.addLookupInterceptors(
                DnsCombineInterceptor(
                    dnSetHandler!!,
                    heyCenter.logger,
                    allnetDnsConfig.isEnabled()
                )
            )

            domainUnitManager = DomainUnitCache(
                httpDnsConfig,
                deviceResource,
                dnsDao,
                httpStatHelper
            )

            dnsListManager = DnsListCache(
                httpDnsConfig,
                deviceResource,
                dnsDao
            )
        }

        // The allnet singleton is created here only when enabled, and reportAllnetResult and
        // queryHostState check the same flag before using it.
        if (allnetDnsConfig.isEnabled()) {
            AllnetHttpDns.getOrCreate(
                deviceResource.context(),
                allnetDnsConfig.region,
                allnetDnsConfig.appId(),
                allnetDnsConfig.appSecret(),
                executor ?: HeyCenter.ioExcPool
            )
        }

        // Each outgoing request URL gets the headers from buildRequestHeaders.
        heyCenter.addRequestHeaderHandle(object : RequestHeaderHandler {
            override fun handleRequestHeader(url: String): Map<String, String> {
                return buildRequestHeaders(url)
            }
        })

        // Each response is checked for a GSLB command header through handleGslbHeader.
        heyCenter.addResponseHeaderInterceptors(object : ResponseHeaderInterceptor {
            override fun intercept(url: String, headerGet: (String) -> String?) {
                handleGslbHeader(url, headerGet)
            }
        })
    }


    internal fun getWhiteListManager(): WhiteListManager {
        return whiteListManager
    }

    override fun invalidateHost(host: String) {
        this.whiteListManager.invalidate(host)
    }

    override fun reportConnectResult(
        host: String,
        connectPort: Int?,
        connIp: String,
        result: Boolean,
        errorMsg: String
    ) {
        // Results for hosts outside the white list are ignored entirely.
        if (!isHostWhiteListed(host)) {
            return
        }

        // Without a union handler or cached entry, a fresh HTTP-type AddressInfo for the current
        // carrier (null becomes empty) is used, so the steps below still run against it.
        val dnsSetAddressInfo =
            dnSetHandler?.getAddressInfo(host) ?: AddressInfo(
                host,
                DnsType.TYPE_HTTP.value(),
                deviceResource.deviceInfo().carrier().stringOrEmpty()
            )

        val currentCarrier = deviceResource.deviceInfo().carrier()
        val dnSet = dnSetHandler?.getDomainUnitSet(host).stringOrEmpty()


        val targetIps = mutableListOf<IpInfo>()
        dnsSetAddressInfo.ipList.forEach { dnSetIpInfo ->
            val ipAddressList = dnSetIpInfo.inetAddressList?.map { it.hostAddress }
            if (
                dnSetIpInfo.carrier.equals(currentCarrier)
                && ipAddressList != null
                && ipAddressList.contains(connIp)
            ) {
                targetIps.add(dnSetIpInfo)
            }
        }

        // With a null port every matched entry is kept. With port 443, an entry on port 80 is
        // dropped.
        val reportIps = mutableListOf<IpInfo>()
        targetIps.forEach {
            if (null != connectPort && connectPort == it.port) {
                reportIps.add(it)
            } else if (null == connectPort) {
                reportIps.add(it)
            }
        }

        val changeIps = mutableListOf<IpInfo>()
        // A success becomes latelyIp but is persisted only when markSuccess returns true. A
        // failure is always marked with count 1 and the current time, and then persisted.
        reportIps.forEach {
            if (result) {
                dnsSetAddressInfo.latelyIp = it
                if (it.markSuccess()) {
                    changeIps.add(it)
                    deviceResource.logger().info(
                        "HttpDnsCore",
                        "mark ip success:$it"
                    )
                }
            } else {
                it.markFailed(1, TimeUtil.currentTime(), errorMsg)
                deviceResource.logger().warn(
                    "HttpDnsCore",
                    "mark IP failed:$it"
                )
                changeIps.add(it)
            }
        }
        // Called even when changeIps is empty.
        dnsDao.updateIpInfo(changeIps)
        // The refresh is asynchronous and happens only after a failed connect that leaves no
        // available address. When requireDnSet() is true, it also needs a non-empty dnSet.
        deviceResource.executor.execute {
            if (!dnsSetAddressInfo.isAddressAvailable() && !result) {
                deviceResource.logger().warn(
                    "HttpDnsCore",
                    "refresh dns dnSet $dnSet for has not available ip info"
                )
                if (!httpDnsConfig.requireDnSet() || dnSet.isNotEmpty()) {
                    dnSetHandler?.refreshAddressInfo(dnsSetAddressInfo, false, false, false)
                }
            }
        }

    }

    override fun reportAllnetResult(
        url: String,
        ip: String,
        dnsType: Int,
        result: Boolean,
        malformed: Boolean,
        error: String
    ) {
        // Only allnet-type results are forwarded. Other DNS types are dropped silently.
        if (dnsType == DnsType.TYPE_HTTP_ALLNET.value()) {
            // The result object is built even when allnet is disabled, but it is only passed on
            // when enabled.
            val dnsResult = DnsResult()
            dnsResult.setMalformed(malformed)
            dnsResult.setSuccess(result)
            dnsResult.setErrorMsg(error)
            if (allnetDnsConfig.isEnabled()) {
                AllnetHttpDns.reportResult(allnetDnsConfig.callback(), url, ip, dnsResult)
            }
        }
    }

    internal fun handleGslbHeader(url: String, headerGet: ((String) -> String?)) {
        // A missing TAP-GSLB header means nothing is handed to the GSLB handler.
        val gslbCommand =
            headerGet("TAP-GSLB")
        gslbCommand?.let {
            gslbHandler.onGslbHeader(Uri.parse(url), it)
        }
    }

    /**
     * update dns set data
     */
    override fun updateDnSet(
        host: String,
        dnUnitSet: String,
        expire: Long,
        type: String,
        locked: Boolean
    ): Boolean {
        // A refresh follows only when the domain unit update reports true. Without a union handler
        // the method returns false.
        if (dnSetHandler?.updateDomainUnit(
                host,
                dnUnitSet,
                expire,
                type,
                locked
            ) == true
        ) {
            return dnSetHandler?.refreshHost(
                host,
                false,
                true,
                false
            ) ?: false
        }
        return false
    }

    /**
     * Only the current-thread path returns the refresh result. The executor path and the
     * no-handler case both return false.
     */
    override fun refreshHost(host: String, immediatelyInCurrentThread: Boolean): Boolean {
        dnSetHandler?.run {
            if (immediatelyInCurrentThread) {
                return this.refreshHost(
                    host,
                    false,
                    true,
                    true
                )
            } else {
                deviceResource.executor.execute {
                    // On this branch immediatelyInCurrentThread is always false, so the posted
                    // refresh gets false as its last argument.
                    this.refreshHost(
                        host,
                        false,
                        true,
                        immediatelyInCurrentThread
                    )
                }
            }
        }
        return false
    }

    override fun triggerDnsRefresh(
        immediately: Boolean,
        immediatelyInCurrentThread: Boolean
    ): Boolean {
        // The white list is refreshed when forced or when the manager reports it is due. Otherwise
        // the lambda yields false without a refresh.
        val refreshTrigger = {
            if (immediately || whiteListManager.needRefresh()) {
                whiteListManager.refresh()
            } else {
                false
            }
        }

        if (immediatelyInCurrentThread) {
            return refreshTrigger.invoke()
        } else {
            // The async path always reports false, whatever the posted refresh returns.
            deviceResource.executor.execute { refreshTrigger.invoke() }
            return false
        }
    }

    /**
     * @return 0 for ordinary resolution, 1 for a white-listed host, otherwise the allnet status
     */
    override fun queryHostState(host: String): Int {
        // Checks run in a fixed order: disabled config gives 0, a white-listed host gives 1, and
        // an IP literal gives 0. Only then is the allnet status consulted.
        if (!httpDnsConfig.isEnabled()) {
            return 0
        }

        val service = HeyCenter.getService(IpAddressService::class.java)

        if (isHostWhiteListed(host)) {
            return 1
        }

        // A missing IpAddressService makes this check false, so the host falls through to the
        // allnet branch.
        if (service?.verifyAsIpAddress(host) == true) {
            return 0
        }

        return if (allnetDnsConfig.isEnabled()) {
            AllnetHttpDns.getStatus()
        } else {
            0
        }
    }

    override fun updateHostCache(host: String, immediatelyInCurrentThread: Boolean): Boolean {
        // Unlike refreshHost, the caller's flag is passed as the third argument and the last
        // argument is false.
        return dnSetHandler?.refreshHost(
            host,
            false,
            immediatelyInCurrentThread,
            false
        ) ?: false
    }


    internal fun getDnSetHandler(): DnsUnionLogic? {
        return dnSetHandler
    }

    internal fun getDeviceResource(): DeviceResource {
        return deviceResource
    }

    internal fun buildRequestHeaders(url: String): Map<String, String> {
        val uri = Uri.parse(url)
        val host = uri.host
        // A URL without a host gets no headers at all.
        if (host.isNullOrEmpty()) return emptyMap()

        val gslbHeaders = mutableMapOf<String, String>()
        // A host forced to local DNS gets no TAP-SET header. Other hosts always get it, empty
        // unless a non-default unit set exists.
        if (!isForceLocalDns(host)) {
            gslbHeaders["TAP-SET"] = ""
            getDnUnitSet(host)?.let {
                if (it != DomainUnitCache.defaultDnUnitSet()) {
                    gslbHeaders["TAP-SET"] = it
                }
            }
        }
        // GSLB headers are merged after TAP-SET, so a same-named key from the handler replaces it.
        // Route-Data is set last and always present.
        gslbHeaders.putAll(gslbHandler.buildHeaders(host))
        gslbHeaders["Route-Data"] = buildRouteData()
        return gslbHeaders
    }


    internal fun getServerHostManager(): ServerHostManager? {
        return serverHostManager
    }

    override fun isHostWhiteListed(host: String): Boolean {
        return whiteListManager.isWhiteHost(host)
    }

    override fun getDnUnitSet(host: String): String? {
        return dnSetHandler?.getDomainUnitSet(host)
    }

    internal fun clearWhiteList() {
        whiteListManager.clear()
    }

    internal fun getGslbHandler(): GslbCommandHandler {
        return this.gslbHandler
    }


    private fun isForceLocalDns(host: String): Boolean {
        // The flag is stored per host under a key suffixed with the host name and defaults to
        // false.
        return deviceResource.preferences
            .getBoolean("gslb_force_local_dns_$host", false)
    }

    private fun buildRouteData(): String {
        val builder = StringBuilder()
        builder.append("1")
            .append("\u0001")
            .append(deviceResource.deviceInfo().netType())
            .append("\u0001")
            .append(httpDnsConfig.npn())
            .append("\u0001")
            .append(deviceResource.deviceInfo().ispCode())
            .append("\u0001")
            .append(deviceResource.deviceInfo().countryCode())
            .append("\u0001")
            .append(httpDnsConfig.appVersion())
            .append("\u0001")
            .append(httpDnsConfig.romVersion())
        // Kotlin's toByteArray() encodes as UTF-8. NO_WRAP keeps the Base64 text on one line so it
        // is valid as a header value.
        return Base64.encode(builder.toString().toByteArray(), Base64.NO_WRAP)
            .toString(Charsets.UTF_8)
    }
}
