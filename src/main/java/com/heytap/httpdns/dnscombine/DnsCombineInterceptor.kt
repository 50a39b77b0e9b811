/*
 * Decides how a request's host gets its IPs and wraps them in a DnsResponse. A force-local-DNS
 * header sends the request straight to the next interceptor. A domain-unit header resolves through
 * DnsUnionLogic.resolveDnsIndex. Any other request uses the all-network HTTP DNS lookup, but only
 * when allNetHttpDnsEnable is set. A null or empty result also falls through to chain.proceed, so
 * a later interceptor still gets to resolve the host.
 */
package com.heytap.httpdns.dnscombine

import com.heytap.common.Logger
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.Interceptor
import com.heytap.common.interceptor.chain.Chain
import com.heytap.httpdns.allnet.AllnetHttpDns
import com.heytap.httpdns.env.DomainUnitKeys
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException

class DnsCombineInterceptor(
        private val dnsCombineLogic: DnsUnionLogic,
        private val logger: Logger?,
        private val allNetHttpDnsEnable: Boolean
) : Interceptor {

    @Throws(UnknownHostException::class)
    override fun intercept(chain: Chain): DnsResponse {
        val request = chain.request
        // The false argument is the value used when the header is absent, so a request without it
        // takes the normal path.
        val onlyLocalDns = request.hasHeader(DomainUnitKeys.forceLocalDnsKey(), false)
        val response: List<IpInfo>? = if (onlyLocalDns) {
            logger?.info(TAG, "domain force local dns")
            // This return leaves intercept from inside the if-expression, so response is never
            // assigned on this path.
            return chain.proceed(request)
        } else if (request.hasHeader(DomainUnitKeys.domainUnitKey(), false)) {
            logger?.info(TAG, "enter domain unit and ipList")
            // The destructured list may be empty when neither the cache nor a synchronous refresh
            // produced a resolvable IP; that case reaches the fallback below.
            val (dnUnitSet, ipList) = dnsCombineLogic.resolveDnsIndex(request.addressInfo)
            // The resolved unit set is written back onto the request as a header so later
            // interceptors can see which unit was used.
            dnUnitSet?.run {
                request.setHeader(DomainUnitKeys.dnUnitSetKey(), this)
            }
            ipList
        } else {
            if (allNetHttpDnsEnable) {
                logger?.info(TAG, "dns unit ignore,for not in white list")
                AllnetHttpDns.lookupHost(request.addressInfo.host, request.url, !request.isRefresh)
            } else {
                logger?.info(TAG, "dns unit ignore,for not in white list and allnetHttpDnsEnable false")
                // An empty list here is what sends the request to chain.proceed below.
                emptyList()
            }
        }
        // Covers null from the lookup as well as empty lists from either branch.
        if (response.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        // The response is built from chain.request, the same request object that may just have
        // received the unit-set header. The TTL is a fixed 100 whichever branch produced the list.
        return DnsResponse.Builder(chain.request)
                .ipList(response.toMutableList())
                .ttl(100)
                .build()
    }

    companion object {
        private const val TAG = "DnsCombineInterceptor"
    }
}
