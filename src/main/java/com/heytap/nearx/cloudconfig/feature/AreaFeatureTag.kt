package com.heytap.nearx.cloudconfig.feature

object AreaFeatureTag {
    private val host = "^(https?://)?[\\w\\-]+(\\.[\\w\\-]+)+(:\\d+)?/?$".toRegex()

    /** A well-formed host, with or without scheme and port. */
    fun hostRegex(): Regex = host
}
