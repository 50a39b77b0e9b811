package com.heytap.nearx.cloudconfig.common.util

object Utils {
    /** A system property, or the default when it is unset or can't be read. */
    fun getSystemProperty(key: String, default: String): String? = try {
        val value = Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java, String::class.java)
            .invoke(null, key, default) as String?
        value ?: default
    } catch (e: Throwable) {
        default
    }
}
