package com.heytap.httpdns.allnet

import android.content.Context

/** Told how a connection to an all-net DNS address went. */
interface DnsCallback {
    fun onResult(context: Context, url: String, ip: String, success: Boolean, message: String?, time: Long)
}
