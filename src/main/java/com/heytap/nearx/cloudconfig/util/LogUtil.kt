/*
 * Sends debug messages to Android's log under the given tag.
 */
package com.heytap.nearx.cloudconfig.util

import android.util.Log

object LogUtil {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
