package com.heytap.nearx.cloudconfig.retry

/** When a failed update is tried again: after retryTime milliseconds, doubling per failure up to a cap. */
class RetryPolicy(private val baseMillis: Long = 30000L, private val maxMillis: Long = 3600000L) {
    private var failures = 0
    private var lastFailure: String? = null

    fun recordFailure(time: String) {
        failures++
        lastFailure = time
    }

    fun failures(): Int = failures

    fun retryTime(): Long = minOf(maxMillis, baseMillis shl minOf(failures, 16))

    fun reset() {
        failures = 0
        lastFailure = null
    }
}
