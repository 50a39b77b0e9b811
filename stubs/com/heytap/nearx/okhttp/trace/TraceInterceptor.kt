/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.nearx.okhttp.trace

import android.os.SystemClock
import com.heytap.common.Logger
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.trace.TraceRecorder
import java.io.IOException

/** Times each call through the client and records how it ended. */
class TraceInterceptor(private val logger: Logger, private val recorder: TraceRecorder?) : Interceptor {
    override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
        val request = chain.request()
        val start = SystemClock.elapsedRealtime()
        try {
            val response = chain.proceed(request)
            recorder?.onHttpEnd(request.url().toString(), response.code(), SystemClock.elapsedRealtime() - start, null)
            return response
        } catch (e: IOException) {
            recorder?.onHttpEnd(request.url().toString(), 0, SystemClock.elapsedRealtime() - start, e.toString())
            logger.w("TraceInterceptor", "call failed", e)
            throw e
        }
    }
}
