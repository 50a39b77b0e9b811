/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.nearx.okhttp.extension.api

/** Whether the IPv6 switcher runs, and the cloud config key of its rules. */
class IPv6Config(val useIpv6Switcher: Boolean = false, val ipv6ConfigCode: String = "")
