/*
 * Lists the DNS server hosts to ask. These are the ones stored under the preset host "httpdns" for
 * the device's current carrier, highest weight first, or else the environment's list. update
 * replaces the current carrier's stored list.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.util.stringOrEmpty
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/** The DNS servers to ask: those stored for the current carrier, else the environment's. */
class ServerHostManager(
    private val env: DnsEnv,
    private val config: DnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val statHelper: HttpStatHelper?
) {
    companion object {
        const val PRESET_HOST = "httpdns"
    }

    fun servers(): List<String> {
        val carrier = deviceResource.deviceInfo().carrierName().stringOrEmpty()
        // Rows stored for other carriers are ignored, so switching carrier can fall back to the
        // environment's hosts.
        val stored = dao.queryServerListByHost(PRESET_HOST).orEmpty().filter { it.carrier == carrier }
        // The sort is stable; since update stores every host with weight 0, the ties keep the
        // order the dao returns.
        return if (stored.isNotEmpty()) stored.sortedByDescending { it.weight }.map { it.host } else env.serverHosts()
    }

    /** Keeps the servers learned for the current carrier. */
    fun update(hosts: List<String>) {
        val carrier = deviceResource.deviceInfo().carrierName().stringOrEmpty()
        // Replaces the current carrier's stored servers only, each with weight 0.
        dao.updateServerHostList(PRESET_HOST, carrier, hosts.map { ServerHostInfo(PRESET_HOST, it, carrier) })
    }
}
