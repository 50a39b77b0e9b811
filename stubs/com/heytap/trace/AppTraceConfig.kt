/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.trace

/** Whether calls are traced, and the cloud config key of the trace rules. */
class AppTraceConfig(private val enabled: Boolean = false, private val configCode: String = "") {
    fun isTraceEnabled(): Boolean = enabled

    fun traceConfigCode(): String = configCode
}
