/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.iinterface

import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.WeakHashMap

object UserAgentUtil {
    private val agents = WeakHashMap<HeyCenter, String>()

    @Synchronized
    fun setUserAgent(center: HeyCenter, userAgent: String) {
        agents[center] = userAgent
    }

    @Synchronized
    fun getUserAgent(center: HeyCenter): String? = agents[center]
}
