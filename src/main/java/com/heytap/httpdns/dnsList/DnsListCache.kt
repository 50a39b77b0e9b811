/*
 * Finds a host's HTTP DNS address info for the device's current carrier. Memory is keyed by
 * "host#carrier" and checked first; on a miss the dao is asked, and a row it finds is kept in
 * memory.
 */
package com.heytap.httpdns.dnsList

import com.heytap.common.bean.DnsType
import com.heytap.common.util.stringOrEmpty
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.MemoryCache
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig

/** The HTTP DNS addresses of hosts on the current carrier: memory first, then the database. */
class DnsListCache(
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao
) {
    private val cache = MemoryCache<AddressInfo>()

    /**
     * Example: host a.com on carrier X gives the key "a.com#X".
     */
    fun cacheKey(host: String, carrier: String): String = "$host#$carrier"

    fun memoryCache(): MemoryCache<AddressInfo> = cache

    fun getAddressInfo(host: String): AddressInfo? {
        val carrier = deviceResource.deviceInfo().carrierName().stringOrEmpty()
        val key = cacheKey(host, carrier)
        cache.store().get(key).firstOrNull()?.let { return it }
        // Only a database hit is kept in memory, so a host that has no stored info is queried
        // again on every call.
        return dao.queryAddressInfo(host, DnsType.TYPE_HTTP, carrier)?.also { cache.store().put(key, listOf(it)) }
    }
}
