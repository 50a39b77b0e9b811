/*
 * Treats every environment except RELEASE, here TEST and DEV, as a test environment.
 */
package com.heytap.httpdns.env

object EnvTypeUtil {
    fun isTest(env: EnvType): Boolean = env != EnvType.RELEASE
}
