/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.interceptor.chain

import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.Interceptor

/** Runs the interceptors from index on; past the last one, the final step answers. */
class Chain(
    private val interceptors: List<Interceptor>,
    private val index: Int,
    val request: DnsRequest,
    private val last: (DnsRequest) -> DnsResponse
) {
    fun proceed(request: DnsRequest): DnsResponse =
        if (index < interceptors.size) interceptors[index].intercept(Chain(interceptors, index + 1, request, last))
        else last(request)
}
