package com.heytap.httpdns.domainUnit

/** A host's unit set: which group of servers answers it, until expire (0 keeps it). */
class DomainUnitEntity(
    var dnUnitSet: String = "",
    var expire: Long = 0L,
    var host: String = "",
    var aug: String = "",
    var adg: String = ""
) {
    fun isExpired(now: Long): Boolean = expire in 1 until now

    override fun toString(): String = "DomainUnitEntity($host -> $dnUnitSet, aug=$aug, expire=$expire)"
}
