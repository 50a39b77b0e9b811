/*
 * Stand-in for com.heytap.core, the network library's event core, which no registry serves: only
 * the members this project calls.
 */
package com.heytap.core

/** The steps of an HTTP call an EventSink hears about. */
enum class EventType {
    CALL_START, CALL_END, CALL_FAILED,
    DNS_START, DNS_END,
    CONNECTION_START, CONNECTION_END, CONNECTION_FAILED, CONNECTION_ACQUIRED, CONNECTION_RELEASED,
    SECURE_CONNECT_START, SECURE_CONNECT_END,
    REQUEST_HEADER_START, REQUEST_HEADER_END, REQUEST_BODY_START, REQUEST_BODY_END,
    RESPONSE_HEADER_START, RESPONSE_HEADER_END, RESPONSE_BODY_START, RESPONSE_BODY_END
}
