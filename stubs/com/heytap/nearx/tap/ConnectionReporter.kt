/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

import com.heytap.nearx.okhttp3.Request
import java.util.Collections
import java.util.WeakHashMap

/** What happened to each request on its way out: retries, the address it reached, the answer code. */
object ConnectionReporter {

    class Record {
        var retryCount = 0
        var retryStarts = 0
        var targetIp = ""
        var responseCode = 0
    }

    private val records: MutableMap<Request, Record> = Collections.synchronizedMap(WeakHashMap())

    fun record(request: Request): Record = records.getOrPut(request) { Record() }

    fun isSecure(request: Request): Boolean = request.isHttps

    fun getRetryCount(request: Request): Int = record(request).retryCount

    fun setRetryCount(request: Request, count: Int) {
        record(request).retryCount = count
    }

    fun onRetryStart(request: Request) {
        record(request).retryStarts++
    }

    fun recordTargetIp(request: Request, ip: String) {
        record(request).targetIp = ip
    }

    fun recordResponseCode(request: Request, code: Int) {
        record(request).responseCode = code
    }
}
