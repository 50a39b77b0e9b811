package com.heytap.httpdns.domainUnit

import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.MemoryCache
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/** Hosts' unit sets for the app's user group: memory first, then the database. */
class DomainUnitCache(
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val statHelper: HttpStatHelper?
) {
    companion object {
        /** The set of a host that no unit set splits. */
        fun defaultDnUnitSet(): String = "default"
    }

    private val cache = MemoryCache<DomainUnitEntity>()

    fun cacheKey(host: String): String = "$host#${dnsConfig.aug()}"

    fun memoryCache(): MemoryCache<DomainUnitEntity> = cache

    /** The host's set, null when it has none or it expired. */
    fun getDnUnitSet(host: String): String? {
        val now = System.currentTimeMillis()
        val key = cacheKey(host)
        val entity = cache.store().get(key).firstOrNull()
            ?: dao.getDomainUnitSet(host).firstOrNull { it.aug == dnsConfig.aug() }
                ?.also { cache.store().put(key, listOf(it)) }
        if (entity == null || entity.isExpired(now)) return null
        return entity.dnUnitSet.takeIf { it.isNotBlank() }
    }

    /** Sets the host's unit set until expire, as the server ordered; false for a blank set. */
    fun updateDnUnitSet(host: String, dnUnitSet: String, expire: Long, type: String, locked: Boolean): Boolean {
        if (dnUnitSet.isBlank()) return false
        val entity = DomainUnitEntity(dnUnitSet, expire, host, dnsConfig.aug(), deviceResource.deviceInfo().adg())
        cache.store().put(cacheKey(host), listOf(entity))
        dao.updateDnUnitSet(entity)
        return true
    }
}
