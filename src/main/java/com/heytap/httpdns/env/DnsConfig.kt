package com.heytap.httpdns.env

/** What the app sets for HTTP DNS. */
class DnsConfig(
    private val enabled: Boolean = false,
    private val region: String = "CN",
    private val innerWhiteList: List<String> = emptyList(),
    private val requireDnSet: Boolean = false,
    private val enableDnUnitSet: Boolean = true,
    private val aug: String = "",
    private val appVersion: String = "",
    private val romVersion: String = "",
    private val npn: String = ""
) {
    fun isEnabled(): Boolean = enabled

    fun region(): String = region

    /** Hosts that always use HTTP DNS, besides those the server lists. */
    fun innerWhiteList(): List<String> = innerWhiteList

    /** Whether a host's addresses are refreshed only once it has a unit set. */
    fun requireDnSet(): Boolean = requireDnSet

    fun enableDnUnitSet(): Boolean = enableDnUnitSet

    /** The app's user group the server may split answers by; "" for none. */
    fun aug(): String = aug

    fun appVersion(): String = appVersion

    fun romVersion(): String = romVersion

    /** The app's package name as the server knows it. */
    fun npn(): String = npn
}
