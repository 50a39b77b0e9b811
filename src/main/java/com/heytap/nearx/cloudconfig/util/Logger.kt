/*
 * Writes error messages, with an optional throwable, to Android's error log.
 */
package com.heytap.nearx.cloudconfig.util

import android.util.Log

object Logger {
    fun error(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
    }
}
