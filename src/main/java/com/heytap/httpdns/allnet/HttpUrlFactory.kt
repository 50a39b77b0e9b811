/*
 * Supplies an IUrlParse that hands each url to OkHttp's HttpUrl.parse.
 */
package com.heytap.httpdns.allnet

import com.heytap.common.iinterface.IUrlParse
import okhttp3.HttpUrl

internal object HttpUrlFactory {
    fun create(): IUrlParse = object : IUrlParse {
        override fun parse(url: String): HttpUrl? = HttpUrl.parse(url)
    }
}
