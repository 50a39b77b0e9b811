/*
 * Stand-in for com.heytap.nearx.okhttp3, the network library's OkHttp under its own package, which no
 * registry serves. It hands on to the served OkHttp 3: its types stand in directly, and the few
 * additions the library made are small classes over them.
 */
package com.heytap.nearx.okhttp3

/** A client built on OkHttp: the library's interceptors, DNS and event listener, then OkHttp. */
class OkHttpClient private constructor(builder: Builder) {

    private val pool = ConnectionPool(okhttp3.ConnectionPool())
    private val delegate: okhttp3.OkHttpClient = okhttp3.OkHttpClient.Builder().apply {
        connectionPool(pool.delegate)
        retryOnConnectionFailure(builder.retryOnConnectionFailure)
        followRedirects(builder.followRedirects)
        builder.dns?.let { dns(it) }
        builder.eventListener?.let { eventListener(it) }
        builder.interceptors.forEach { addInterceptor(it) }
    }.build()

    fun retryOnConnectionFailure(): Boolean = delegate.retryOnConnectionFailure()

    fun followRedirects(): Boolean = delegate.followRedirects()

    fun connectionPool(): ConnectionPool = pool

    fun newCall(request: Request): Call = delegate.newCall(request)

    /** OkHttp's pool evicts idle connections as a whole, so evicting one address evicts them all. */
    class ConnectionPool(internal val delegate: okhttp3.ConnectionPool) {
        fun evict(address: Address) {
            delegate.evictAll()
        }
    }

    class Builder {
        internal val interceptors = mutableListOf<Interceptor>()
        internal var dns: okhttp3.Dns? = null
        internal var eventListener: okhttp3.EventListener? = null
        internal var retryOnConnectionFailure = true
        internal var followRedirects = true

        fun interceptors(): MutableList<Interceptor> = interceptors

        fun addInterceptor(interceptor: Interceptor) = apply { interceptors.add(interceptor) }

        fun dns(dns: okhttp3.Dns) = apply { this.dns = dns }

        fun eventListener(listener: okhttp3.EventListener) = apply { eventListener = listener }

        fun retryOnConnectionFailure(retry: Boolean) = apply { retryOnConnectionFailure = retry }

        fun followRedirects(follow: Boolean) = apply { followRedirects = follow }

        fun build() = OkHttpClient(this)
    }
}
