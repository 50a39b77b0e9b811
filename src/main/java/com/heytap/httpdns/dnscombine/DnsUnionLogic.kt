/*
 * Keeps each host's domain unit set and IP list in step with an HTTP DNS server, and answers
 * lookups from the in-memory caches that DomainUnitCache and DnsListCache keep alongside
 * HttpDnsDao. resolveDnsIndex is the lookup entry. When a unit set is cached, it reads through
 * lookupFromCache. If every matching IP has expired it returns the stale list and refreshes in the
 * background; on a miss it refreshes synchronously and reads again. When no unit set is cached, it
 * refreshes synchronously first. A refresh runs refreshHost, refreshAddressInfo, fetchIpList and
 * requestDomainUnitAndIps, and saveDnUnitSet and mergeIpList store the reply. The inProgress set,
 * keyed by host and carrier, makes fetchIpList skip a key already marked as being fetched.
 */
package com.heytap.httpdns.dnscombine

import com.heytap.common.model.DnsType
import com.heytap.util.IpAddressUtils
import com.heytap.common.util.TimeUtil
import com.heytap.util.WeightedRandom
import com.heytap.common.util.resolveCnameList
import com.heytap.common.util.stringOrEmpty
import com.heytap.httpdns.DnsChangeNotifier
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.dnsList.DnsListCache
import com.heytap.httpdns.domainUnit.DomainUnitCache
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.serverHost.DnsServerHost
import com.heytap.httpdns.serverHost.DnsServiceClient
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList

class DnsUnionLogic(
        private val dnsEnv: DnsEnv,
        private val dnsConfig: DnsConfig,
        private val deviceResource: DeviceResource,
        private val databaseHelper: HttpDnsDao,
        private val dnsServiceClient: DnsServiceClient,
        private val statHelper: HttpStatHelper?
) {

    /**
     * Lazy, so the logger is only taken from deviceResource on first use.
     */
    private val logger by lazy { getDeviceResource().logger() }

    // A unit is usable only when it has an entity and a non-empty ip list
    private val validUnitFilter: (Pair<DomainUnitEntity?, List<IpInfo>?>?) -> Boolean = filter@{ source ->
        if (source == null || source.first == null) {
            return@filter false
        }
        val ipList = source.second
        ipList != null && ipList.isNotEmpty()
    }

    /**
     * Holds DnsListCache keys (host plus carrier) of fetches currently running; a key is added
     * before the server request and removed after the results are stored.
     */
    private val inProgress = ConcurrentSkipListSet<String>()
    /**
     * Both caches are built from the same config, device resources and DAO, so their memory stores
     * and the database rows they write describe the same hosts.
     */
    private val domainUnitCache = DomainUnitCache(dnsConfig, deviceResource, databaseHelper, statHelper)
    private val dnsListCache = DnsListCache(dnsConfig, deviceResource, databaseHelper)

    /**
     * Uses the cached AddressInfo when there is one, so mergeIpList later updates that same object
     * in place; otherwise it uses a fresh empty one.
     */
    fun refreshHost(host: String, delayed: Boolean, sync: Boolean,
                    refreshSet: Boolean,
                    actionBefore: () -> Unit = {}): Boolean {
        return refreshAddressInfo(getOrCreateAddressInfo(host), delayed, sync, refreshSet, actionBefore)
    }

    /**
     * The carrier is read at each call, so a new AddressInfo carries the current carrier, or an
     * empty string when none is reported.
     */
    private fun getOrCreateAddressInfo(host: String): AddressInfo {
        val carrier = deviceResource.deviceInfo().carrierName()
        return getAddressInfo(host) ?: AddressInfo(
                host, DnsType.TYPE_HTTP.value(), carrier.stringOrEmpty()
        )
    }

    /**
     * In sync mode the result is true only when the fetch returned a non-blank unit set and a
     * non-empty IP list. In async mode it returns false at once and the work runs on the device
     * executor. In both modes actionBefore runs first on the same thread; resolveDnsIndex uses it
     * to persist pruned IPs before the refresh.
     */
    fun refreshAddressInfo(
            addressInfo: AddressInfo,
            delayed: Boolean,
            sync: Boolean,
            refreshSet: Boolean,
            actionBefore: () -> Unit = {}
    ): Boolean {
        val runnable = {
            fetchIpList(addressInfo, delayed, refreshSet)?.let {
                it.first != null && !it.second.isNullOrEmpty()
            } ?: false
        }
        return if (sync) {
            actionBefore.invoke()
            runnable.invoke()
        } else {
            deviceResource.executor.execute(Runnable {
                actionBefore.invoke()
                runnable.invoke()
            })
            false
        }
    }

    /**
     * Returns null when the key is already marked in progress or when the server gave no usable
     * reply. Otherwise it returns the unit set (null if blank) paired with the merged IP list,
     * after both have been written to caches and the database.
     */
    fun fetchIpList(addressInfo: AddressInfo, delayed: Boolean, refreshSet: Boolean): Pair<String?, List<IpInfo>?>? {
        val scopedKey = dnsListCache.cacheKey(addressInfo.host, addressInfo.carrier)
        if (!inProgress.contains(scopedKey)) {
            inProgress.add(scopedKey)
            val result = requestDomainUnitAndIps(addressInfo, delayed, refreshSet)?.let {
                Pair(saveDnUnitSet(addressInfo, it.first), mergeIpList(scopedKey, addressInfo, it.second))
            }
            inProgress.remove(scopedKey)
            return result
        }

        return null
    }

    /**
     * The memory entry is always removed first and re-added only for a non-blank unit set, so a
     * blank reply leaves no cached unit set and getDomainUnitSet then returns nothing for the
     * host. A null entity changes nothing and yields null.
     */
    private fun saveDnUnitSet(addressInfo: AddressInfo, entity: DomainUnitEntity?): String? {
        if (entity != null) {
            val key = domainUnitCache.cacheKey(addressInfo.host)
            val cache = domainUnitCache.memoryCache().store()
            cache.remove(key)
            if (entity.dnUnitSet.isNotBlank()) {
                cache.put(key, listOf(entity))
            }
            // 集合号为空时删除数据库中的记录，否则保存
            if (entity.dnUnitSet.isBlank()) {
                databaseHelper.clearDnUnitSet(addressInfo.host, dnsConfig.aug())
            } else {
                databaseHelper.updateDnUnitSet(entity)
            }
        }
        // Blank and null unit sets both come back as null, which makes refreshAddressInfo report
        // false for them.
        return if (!entity?.dnUnitSet.isNullOrBlank()) entity?.dnUnitSet else null
    }

    /**
     * A null or empty server list is returned untouched, and the caches, database and listeners
     * are left alone. Otherwise the new list replaces the host's IPs, and the result goes to the
     * memory cache, the database and DnsChangeNotifier.
     */
    private fun mergeIpList(scopedKey: String, addressInfo: AddressInfo, latestIps: List<IpInfo>?): List<IpInfo>? {
        if (latestIps == null || latestIps.isEmpty()) {
            return latestIps
        }
        val mergeIps = ArrayList<IpInfo>()
        val cache = dnsListCache.memoryCache().store()
        // 是否存在最近置为出错的IP
        cache.get(scopedKey).firstOrNull()?.ipList
                ?.filter { it.isFailedRecently() }
                ?.forEach { existIp ->
                    latestIps.filter { existIp.ip == it.ip }.forEach {
                        existIp.expire = it.expire
                        existIp.weight = it.weight
                        mergeIps.add(existIp)
                    }
                }
        val newIps = latestIps.toMutableList()
        newIps.addAll(mergeIps)
        // addressInfo may be the object held in the memory cache, so this edits the cached entry
        // in place before it is put back.
        addressInfo.ipList.clear()
        addressInfo.ipList.addAll(newIps)
        // Clearing latelyIp stops lookupFromCache from taking its shortcut on an IP chosen before
        // this refresh.
        addressInfo.latelyIp = null

        cache.put(scopedKey, listOf(addressInfo))
        databaseHelper.updateAddressInfos(addressInfo)

        logger.debug(TAG, "notify ${addressInfo.host} ip list change to client for evict the connection ")
        // Listeners get only the server's addresses, not the re-added failed copies.
        DnsChangeNotifier.notifyIpListChanged(addressInfo.host, latestIps.map { it.ip })

        return addressInfo.ipList
    }

    fun getDnsConfig(): DnsConfig {
        return dnsConfig
    }

    fun getDatabaseHelper(): HttpDnsDao {
        return databaseHelper
    }

    fun getDeviceResource(): DeviceResource {
        return deviceResource
    }

    fun getDomainUnitSet(host: String): String? {
        return domainUnitCache.getDnUnitSet(host)
    }

    /**
     * Passes straight to DomainUnitCache; the Boolean is whatever that cache returns.
     */
    fun updateDomainUnit(host: String, dnUnitSet: String, expire: Long, type: String, locked: Boolean): Boolean {
        return domainUnitCache.updateDnUnitSet(host, dnUnitSet, expire, type, locked)
    }

    fun getAddressInfo(host: String): AddressInfo? {
        return dnsListCache.getAddressInfo(host)
    }

    /**
     * The reply body is read line by line. The first line is the unit set and each later line is
     * one IP record. The result is null when the request fails, the body is missing, or every line
     * is blank.
     */
    private fun requestDomainUnitAndIps(addressInfo: AddressInfo, delayed: Boolean, refreshSet: Boolean): Pair<DomainUnitEntity, List<IpInfo>>? {
        val carrier = getDeviceResource().deviceInfo().carrierName()
        // 异步刷新前等待1秒
        if (delayed) {
            // Blocks whichever thread runs the fetch; resolveDnsIndex passes delayed = true only
            // together with async mode.
            Thread.sleep(1000)
        }

        val host = addressInfo.host
        val serverHost = DnsServerHost.Api.lookupUrl()
        val request = ServerHostRequest<Pair<DomainUnitEntity, List<IpInfo>>>(
                url = serverHost, randomOrder = true)
                .apply { checkResponse { it?.isSuccess() == true } }
                .withHandler {
                    // Success and failure are reported before the body is parsed, so a successful
                    // reply with an empty body still counts as a success.
                    if (it?.isSuccess() == true) {
                        reportLookupSuccess(serverHost, host, it.message())
                    } else {
                        reportLookupFailure(serverHost, host, it?.message())
                    }
                    it?.body()?.run {
                        val lines = lines()
                        if (lines.filter { line -> line.isNotBlank() }.isEmpty()) {
                            logger.debug(TAG, "body is empty")
                        } else {
                            // The first line is taken as the unit set even if it is blank while
                            // later lines hold IPs; saveDnUnitSet then clears the stored unit set.
                            val domainUnitEntity = buildDomainUnitEntity(host, lines[0])
                            // Lines that parseIpInfo rejects become null and are dropped, so the
                            // list may be empty even when the body had several lines.
                            val ipInfoList = lines.subList(1, lines.size).map {
                                parseIpInfo(host, carrier.stringOrEmpty(), it, domainUnitEntity.dnUnitSet)
                            }.filterNotNull().apply {
                                forEach {
                                    // With unit sets disabled in config, every parsed IP is
                                    // relabelled with the default unit set, replacing the one
                                    // passed to parseIpInfo.
                                    if (dnsConfig.enableDnUnitSet()) {
                                        // do nothing, keep it as the dnUnitSet from server
                                    } else {
                                        // Set dn unit set as common unit if local dg unit is not enabled for config.
                                        it.dnUnitSet = DomainUnitCache.defaultDnUnitSet()
                                    }
                                }
                            }
                            return@withHandler Pair(domainUnitEntity, ipInfoList)
                        }
                    }
                    // Reached when the body is null or blank, so the handler's result is null.
                    logger.warn(TAG, "response is empty")
                    null
                }.addParam("dn", host.stringOrEmpty())
                .addParam("region", dnsEnv.region())
                .addParam("adg", getDeviceResource().deviceInfo().adg())
                .addParam("set", if (getDomainUnitSet(host.stringOrEmpty()).isNullOrEmpty()) {
                    DomainUnitCache.defaultDnUnitSet()
                } else {
                    getDomainUnitSet(host.stringOrEmpty()).toString()
                })
                .addParam("refreshSet", refreshSet.toString())
                .run {
                    // The aug parameter is added only when it is non-empty; otherwise the request
                    // is passed on unchanged.
                    if (dnsConfig.aug().isNotEmpty()) {
                        addParam("aug", dnsConfig.aug())
                    } else this
                }

        return dnsServiceClient.sendRequest(request)
    }

    private fun buildDomainUnitEntity(host: String, unitSet: String): DomainUnitEntity {
        logger.info(TAG, "requestDnUnitSetThread success. host:$host, dnUnitSet:$unitSet")
        // The entity is built with 0L as its second argument, and with the current config aug and
        // device adg.
        return DomainUnitEntity(unitSet, 0L, host,
                dnsConfig.aug(), getDeviceResource().deviceInfo().adg())
    }

    private fun parseIpInfo(domain: String, carrier: String, line: String, dnUnitSet: String?): IpInfo? {
        if (line.isNullOrEmpty()) {
            logger.debug(TAG, "parseIpInfo empty line.")
            return null
        }

        val items = line.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        // A line such as "," splits into empty fields that dropLastWhile removes entirely, which
        // ends here with null.
        if (items.isNullOrEmpty()) {
            return null
        }

        if (items.size < 5) {
            return if (items[0].isEmpty()) {
                null
            } else {
                IpInfo(domain, DnsType.TYPE_HTTP.value(), 3600L, carrier, items[0])
            }
        }

        return try {
            val info = IpInfo(domain, DnsType.TYPE_HTTP.value(), items[1].toLong(), carrier, items[0],
                    weight = items[2].toInt(), dnUnitSet = dnUnitSet)
            logger.debug(TAG, "parseIpInfo--line:$line, info:$info")
            info
        } catch (e: Throwable) {
            logger.error(TAG, "parseIpInfo--Exception:", e)
            null
        }
    }

    /**
     * 从缓存中查找IP
     */
    private fun lookupFromCache(dnsIndex: DnsIndex, dnUnitSet: String): Triple<Int, List<IpInfo>, () -> Unit> {
        var persistAction: () -> Unit = {}
        val ipInfoList = ArrayList<IpInfo>()
        val carrier = getDeviceResource().deviceInfo().carrierName()
        val port = dnsIndex.port() ?: 80
        val addressInfo = getAddressInfo(dnsIndex.host()) ?: AddressInfo(
                dnsIndex.host(), DnsType.TYPE_HTTP.value(), carrier.stringOrEmpty())
        val latelyIp = addressInfo.latelyIp
        // 最近使用的IP优先
        // 如果IP没有过期、端口一致、运营商一致、集合一致则优先返回
        if (latelyIp != null && isIpAvailable(latelyIp, port, dnUnitSet, carrier)) {
            ipInfoList.add(latelyIp)
            // An expired latelyIp is not returned on its own; the code falls through to the full
            // list path below, where it may be picked again.
            if (!latelyIp.isExpire() && ipInfoList.size > 0) {
                logger.debug(TAG, "late Ip cache hit :$ipInfoList")
                return Triple(SUCCESS, ipInfoList, persistAction)
            }
        }

        // 更新IP端口
        ipInfoList.clear()
        val updateIpList = ArrayList<IpInfo>()
        addressInfo.ipList.forEach { ip ->
            if (isIpAvailable(ip, 0, dnUnitSet, carrier)) {
                val newIp = IpInfo(ip.host, ip.dnsType, ip.ttl, ip.carrier,
                        ip.ip, port, ip.weight, ip.dnUnitSet, ip.failCount, ip.failTime, ip.failMsg,
                        ip.expire, ip.inetAddress, ip.inetAddressList)
                updateIpList.add(newIp)
                addressInfo.ipList.forEach { item ->
                    if (matchesIpInfo(item, ip.ip, port, dnUnitSet, carrier)) {
                        updateIpList.remove(newIp)
                    }
                }
            }
        }
        // New port-specific copies are saved at once to the database and the memory cache, so the
        // copy is made only once per ip and port.
        if (updateIpList.isNotEmpty()) {
            addressInfo.ipList.addAll(updateIpList)
            databaseHelper.updateAddressInfos(addressInfo)
            dnsListCache.memoryCache().store().put(
                    dnsListCache.cacheKey(addressInfo.host, addressInfo.carrier),
                    listOf(addressInfo)
            )
        }

        // filterIpList holds every usable match, including expired ones; availabilityIpList keeps
        // only the unexpired ones.
        val filterIpList = addressInfo.ipList.filter {
            isIpAvailable(it, port, dnUnitSet, carrier)
        }
        val availabilityIpList = filterIpList
                .filter { !it.isExpire() }
        // A weighted pick goes first among unexpired IPs. When all have expired, it picks among
        // every match.
        var next = if (availabilityIpList.isNotEmpty()) {
            WeightedRandom.pickWeighted(availabilityIpList) ?: availabilityIpList.first()
        } else {
            if (filterIpList.isEmpty()) {
                null
            } else {
                WeightedRandom.pickWeighted(filterIpList) ?: availabilityIpList.first()
            }
        }
        // The picked IP leads the list and the other matches follow in cache order, so a caller
        // trying addresses in order starts with the weighted choice.
        if (next != null) {
            ipInfoList.add(next)
            filterIpList.forEach { ip ->
                if (next != ip) {
                    ipInfoList.add(ip)
                }
            }
        }
        // All matches expired: the stale list is still returned, so the caller has addresses while
        // resolveDnsIndex refreshes in the background.
        val type = if (ipInfoList.isNotEmpty() && availabilityIpList.isEmpty()) {
            // 如果IP列表不为空但可用的IP列表为空，即所有IP失效，返回预期的类型
            logger.debug(TAG, "all match ip expire:$filterIpList")
            // Pruning compares expire with the current time directly, and only the memory cache is
            // updated now. The database write is deferred into persistAction, which
            // resolveDnsIndex runs on the executor before the refresh.
            val expireIpList = addressInfo.ipList.filter { it.expire < TimeUtil.currentTimeMillis() }
            addressInfo.ipList.removeAll(expireIpList)
            dnsListCache.memoryCache().store().put(
                    dnsListCache.cacheKey(addressInfo.host, addressInfo.carrier),
                    listOf(addressInfo)
            )
            persistAction = {
                getDatabaseHelper().updateAddressInfos(addressInfo)
            }
            ALL_EXPIRE
        } else {
            SUCCESS
        }

        if (ipInfoList.isNotEmpty()) {
            logger.debug(TAG, "ip list cache hit :ip info $ipInfoList")
            // Entries that cannot be turned into InetAddresses are dropped, so the list returned
            // can be empty while the code stays SUCCESS or ALL_EXPIRE.
            val resolvedIps = filterIpList(ipInfoList)
            if (resolvedIps.isEmpty()) {
                logger.debug(TAG, "cname list can not be explained")
            }

            return Triple(type, resolvedIps, persistAction)
        }

        logger.debug(TAG, "ip list cache not hit")
        return Triple(MISS, emptyList(), persistAction)
    }

    /**
     * Requires an exact ip and port and a case-insensitive carrier match. When a unit set is
     * requested, an entry with a blank unit set matches any set; otherwise the sets must be equal
     * ignoring case. A null or empty requested set skips the unit check. Unlike isIpAvailable, it
     * ignores recent failures.
     */
    private fun matchesIpInfo(item: IpInfo, ip: String, port: Int, dnUnitSet: String?, carrier: String?): Boolean {
        if (ip != item.ip || port != item.port) {
            return false
        }

        if (!item.carrier.equals(carrier.stringOrEmpty(), ignoreCase = true)) {
            return false
        }

        if (!dnUnitSet.isNullOrEmpty()) {
            if (item.dnUnitSet.isNullOrBlank()) {
                return true
            }
            if (!item.dnUnitSet.stringOrEmpty().equals(dnUnitSet, ignoreCase = true)) {
                return false
            }
        }

        return true
    }

    /**
     * Applies the same port, carrier and unit-set rules as matchesIpInfo, but also rejects an IP
     * that failed within the last 1800000 ms.
     */
    private fun isIpAvailable(info: IpInfo, port: Int, dnUnitSet: String?, carrier: String?): Boolean {
        // 过滤出错过半小时的IP
        if (info.isFailedRecently(1800000L)) {
            return false
        }

        // 端口不一致则不可用
        if (port != info.port) {
            return false
        }

        if (!info.carrier.equals(carrier.stringOrEmpty(), ignoreCase = true)) {
            return false
        }

        if (!dnUnitSet.isNullOrEmpty()) {
            if (info.dnUnitSet.isNullOrBlank()) {
                return true
            }
            if (!info.dnUnitSet.stringOrEmpty().equals(dnUnitSet, ignoreCase = true)) {
                return false
            }
        }

        return true
    }

    /**
     * 转换地址
     */
    private fun filterIpList(ipInfoList: List<IpInfo>): List<IpInfo> {
        if (ipInfoList.isEmpty()) {
            return ipInfoList
        }

        val ipList = ipInfoList.filter { IpAddressUtils.isValidIp(it.ip) }.toMutableList()
        val cNameList = ipInfoList.filter { !IpAddressUtils.isValidIp(it.ip) }.toMutableList()
        ipList.addAll(resolveCnameList(cNameList))

        resolveInetAddressList(ipList)
        return ipList.filter { !it.inetAddressList.isNullOrEmpty() }
    }

    /**
     * Resolves entries in list order, and the loop ends as soon as resolveInetAddresses returns
     * true.
     */
    private fun resolveInetAddressList(ipList: List<IpInfo>?) {
        ipList?.forEach {
            if (resolveInetAddresses(it)) {
                return
            }
        }
    }

    /**
     * For an IPv4 literal, an InetAddress is built from the parsed bytes with the host name
     * attached, with no lookup. For an IPv6 literal, getByName only checks the literal's format.
     * In both cases an existing inetAddress or inetAddressList is kept and the result is false.
     * Any other string goes through getAllByName, which overwrites both fields and returns true. A
     * failed lookup is logged and returns false.
     */
    private fun resolveInetAddresses(info: IpInfo): Boolean {
        try {
            val inetAddressList = when {
                IpAddressUtils.isIpv4(info.ip) -> {
                    val inetAddress = InetAddress.getByAddress(info.host, IpAddressUtils.parseIpv4(info.ip))
                    if (info.inetAddress == null) {
                        info.inetAddress = inetAddress
                    }
                    if (info.inetAddressList != null) {
                        return false
                    }

                    CopyOnWriteArrayList<InetAddress>(listOf(inetAddress))
                }
                IpAddressUtils.isIpv6(info.ip) -> {
                    val inetAddress = InetAddress.getByName(info.ip)
                    if (info.inetAddress == null) {
                        info.inetAddress = inetAddress
                    }
                    if (info.inetAddressList != null) {
                        return false
                    }

                    CopyOnWriteArrayList<InetAddress>(listOf(inetAddress))
                }
                else -> null
            }
            if (inetAddressList == null) {
                val addresses = InetAddress.getAllByName(info.ip)
                        ?.toList()
                        ?: return false
                if (addresses.isEmpty()) {
                    return false
                }
                info.inetAddress = addresses.first()
                info.inetAddressList = CopyOnWriteArrayList<InetAddress>(addresses)
                return true
            }
            info.inetAddressList = inetAddressList
            return false
        } catch (e: UnknownHostException) {
            logger.error(TAG, "create inetAddress fail ${info.ip}")
        }
        return false
    }

    /**
     * 解析域名
     */
    fun resolveDnsIndex(dnsIndex: DnsIndex): Pair<String, List<IpInfo>> {
        // 获取集合号
        val cachedUnitSet = getDomainUnitSet(dnsIndex.host())
        if (cachedUnitSet != null) {
            logger.info(TAG, "dns unit cache hit $this for ${dnsIndex.host()}, start lookup from cache")
            // The result is declared var because the MISS branch replaces the list after its
            // refresh.
            var (type, ipInfoList, persistAction) = lookupFromCache(dnsIndex, cachedUnitSet)
            when (type) {
                ALL_EXPIRE -> {
                    // 异步刷新IP列表和集合
                    logger.debug(TAG, "ip list async refresh")
                    // Runs in async mode with a one-second delay, and with persistAction as
                    // actionBefore, so pruned expired IPs are written to the database before the
                    // refetch.
                    refreshHost(dnsIndex.host(), true, false, false, persistAction)
                }
                MISS -> {
                    // 阻塞获取,拉取IP列表和集合
                    logger.debug(TAG, "ip list refresh now")
                    refreshHost(dnsIndex.host(), false, true, true)
                    // Reads again with the unit set found before the refresh, even if the refresh
                    // stored a different one.
                    ipInfoList = lookupFromCache(dnsIndex, cachedUnitSet).second
                }
            }
            return Pair(cachedUnitSet, ipInfoList)
        }

        // 阻塞获取
        refreshHost(dnsIndex.host(), false, true, true)
        logger.info(TAG, "pull dns unit and ip list sync")
        // If the refresh stored no unit set, an empty one is passed, and isIpAvailable then
        // applies no unit-set filter.
        val unitSet = getDomainUnitSet(dnsIndex.host()) ?: ""
        return Pair(unitSet, lookupFromCache(dnsIndex, unitSet).second)
    }

    /**
     * Does nothing when statHelper is null; the success variant below differs only in the flag.
     */
    private fun reportLookupFailure(serverHost: String, host: String, message: String?) {
        statHelper?.reportHttpDns(false, serverHost, host, dnsEnv.region(),
                deviceResource.deviceInfo().adg(), dnsConfig.aug(), message)
    }

    private fun reportLookupSuccess(serverHost: String, host: String, message: String?) {
        statHelper?.reportHttpDns(true, serverHost, host, dnsEnv.region(),
                deviceResource.deviceInfo().adg(), dnsConfig.aug(), message)
    }

    /**
     * The three constants are the result codes of lookupFromCache that resolveDnsIndex branches
     * on; SUCCESS triggers no refresh.
     */
    companion object {
        private const val TAG = "DnsUnionLogic"
        private const val MISS = 1
        private const val ALL_EXPIRE = 2
        private const val SUCCESS = 0
    }
}
