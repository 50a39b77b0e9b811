/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.interceptor

import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.chain.Chain

/** One step of a lookup; it answers, or proceeds to the next step. */
interface Interceptor {
    fun intercept(chain: Chain): DnsResponse
}
