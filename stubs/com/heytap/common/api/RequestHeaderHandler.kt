/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.api

/** Adds headers to each request for the url. */
interface RequestHeaderHandler {
    fun handleRequestHeader(url: String): Map<String, String>
}
