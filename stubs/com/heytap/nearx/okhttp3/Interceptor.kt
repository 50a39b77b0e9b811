/*
 * Stand-in for com.heytap.nearx.okhttp3, the network library's OkHttp under its own package, which no
 * registry serves. It hands on to the served OkHttp 3: its types stand in directly, and the few
 * additions the library made are small classes over them.
 */
package com.heytap.nearx.okhttp3

/** An OkHttp interceptor the library adds to a client. */
interface Interceptor : okhttp3.Interceptor {
    interface Chain : okhttp3.Interceptor.Chain
}
