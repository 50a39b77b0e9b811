/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

import com.heytap.common.bean.RequestAttributes
import com.heytap.nearx.okhttp3.Request

object RequestTagUtil {
    fun getTag(request: Request): RequestAttributes? = request.tag(RequestAttributes::class.java)
}
