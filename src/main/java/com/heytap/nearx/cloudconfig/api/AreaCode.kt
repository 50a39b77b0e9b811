package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.area.AreaEnv

/** The areas with a config server of their own. */
enum class AreaCode {
    CN, SEA;

    fun host(): String = if (this == CN) AreaEnv.cnUrl() else AreaEnv.configUrl(name)
}
