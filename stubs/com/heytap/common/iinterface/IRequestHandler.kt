/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.iinterface

import okhttp3.Request
import okhttp3.Response

/** Sends one plain HTTP request, outside the app's client. */
interface IRequestHandler {
    fun doRequest(request: Request): Response
}
