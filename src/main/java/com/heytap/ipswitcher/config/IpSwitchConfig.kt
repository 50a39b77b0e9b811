package com.heytap.ipswitcher.config

/** The cloud config that carries the IPv6 switch rules, known by its key. */
class IpSwitchConfig
