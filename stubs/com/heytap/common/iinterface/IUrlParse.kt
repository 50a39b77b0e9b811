/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common.iinterface

import okhttp3.HttpUrl

interface IUrlParse {
    /** Null for a string that is no http or https url. */
    fun parse(url: String): HttpUrl?
}
