/*
 * Stand-in for com.heytap.core, the network library's event core, which no registry serves: only
 * the members this project calls.
 */
package com.heytap.core.event

/** The call an event belongs to. */
interface CallEvent {
    fun url(): String
}
