package com.heytap.httpdns.serverHost

/** A DNS server the preset host was resolved to, on one carrier. */
class ServerHostInfo(
    var presetHost: String = "",
    var host: String = "",
    var carrier: String = "",
    var weight: Int = 0
)
