package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfig

/** Gives the url the config update check goes to. */
interface AreaHost {
    fun getHost(): String

    fun host(): String = getHost()

    fun init(cloudConfig: CloudConfig)
}
