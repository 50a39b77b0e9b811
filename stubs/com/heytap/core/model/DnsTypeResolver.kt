/*
 * Stand-in for com.heytap.core, the network library's event core, which no registry serves: only
 * the members this project calls.
 */
package com.heytap.core.model

import com.heytap.common.bean.DnsType

object DnsTypeResolver {
    /** Unknown values read as local DNS. */
    fun fromValue(value: Int): DnsType = DnsType.values().firstOrNull { it.value == value } ?: DnsType.TYPE_LOCAL
}
