/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.trace

/** Where finished traces go. */
fun interface TraceSender {
    fun send(trace: String)
}
