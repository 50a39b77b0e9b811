package com.heytap.nearx.cloudconfig.api

/** The config code and type that serve a declared config class. */
interface ConfigProvider {
    fun configInfo(service: Class<*>): Pair<String, Int>
}
