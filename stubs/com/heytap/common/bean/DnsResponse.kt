/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.bean

import okhttp3.httpdns.IpInfo

/** The addresses a lookup found, and how long they may be kept, in seconds. */
class DnsResponse private constructor(val request: DnsRequest, val ipList: List<IpInfo>, val ttl: Long) {

    class Builder(private val request: DnsRequest) {
        private var ipList: List<IpInfo> = emptyList()
        private var ttl = 0L

        fun ipList(list: MutableList<IpInfo>) = apply { ipList = list }

        fun ttl(seconds: Long) = apply { ttl = seconds }

        fun build() = DnsResponse(request, ipList, ttl)
    }
}
