package com.heytap.nearx.cloudconfig

import com.heytap.nearx.cloudconfig.annotation.CountryCode

/** The config of config servers by country. */
interface HostConfigKey {
    fun queryArea(@CountryCode("countryCode") country: String): AreaEntity?
}
