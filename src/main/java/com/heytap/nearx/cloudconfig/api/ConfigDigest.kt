package com.heytap.nearx.cloudconfig.api

/** Where a config's files go. */
interface ConfigDigest {
    /** The path of a config version of the type (1 database, 2 file, 3 plugin), under subDir when given. */
    fun buildPath(configId: String, version: Int, type: Int = 2, subDir: String = ""): String
}
