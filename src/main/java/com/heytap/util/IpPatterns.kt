/*
 * Compiled, shared regexes that match whole IPv4 and IPv6 address strings.
 */
package com.heytap.util

import java.util.regex.Pattern

/** The shapes of IPv4 and IPv6 address literals. */
object IpPatterns {
    private val ipv4 = Pattern.compile(
        "^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$"
    )
    private val ipv6 = Pattern.compile(
        "^(([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}|" +
            "(([0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4})*)?)::(([0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4})*)?))$"
    )

    fun ipv4Pattern(): Pattern = ipv4

    fun ipv6Pattern(): Pattern = ipv6
}
