/*
 * Keeps the set of hosts that resolve through HTTP DNS, both in memory and in the dao.
 * initWhiteList fills the set from the app's list and the stored rows. refresh fetches the
 * server's list, one host per line, and rewrites memory and the database. The refresh time is kept
 * in preferences, so needRefresh turns true once an hour has passed since the last successful
 * refresh.
 */
package com.heytap.httpdns.whilteList

import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.serverHost.DnsServerHost
import com.heytap.httpdns.serverHost.DnsServiceClient
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * The hosts that resolve through HTTP DNS: the app's own list plus the server's, which is fetched
 * again once an hour. The server answers one host per line.
 */
class WhiteListManager(
    private val env: DnsEnv,
    private val config: DnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val client: DnsServiceClient,
    private val statHelper: HttpStatHelper?
) {
    companion object {
        private const val REFRESH_KEY = "white_list_refresh_time"
        private const val REFRESH_MILLIS = 3600000L
    }

    /**
     * A concurrent set, so lookups read it while refresh or invalidate change it.
     */
    private val hosts: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun initWhiteList(inner: List<String>) {
        hosts.addAll(inner)
        // Both the given hosts and the previously stored ones are kept in memory.
        hosts.addAll(dao.getWhiteDomainList().map { it.host })
        if (inner.isNotEmpty()) {
            // Only the given hosts are written; the stored rows are already in the database.
            dao.addWhiteList(inner.map { DomainWhiteEntity(it) })
        }
    }

    fun isWhiteHost(host: String): Boolean = hosts.contains(host)

    /** Whether a GSLB command sent the host back to the system resolver. */
    fun isForceLocalDns(host: String): Boolean =
        deviceResource.preferences.getBoolean("gslb_force_local_dns_$host", false)

    fun invalidate(host: String) {
        // The database is rewritten only when the host was actually listed, and it then holds the
        // remaining set.
        if (hosts.remove(host)) {
            dao.updateWhiteDomainList(hosts.map { DomainWhiteEntity(it) })
        }
    }

    fun needRefresh(): Boolean =
        System.currentTimeMillis() - deviceResource.preferences.getLong(REFRESH_KEY, 0L) > REFRESH_MILLIS

    /** Fetches the server's list; true when one came. */
    fun refresh(): Boolean {
        val request = ServerHostRequest<List<String>>(DnsServerHost.Api.whiteListUrl(), false)
            .withHandler { response ->
                if (response?.isSuccess() == true) {
                    // Example: the body "a.com\n  b.com \n\n" gives [a.com, b.com]. A success with
                    // an empty body gives an empty list, which still counts as a list.
                    response.body().orEmpty().lines().map { it.trim() }.filter { it.isNotEmpty() }
                } else null
            }
            .addParam("region", env.region())
        // A failed or missing answer gives null, leaving the hosts and the refresh time unchanged,
        // so needRefresh stays true.
        val list = client.sendRequest(request) ?: return false
        // The new set is the config's inner list plus the server's list. Hosts that came only from
        // stored rows or from initWhiteList's argument are dropped.
        hosts.clear()
        hosts.addAll(config.innerWhiteList())
        hosts.addAll(list)
        dao.updateWhiteDomainList(hosts.map { DomainWhiteEntity(it) })
        // The time is written only after the set and the database are updated.
        deviceResource.preferences.edit().putLong(REFRESH_KEY, System.currentTimeMillis()).apply()
        return true
    }

    fun clear() {
        hosts.clear()
        // The refresh time is left as it was, so a refresh may not be due right after clearing.
        dao.updateWhiteDomainList(emptyList())
    }
}
