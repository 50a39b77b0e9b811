package com.heytap.nearx.cloudconfig.area

/**
 * The config servers by area, as base urls. They are settings: the app points them at its
 * servers before the first CloudConfig is built.
 */
object AreaEnv {
    @Volatile
    var cnServer: String = ""

    @Volatile
    var defaultServer: String = ""

    fun cnUrl(): String = cnServer

    /** The server of the region; "" gives the default one. */
    fun configUrl(region: String): String = defaultServer
}
