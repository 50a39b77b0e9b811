/*
 * Wraps an OkHttp Dns so that host lookups can be routed through a HeyCenter, falling back to
 * plain delegation when no center is given. The caller sets port, request URL and secure flag with
 * configure before lookup, since lookup passes them to the center. The wrapped Dns serves as the
 * center's local resolver. Lookup records the type of the first returned record for getDnsType,
 * and reset restores the defaults.
 */
package com.heytap.dns

import com.heytap.common.bean.DnsType
import com.heytap.common.interfaces.DnsReportComponent
import com.heytap.util.stringOrEmpty
import com.heytap.httpdns.DnsResult
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.ConnectionReporter
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

class DnsStub(
    private val heyCenter: HeyCenter?,
    val dns: Dns
) : Dns {

    private var dnsType: Int = 0

    private var secure = false

    private var port: Int = 80

    private var url : String = ""

    /**
     * A null request keeps the previous url and secure flag; only the port and type are
     * overwritten.
     */
    fun configure(port: Int, request: Request?) {
        this.port = port
        dnsType = DnsType.TYPE_LOCAL.value()
        request?.run {
            this@DnsStub.url = this.url.toString()
            secure = ConnectionReporter.isSecure(this)
        }
    }

    fun reportResult(route: Route, result: DnsResult) {
        val originUrl = route.address().url().toString()
        // An unresolved socket address has no address, so an empty string is reported as the IP.
        val ip = route.socketAddress().address?.hostAddress ?: ""
        val dnsType = route.dnsType
        heyCenter?.let {
            it.getComponent(DnsReportComponent::class.java)?.report(originUrl, ip, dnsType, result.status(), result.code(), stringOrEmpty(result.message()))
        }
    }

    fun getDnsType(): Int {
        return this.dnsType
    }

    fun reset() {
        dnsType = DnsType.TYPE_LOCAL.value()
        port = 80
        secure = false
        url = ""
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        return if (heyCenter == null) {
            dns.lookup(hostname)
        } else {
            // The lambda is the local resolver the center may call: each address from the wrapped
            // Dns becomes its own single-address IpInfo tagged as local.
            val ipList = heyCenter.lookup(hostname, port = port, url = url, secure = secure) {
                dns.lookup(it).map { address: InetAddress -> IpInfo(hostname, DnsType.TYPE_LOCAL.value(), inetAddress = address, inetAddressList = CopyOnWriteArrayList(listOf(address))) }
            }
            if (ipList.isNullOrEmpty()) {
                heyCenter.logger.e("DnsStub", "hey dns lookup is empty")
                // An empty result is returned as an empty list rather than by throwing
                // UnknownHostException.
                ArrayList()
            } else {
                // Only the first record's type is kept, even if later records differ.
                dnsType = ipList.firstOrNull()?.dnsType ?: DnsType.TYPE_LOCAL.value()
                val result = mutableListOf<InetAddress>()
                ipList.forEach {
                    // Records with a null address list add nothing, so a non-empty record list can
                    // still yield no addresses.
                    it.inetAddressList?.forEach { address ->
                        result.add(address)
                    }
                }
                result
            }
        }
    }

    companion object {

        @JvmStatic
        fun wrap(dns: Dns, center: HeyCenter?): Dns {
            // An existing stub is unwrapped so stubs never nest; the new stub starts with default
            // port, url and flags.
            return if (dns is DnsStub) DnsStub(center, dns.dns) else DnsStub(heyCenter = center, dns = dns)
        }
    }
}
