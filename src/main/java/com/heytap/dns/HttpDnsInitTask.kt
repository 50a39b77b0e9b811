package com.heytap.dns

import com.heytap.httpdns.HttpDnsManager

/** Brings the HTTP DNS white list up to date after start. */
internal class HttpDnsInitTask(private val manager: HttpDnsManager) : Runnable {
    override fun run() {
        manager.triggerDnsRefresh(false, true)
    }
}
