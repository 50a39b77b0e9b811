/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common

enum class LogLevel {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE
}
