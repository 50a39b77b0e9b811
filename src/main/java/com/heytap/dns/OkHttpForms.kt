package com.heytap.dns

import com.heytap.common.bean.DnsType
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.StatBridge

// The served OkHttp answers with methods where this package reads properties, and knows nothing of
// where an address came from; these give the forms the package uses.

internal val Request.url: HttpUrl
    get() = url()

internal val Response.code: Int
    get() = code()

/** The DNS source of the route's address, as the lookup that gave it recorded. */
internal val Route.dnsType: Int
    get() = socketAddress().address?.let { StatBridge.dnsTypeOf(it) } ?: DnsType.TYPE_LOCAL.value()

/** The network the address is reached on: OkHttp always uses the default one, 0. */
internal val Address.network: Int
    get() = 0

/** The network type the request asks for: the default, 0. */
internal fun Request.networkType(): Int = 0
