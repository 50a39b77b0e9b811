package com.heytap.dns

import com.heytap.core.event.CallEvent
import com.heytap.nearx.okhttp3.Call

/** A call as the event sink sees it. */
internal class CallEventWrapper(private val call: Call) : CallEvent {
    override fun url(): String = call.request().url().toString()
}
