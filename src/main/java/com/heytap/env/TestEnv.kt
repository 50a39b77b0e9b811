package com.heytap.env

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * The test environment of the config service: the server's base url and the folder of hard-coded
 * configs. Both are settings the app or test points at its own server and files.
 */
object TestEnv {
    @Volatile
    var configServer: String = ""

    @Volatile
    var resourceDir: File? = null

    fun cloudConfigUrl(): String = configServer

    fun cloudConfigResource(name: String): InputStream {
        val dir = resourceDir ?: throw FileNotFoundException("no hard-code folder set")
        return File(dir, name).inputStream()
    }
}
