/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.api

import android.net.Uri
import com.heytap.common.bean.DnsType

/** What the HTTP DNS part offers the rest of the network library. */
interface DnsReportComponent {
    fun invalidateHost(host: String)

    fun reportConnectResult(host: String, connectPort: Int?, connIp: String, result: Boolean, errorMsg: String)

    fun reportAllnetResult(url: String, ip: String, dnsType: Int, result: Boolean, malformed: Boolean, error: String)

    fun updateDnSet(host: String, dnUnitSet: String, expire: Long, type: String, locked: Boolean): Boolean

    fun refreshHost(host: String, immediatelyInCurrentThread: Boolean): Boolean

    fun triggerDnsRefresh(immediately: Boolean, immediatelyInCurrentThread: Boolean): Boolean

    fun queryHostState(host: String): Int

    fun updateHostCache(host: String, immediatelyInCurrentThread: Boolean): Boolean

    fun isHostWhiteListed(host: String): Boolean

    fun getDnUnitSet(host: String): String?

    /** One connection's outcome: HTTP DNS addresses are marked, all-net ones reported on. */
    fun report(url: String, ip: String, dnsType: Int?, success: Boolean, code: Int, message: String) {
        val uri = Uri.parse(url)
        val host = uri.host ?: return
        if (dnsType == DnsType.TYPE_HTTP_ALLNET.value()) {
            reportAllnetResult(url, ip, DnsType.TYPE_HTTP_ALLNET.value(), success, false, message)
        } else {
            reportConnectResult(host, uri.port.takeIf { it > 0 }, ip, success, message)
        }
    }

    /** White-listed hosts get one more try on another address. */
    fun getMaxRetryCount(host: String): Int = if (isHostWhiteListed(host)) 1 else 0

    /** A retry asked for by the server makes the host's addresses stale. */
    fun reportRetry(host: String) {
        refreshHost(host, false)
    }
}
