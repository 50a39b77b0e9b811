/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.util

import com.heytap.util.IpAddressUtils
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

fun isIpv4(addr: String?): Boolean = IpAddressUtils.isIpv4(addr)

fun isIpv6(addr: String?): Boolean = IpAddressUtils.isIpv6(addr)

fun isValidIp(addr: String?): Boolean = IpAddressUtils.isValidIp(addr)

fun parseIpv4(addr: String): ByteArray? = IpAddressUtils.parseIpv4(addr)

/**
 * Turns entries that hold a host name (a CNAME) into one entry per address the system resolver
 * gives for it; names that do not resolve are dropped.
 */
fun resolveCnameList(cnames: List<IpInfo>): List<IpInfo> {
    val result = mutableListOf<IpInfo>()
    cnames.forEach { cname ->
        val addresses = try {
            InetAddress.getAllByName(cname.ip).toList()
        } catch (e: Exception) {
            emptyList()
        }
        addresses.forEach { address ->
            result.add(cname.copy(ip = address.hostAddress ?: "", inetAddress = address,
                inetAddressList = CopyOnWriteArrayList(listOf(address))))
        }
    }
    return result
}
