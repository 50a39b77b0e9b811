/*
 * Holds the outcome of one connection: a success flag, a message, a code and a malformed-answer
 * mark. The time is taken in milliseconds when the object is made.
 */
package com.heytap.httpdns

/** How a connection to an address went. */
class DnsResult {
    var result: Boolean = false
        private set
    var message: String? = null
        private set
    /**
     * No method here changes the time after construction.
     */
    var time: Long? = System.currentTimeMillis()
        private set
    var code: Int = 0
    private var malformedAnswer = false

    fun setSuccess(success: Boolean) {
        result = success
    }

    fun setErrorMsg(msg: String?) {
        message = msg
    }

    fun setMalformed(malformed: Boolean) {
        malformedAnswer = malformed
    }

    fun isMalformed(): Boolean = malformedAnswer

    fun status(): Boolean = result

    fun code(): Int = code

    fun message(): String? = message
}
