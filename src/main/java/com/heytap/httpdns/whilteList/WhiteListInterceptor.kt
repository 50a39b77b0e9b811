/*
 * Adds headers to each lookup request before passing it down the chain. A host a GSLB command sent
 * to the system resolver gets force_local_dns, and a white-listed host gets domain_unit.
 */
package com.heytap.httpdns.whilteList

import com.heytap.common.Logger
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.Interceptor
import com.heytap.common.interceptor.chain.Chain
import com.heytap.httpdns.env.DomainUnitKeys

/** Marks lookups of white-listed hosts for HTTP DNS, and those sent back to the system resolver. */
class WhiteListInterceptor(private val manager: WhiteListManager, private val logger: Logger?) : Interceptor {
    override fun intercept(chain: Chain): DnsResponse {
        val request = chain.request
        val host = request.addressInfo.host
        // The force check comes first, so a host that is both forced and white-listed gets only
        // the force_local_dns header.
        if (manager.isForceLocalDns(host)) {
            request.setHeader(DomainUnitKeys.forceLocalDnsKey(), "true")
        } else if (manager.isWhiteHost(host)) {
            logger?.d("WhiteListInterceptor", "$host is white listed")
            request.setHeader(DomainUnitKeys.domainUnitKey(), "true")
        }
        // Every lookup goes on down the chain, whether marked or not.
        return chain.proceed(request)
    }
}
