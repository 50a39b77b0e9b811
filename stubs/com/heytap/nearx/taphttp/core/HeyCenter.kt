/*
 * Stand-in for the network library (com.heytap.nearx.okhttp, .nearx.taphttp), which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.nearx.taphttp.core

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.api.RequestHeaderHandler
import com.heytap.common.api.ResponseHeaderInterceptor
import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.Interceptor
import com.heytap.common.interceptor.chain.Chain
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.nearx.tap.StatBridge
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The network library's hub for one app: its components, the lookup interceptors every host
 * lookup runs through, and the header handlers of each request and response. Services are
 * shared by all centers.
 */
class HeyCenter(val context: Context, val logger: Logger) {

    companion object {
        private val services = ConcurrentHashMap<Class<*>, Any>()

        val ioExcPool: ExecutorService = Executors.newCachedThreadPool()

        fun <T : Any> addService(clazz: Class<T>, service: T) {
            services[clazz] = service
        }

        @Suppress("UNCHECKED_CAST")
        fun <T> getService(clazz: Class<T>): T? = services[clazz] as T?
    }

    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val lookupInterceptors = CopyOnWriteArrayList<Interceptor>()
    private val requestHeaderHandlers = CopyOnWriteArrayList<RequestHeaderHandler>()
    private val responseHeaderInterceptors = CopyOnWriteArrayList<ResponseHeaderInterceptor>()

    fun <T : Any> regComponent(clazz: Class<T>, component: T) {
        components[clazz] = component
    }

    /** This center's component, else the shared service of that type. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getComponent(clazz: Class<T>): T? = (components[clazz] ?: services[clazz]) as T?

    fun addLookupInterceptors(interceptor: Interceptor) {
        lookupInterceptors.add(interceptor)
    }

    fun addRequestHeaderHandle(handler: RequestHeaderHandler) {
        requestHeaderHandlers.add(handler)
    }

    fun addResponseHeaderInterceptors(interceptor: ResponseHeaderInterceptor) {
        responseHeaderInterceptors.add(interceptor)
    }

    /** The headers every handler adds for the url. */
    fun requestHeaders(url: String): Map<String, String> =
        requestHeaderHandlers.fold(mutableMapOf()) { all, handler -> all.apply { putAll(handler.handleRequestHeader(url)) } }

    fun onResponseHeaders(url: String, headerGet: (String) -> String?) {
        responseHeaderInterceptors.forEach { it.intercept(url, headerGet) }
    }

    /** Runs the lookup interceptors for the host; when none answers, localDns does. */
    fun lookup(
        hostname: String,
        port: Int = 80,
        url: String = "",
        secure: Boolean = false,
        localDns: (String) -> List<IpInfo>
    ): List<IpInfo> {
        val request = DnsRequest(DnsIndex(hostname, port), url)
        val response = Chain(lookupInterceptors.toList(), 0, request) { req ->
            DnsResponse.Builder(req).ipList(localDns(req.addressInfo.host).toMutableList()).build()
        }.proceed(request)
        response.ipList.forEach { info ->
            info.inetAddressList?.forEach { StatBridge.recordDnsType(it, info.dnsType) }
        }
        return response.ipList
    }
}
