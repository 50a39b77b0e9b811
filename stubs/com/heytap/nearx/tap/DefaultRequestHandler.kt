/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

import com.heytap.common.iinterface.IRequestHandler
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** Sends the library's own requests with a plain OkHttp client. */
class DefaultRequestHandler : IRequestHandler {
    private val client by lazy { OkHttpClient() }

    override fun doRequest(request: Request): Response = client.newCall(request).execute()
}
