/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.api

/** Reads the headers of each response for the url. */
interface ResponseHeaderInterceptor {
    fun intercept(url: String, headerGet: (String) -> String?)
}
