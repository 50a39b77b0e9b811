/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.trace

import com.heytap.event.HttpEventListener
import java.util.concurrent.CopyOnWriteArrayList

/** Turns each finished HTTP exchange into a trace line and hands it to the sender. */
class TraceRecorder(private val sender: TraceSender) : HttpEventListener {
    private val traces = CopyOnWriteArrayList<String>()

    fun traces(): List<String> = traces

    override fun onHttpEnd(url: String, code: Int, costMillis: Long, error: String?) {
        val trace = "$url $code ${costMillis}ms" + (error?.let { " $it" } ?: "")
        traces.add(trace)
        sender.send(trace)
    }
}
