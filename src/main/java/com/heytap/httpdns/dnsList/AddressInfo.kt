package com.heytap.httpdns.dnsList

import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList

/** A host's addresses from one DNS source on one carrier, and the one used last. */
class AddressInfo(
    var host: String = "",
    var dnsType: Int = 0,
    var carrier: String = ""
) {
    @Transient
    val ipList: MutableList<IpInfo> = CopyOnWriteArrayList()

    @Transient
    var latelyIp: IpInfo? = null

    /** Whether some address is neither expired nor failed of late. */
    fun isAddressAvailable(): Boolean = ipList.any { !it.isExpire && !it.isFailedRecently() }

    override fun toString(): String = "AddressInfo($host, $dnsType, $carrier, $ipList)"
}
