/*
 * Stand-in for com.heytap.nearx.okhttp3, the network library's OkHttp under its own package, which no
 * registry serves. It hands on to the served OkHttp 3: its types stand in directly, and the few
 * additions the library made are small classes over them.
 */
package com.heytap.nearx.okhttp3

import java.net.InetSocketAddress
import java.net.Proxy

/**
 * OkHttp's call events, plus the steps the library also reports: socket connected, new stream,
 * request and response finished. OkHttp itself sends only its own events.
 */
abstract class EventListener : okhttp3.EventListener() {
    open fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {}

    open fun newSteam(call: Call) {}

    open fun requestEnd(call: Call, success: Boolean) {}

    open fun responseEnd(call: Call, success: Boolean, response: Response?) {}
}
