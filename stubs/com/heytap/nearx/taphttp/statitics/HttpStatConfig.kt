/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.nearx.taphttp.statitics

/** Whether call statistics are kept, and for what share of calls (0 to 1). */
class HttpStatConfig(val enable: Boolean = false, val sampleRatio: Double = 1.0)
