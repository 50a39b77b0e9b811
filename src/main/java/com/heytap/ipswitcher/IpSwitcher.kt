package com.heytap.ipswitcher

import com.heytap.nearx.taphttp.core.HeyCenter

/** Picks between IPv4 and IPv6 addresses by cloud rules; started per center when the app asks for it. */
class IpSwitcher private constructor() {
    companion object {
        private val INSTANCE = IpSwitcher()

        fun getInstance(): IpSwitcher = INSTANCE
    }

    @Volatile
    private var center: HeyCenter? = null

    fun init(center: HeyCenter) {
        this.center = center
        center.regComponent(IpSwitcher::class.java, this)
    }

    fun isStarted(): Boolean = center != null
}
