package com.heytap.httpdns.env

/** Header names that steer a lookup through the lookup interceptors. */
object DomainUnitKeys {
    fun forceLocalDnsKey(): String = "force_local_dns"

    fun domainUnitKey(): String = "domain_unit"

    fun dnUnitSetKey(): String = "dn_unit_set"
}
