package com.heytap.httpdns.serverHost

/**
 * A request to the DNS servers: the path, its query values, which answer counts as good, and
 * what to make of the answer. With randomOrder the servers are tried in random order.
 */
class ServerHostRequest<T>(val url: String, val randomOrder: Boolean) {

    private var check: (ServerHostResponse?) -> Boolean = { it?.isSuccess == true }
    private var handler: (ServerHostResponse?) -> T? = { null }
    val params = LinkedHashMap<String, String>()

    fun checkResponse(check: (ServerHostResponse?) -> Boolean) = apply { this.check = check }

    fun withHandler(handler: (ServerHostResponse?) -> T?) = apply { this.handler = handler }

    fun addParam(key: String, value: String) = apply { params[key] = value }

    internal fun accepts(response: ServerHostResponse?): Boolean = check(response)

    internal fun handle(response: ServerHostResponse?): T? = handler(response)
}
