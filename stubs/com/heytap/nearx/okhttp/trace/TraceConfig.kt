/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.nearx.okhttp.trace

/** The cloud config that carries the trace rules, known by its key. */
class TraceConfig
