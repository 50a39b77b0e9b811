package com.heytap.httpdns.dnscombine

import com.heytap.httpdns.domainUnit.DomainUnitEntity
import okhttp3.httpdns.IpInfo

class DnsUnionLogic {
    // A unit is usable only when it has an entity and a non-empty ip list
    private val validUnitFilter: (Pair<DomainUnitEntity?, List<IpInfo>?>?) -> Boolean = filter@{ source ->
        if (source == null || source.first == null) {
            // A null pair, or a pair without an entity, is rejected before its ip list is checked.
            return@filter false
        }
        val res = source.second
        res != null && res.isNotEmpty()
    }
}
