/*
 * Every constant returns the same TestEnv update URL, and only DEV and TEST count as test.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.env.TestEnv

enum class ServerEnv {
    RELEASE,
    TEST,
    DEV;


    fun getCheckUpdateUrl(): String {
        return TestEnv.cloudConfigUrl() + "/v2/checkUpdate"
    }

    fun isTestEnv() = this == DEV || this == TEST

}
