/*
 * Stand-in for com.heytap.core, the network library's event core, which no registry serves: only
 * the members this project calls.
 */
package com.heytap.core.event

import com.heytap.core.EventType

/** Hears each step of each call, with the step's own values. */
fun interface EventSink {
    fun onEvent(type: EventType, call: CallEvent, vararg args: Any)
}
