/*
 * Resolves the IP list for one host, first from a RAM map keyed by host plus carrier, which is
 * filled once from the database, then from a signed server request sent at most once a minute.
 * lookupDnsList is the entry point. It counts in-flight callers under a separate lock and runs
 * queryDnsList under the instance monitor, which clearCache also takes, so the map, the db-loaded
 * flag and the last request time are touched by one caller at a time. createServerRequest attaches
 * a handler that passes the response body to parseExtData and yields its list only when the body's
 * ret is 200. Fresh server results go into the RAM map at once and into the database on the
 * executor.
 */
package com.heytap.httpdns.allnet

import com.heytap.common.Logger
import com.heytap.common.iinterface.IDevice
import com.heytap.common.iinterface.IUrlParse
import com.heytap.common.model.DnsType
import com.heytap.common.util.Clock
import com.heytap.common.util.SignUtil
import com.heytap.common.util.stringOrEmpty
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.serverHost.DnsServerConfig
import com.heytap.httpdns.serverHost.DnsServiceClient
import com.heytap.httpdns.serverHost.ServerHostFactory
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.httpdns.serverHost.ServerHostResponse
import okhttp3.httpdns.IpInfo
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ExecutorService

internal class DnsResolver(
    private val host: String,
    private val env: DnsEnv,
    private val deviceResource: DeviceResource,
    private val database: HttpDnsDao
) {
    /**
     * JSON field names read by parseExtData: ret, version and errmsg sit at the top level, while
     * ttl, ip, white, black and ecFilter sit inside the result object.
     */
    companion object {
        private val TAG = "AllnetDnsSub"

        private val KEY_RET = "ret"
        private val KEY_ERRMSG = "errmsg"
        private val KEY_VERSION = "version"
        private val KEY_RESULT = "result"
        private val KEY_IP = "ip"
        private val KEY_TTL = "ttl"
        private val KEY_WHITE = "white"
        private val KEY_BLACK = "black"
        private val KEY_EC_FILTER = "ecFilter"
    }

    /**
     * Guards only pendingCount. It is kept apart from the monitor on this, so isLookupInProgress
     * can answer while a lookup holds that monitor through a slow server call.
     */
    private val lock = Any()

    /**
     * Keys are the host string joined directly to the carrier string, e.g. host "a.com" with
     * carrier "X" gives "a.comX".
     */
    private val ramCache = LinkedHashMap<String, List<IpInfo>>()
    private var pendingCount = 0
    /**
     * Set before the database read, so a read that throws is not retried by later lookups.
     */
    private var dbLoaded = false

    /**
     * Updated after every server call, whatever its outcome, so an empty or failed answer also
     * holds back the next request for a minute.
     */
    private var lastRequestTime = 0L

    private val logger: Logger by lazy {
        deviceResource.logger()
    }

    private val ioExecutor: ExecutorService by lazy {
        deviceResource.executor
    }

    private val deviceInfo: IDevice by lazy {
        deviceResource.deviceInfo()
    }

    private val urlParser: IUrlParse? by lazy {
        HttpUrlFactory.create()
    }

    /**
     * Built on the first server request, so lookups answered from cache never create it.
     */
    private val requestClient: DnsServiceClient by lazy {
        DnsServiceClient(
            env,
            logger,
            null,
            ServerHostFactory.create(env)
        )
    }

    /**
     * Any parse failure yields ret -1, which isSuccess rejects. This includes a missing ret or
     * version, a non-object result, ttl <= 0, or a non-boolean flag. A list already filled before
     * the failure is then discarded by the caller.
     */
    private fun parseExtData(host: String, data: String?): ExtDnsResult {

        val parsed = ExtDnsResult()

        if (data == null || data.isEmpty()) {
            parsed.setMsg("empty body")
            return parsed
        }

        return try {
            val json = JSONObject(data)
            parsed.setRet(json.getInt(KEY_RET))
            parsed.setVersion(json.getInt(KEY_VERSION))
            if (json.has(KEY_ERRMSG)) {
                parsed.setMsg(json.getString(KEY_ERRMSG))
            }
            if (json.has(KEY_RESULT)) {
                val result = json.getJSONObject(KEY_RESULT)
                val ttl = result.getInt(KEY_TTL)
                // Checked before any IP is added, so a bad ttl rejects the whole answer.
                require(ttl > 0) { "Error: ttl <= 0" }

                val ips = if (result.has(KEY_IP)) result.getString(KEY_IP) else null
                if (ips != null && ips.isNotEmpty()) {
                    // For "a,,b," split gives [a, "", b, ""]. dropLastWhile removes the trailing
                    // blank, and the middle blank is skipped by the isNotEmpty check below.
                    val ipList = ips.split(",").dropLastWhile { it.isEmpty() }

                    for (ip in ipList) {
                        // With an empty host no entry is ever added, so even a ret of 200 yields
                        // an empty list.
                        if (host.isNotEmpty()) {
                            val info = IpInfo(
                                host, DnsType.TYPE_HTTP_ALLNET.value(),
                                ttl.toLong(),
                                deviceInfo.carrier(),
                                ip
                            )
                            // Entries that IpInfo already reports as expired are left out.
                            if (ip.isNotEmpty() && !info.isExpire) {
                                parsed.getList().add(info)
                            }
                        }
                    }
                }
                if (result.has(KEY_WHITE)) {
                    parsed.setWhite(result.getBoolean(KEY_WHITE))
                }
                if (result.has(KEY_BLACK)) {
                    parsed.setBlack(result.getBoolean(KEY_BLACK))
                }
                if (result.has(KEY_EC_FILTER)) {
                    parsed.setEcFilter(result.getBoolean(KEY_EC_FILTER))
                }
            }
            parsed
        } catch (throwable: Throwable) {
            parsed.setRet(-1)
            parsed.setMsg(throwable.message)
            logger.e(TAG, "parse ext dns data $parsed")
            parsed
        }
    }

    private fun createServerRequest(
        url: String,
        domain: String,
        appId: String,
        appSecret: String
    ): ServerHostRequest<List<IpInfo>> {

        val parsedUrl = urlParser?.parse(url)

        // Rebuild the url on the resolved domain, omitting the default port of the scheme
        val baseUrl: String? = parsedUrl?.let {
            val portStr: String = when {
                it.scheme() == "http" && it.port() == 80 -> ""
                it.scheme() == "https" && it.port() == 443 -> ""
                else -> ":${it.port()}"
            }

            "${it.scheme()}://$domain$portStr"
        }

        val uri: String = stringOrEmpty(baseUrl)

        val request = ServerHostRequest<List<IpInfo>>(DnsServerConfig.Config.defaultRequest, false)
        // A null response counts as a failure here.
        request.checkResponse { response: ServerHostResponse? -> response?.isSuccess == true }
        // The handler returns an empty list for a null response, an unsuccessful response or a
        // body whose ret is not 200. queryDnsList treats an empty list as no result.
        val serverRequest = request.withHandler { serverResp ->
            serverResp?.let {
                if (it.isSuccess) {
                    val parsed: ExtDnsResult = parseExtData(domain, it.body())
                    if (parsed.isSuccess()) {
                        return@withHandler parsed.getList()
                    }
                }
            }

            emptyList()
        }

        // The same ts goes into the signed string and into the ts parameter, so both carry one
        // value.
        val ts = Clock.now().toString()
        // appSecret enters only the signed string and is not sent as a parameter itself.
        val raw = "appId=$appId&appSecret=$appSecret&dn=$domain&ts=$ts"
        val sign = SignUtil.sign(raw)

        serverRequest.addParam("dn", domain)
        serverRequest.addParam("ts", ts)
        serverRequest.addParam("appId", appId)
        serverRequest.addParam("sign", sign)
        serverRequest.addParam("uri", uri)
        serverRequest.addParam("f", "json")
        return serverRequest
    }

    private fun queryDnsList(
        url: String,
        onlyCache: Boolean,
        appId: String,
        appSecret: String
    ): List<IpInfo>? {
        var list: MutableList<IpInfo>?
        val carrier: String = deviceInfo.carrier()
        if (!dbLoaded) {
            dbLoaded = true
            val cacheFromDb = database.queryIpInfoByType(
                DnsType.TYPE_HTTP_ALLNET
            )
            ramCache.putAll(cacheFromDb)
            logger.d(
                TAG, "getDnsListImpl. read from db to cache. host:" + host + "," + cacheFromDb
                        + ",carrier:" + carrier
            )
        }

        // A copy, so changes to the returned list never reach the cached one.
        list = ramCache[host + carrier]?.let { ArrayList(it) }
        if (list != null && list.isNotEmpty()) {
            logger.d(
                TAG, "getDnsListImpl. got ram cache for host:" + host + ", carrier:" + carrier
            )
            return list
        }

        // Cache-only lookups return null on a miss without touching the gap timer or the server.
        if (onlyCache) {
            logger.d(
                TAG, "getDnsListImpl. return for only cache. host:" + host + ", carrier:carrier"
            )
            return null
        }

        // e.g. a request made 30,000 ms ago gives a gap below 60,000, and null is returned.
        val reqGap = Clock.now() - lastRequestTime

        // Ask the server at most once per minute
        if (reqGap < 60 * 1000) {
            logger.d(
                TAG, "getDnsListImpl. return for req gap less than 60_000 ms. host:" + host
                        + ", carrier:" + carrier
            )
            return null
        }

        logger.d(
            TAG, "getDnsListImpl. request from server. host:" + host + ", carrier:" + carrier
        )
        // The query always names this resolver's host, not the host inside url.
        val result = requestClient.sendRequest(createServerRequest(url, host, appId, appSecret))
        lastRequestTime = Clock.now()

        // Null or empty results leave both the RAM map and the database unchanged.
        if (result != null && result.isNotEmpty()) {
            logger.d(TAG, "getDnsListImpl. store to ram. host:$host, carrier:$carrier")
            if (list == null) {
                list = ArrayList()
            }
            // The copy read above (or the new list) becomes the cached one.
            ramCache[host + carrier] = list

            // The cache keeps its own list filled from result, while result itself is returned
            // below behind a read-only view.
            list.clear()
            list.addAll(result)

            logger.d(TAG, "getDnsListImpl. store to db. host:" + host + ", carrier:carrier")
            // The database write runs off the monitor. Later lookups read the RAM map, so they do
            // not wait for it.
            ioExecutor.execute {
                database.insertOrReplaceIpInfo(result)
            }
        }

        // Null only when sendRequest returned null. An empty result comes back as an empty
        // read-only list.
        return result?.let { Collections.unmodifiableList(it) }
    }

    fun lookupDnsList(
        url: String,
        onlyCache: Boolean,
        appId: String,
        appSecret: String
    ): List<IpInfo>? {
        // Counted before waiting for the monitor, so callers still waiting also count as in
        // progress.
        synchronized(lock) {
            pendingCount++
        }

        try {
            // Serialises every lookup, so a cache-only call can wait behind another caller's
            // server request.
            synchronized(this) {
                logger.d(
                    TAG,
                    "getDnsListImpl. start lookup url:$url, onlyCache:$onlyCache"
                )
                val result = queryDnsList(
                    url,
                    onlyCache,
                    appId,
                    appSecret
                )
                logger.d(
                    TAG,
                    "getDnsListImpl. lookup over. url:$url, onlyCache:$onlyCache"
                )
                return result
            }
        } finally {
            // In finally, so the count drops even when the lookup throws.
            synchronized(lock) {
                pendingCount--
            }
        }
    }

    /**
     * True while any caller is inside lookupDnsList or waiting to enter it.
     */
    fun isLookupInProgress(): Boolean {
        synchronized(lock) {
            return pendingCount > 0
        }
    }

    // Under the lookups' monitor, so a lookup never sees the map mid-change.
    fun clearCache() = synchronized(this) {
        ramCache.clear()
    }

    /**
     * ret starts at -1, so a result counts as successful only after a parsed ret of 200. version,
     * white, black and ecFilter are stored, but only equals, hashCode and toString read them.
     */
    private class ExtDnsResult(
        private var ret: Int = -1,
        private var msg: String? = null,
        private var version: Int = 0,
        private val list: MutableList<IpInfo> = ArrayList(),
        private var white: Boolean = false,
        private var black: Boolean = false,
        private var ecFilter: Boolean = false
    ) {

        fun setRet(ret: Int) {
            this.ret = ret
        }

        fun setMsg(msg: String?) {
            this.msg = msg
        }

        fun setVersion(version: Int) {
            this.version = version
        }

        fun setWhite(white: Boolean) {
            this.white = white
        }

        fun setBlack(black: Boolean) {
            this.black = black
        }

        fun setEcFilter(ecFilter: Boolean) {
            this.ecFilter = ecFilter
        }

        /**
         * 200 here is the ret field of the JSON body, not the HTTP status, which checkResponse
         * tests separately.
         */
        fun isSuccess(): Boolean {
            return ret == 200
        }

        fun getList(): MutableList<IpInfo> {
            return list
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ExtDnsResult) return false
            return ret == other.ret &&
                    msg == other.msg &&
                    version == other.version &&
                    list == other.list &&
                    white == other.white &&
                    black == other.black &&
                    ecFilter == other.ecFilter
        }

        /**
         * Folds in the same fields that equals compares, so equal results hash alike.
         */
        override fun hashCode(): Int {
            var result = ret
            result = 31 * result + (msg?.hashCode() ?: 0)
            result = 31 * result + version
            result = 31 * result + list.hashCode()
            result = 31 * result + (if (white) 1 else 0)
            result = 31 * result + (if (black) 1 else 0)
            result = 31 * result + (if (ecFilter) 1 else 0)
            return result
        }

        /**
         * Used in the parse error log, so the message shows the partial list and flags at the
         * moment of failure.
         */
        override fun toString(): String {
            return "ExtDnsResult(ret=$ret, msg=$msg, version=$version, " +
                    "list=$list, white=$white, black=$black, ecFilter=$ecFilter)"
        }
    }
}
