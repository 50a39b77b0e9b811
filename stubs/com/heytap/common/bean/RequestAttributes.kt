/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.bean

/**
 * Per-request settings and counters, carried as the request's tag. NONE leaves a setting to the
 * client.
 */
class RequestAttributes(
    private val retryOnConnectionFailure: TriState = TriState.NONE,
    private val followRedirects: TriState = TriState.NONE,
    private val followAltRedirects: TriState = TriState.NONE,
    private var interruptedCode: Int = 0
) {
    /** A number a retry rule counts up. */
    class Counter {
        private var count = 0

        fun count(): Int = count

        fun setCount(count: Int) {
            this.count = count
        }
    }

    private val retry389 = Counter()
    private val retry399 = Counter()

    fun retryOnConnectionFailure(): TriState = retryOnConnectionFailure

    fun followRedirects(): TriState = followRedirects

    fun followAltRedirects(): TriState = followAltRedirects

    /** The status code that interrupted the request (389 or 399), else 0. */
    fun interruptedCode(): Int = interruptedCode

    fun setInterruptedCode(code: Int) {
        interruptedCode = code
    }

    fun retry389Count(): Counter = retry389

    fun retry399Count(): Counter = retry399
}
