/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/**
 * Follows calls made over QUIC for the statistics. With no QUIC transport in this build no call
 * is one, so it hears every event and records none.
 */
class QuicTracker(private val statHelper: HttpStatHelper) : EventListener()
