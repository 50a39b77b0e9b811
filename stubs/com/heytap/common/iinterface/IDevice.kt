/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.iinterface

/** The device's network facts that DNS answers depend on. */
interface IDevice {
    /** The mobile carrier, "" on Wi-Fi or without a SIM. */
    fun carrier(): String

    fun carrierName(): String? = carrier()

    /** "WIFI", "MOBILE" or "NONE". */
    fun netType(): String

    fun ispCode(): String

    fun countryCode(): String

    /** The device group the DNS server may place the device in; "" for none. */
    fun adg(): String = ""
}
