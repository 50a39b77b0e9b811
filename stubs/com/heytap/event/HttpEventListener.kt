/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.event

/** Hears how each HTTP exchange ended: the answer code (0 for none), its time and error. */
interface HttpEventListener {
    fun onHttpEnd(url: String, code: Int, costMillis: Long, error: String?)
}
