/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

import com.heytap.common.Logger
import com.heytap.trace.TraceSender

object TraceSenderFactory {
    /** A sender that logs each trace under the product id. */
    fun create(productId: String, logger: Logger): TraceSender = TraceSender { trace ->
        logger.d("Trace[$productId]", trace)
    }
}
