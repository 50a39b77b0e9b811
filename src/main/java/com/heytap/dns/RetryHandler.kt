package com.heytap.dns

import com.heytap.common.bean.RequestAttributes
import com.heytap.common.bean.TriState
import com.heytap.common.component.DnsReportComponent
import com.heytap.util.IpAddressUtils
import com.heytap.util.WeightedRandom
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.ConnectRetryComponent
import com.heytap.nearx.tap.ConnectionReporter
import com.heytap.nearx.tap.RequestTagUtil
import com.heytap.nearx.tap.RouteException
import com.heytap.nearx.tap.RouteSelector
import com.heytap.nearx.tap.StreamAllocation
import com.heytap.nearx.taphttp.core.HeyCenter
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import kotlin.math.max

/**
 * Retry and redirect decisions for the HTTP stack, with per-request tag settings taking precedence
 * over client-wide settings.
 */
class RetryHandler {
    companion object {
        @JvmStatic
        fun shouldRetryOnConnectionFailure(request: Request, client: OkHttpClient): Boolean {
            // A missing tag is mapped to NONE, so the client setting decides.
            val retryOnFailure = RequestTagUtil.getTag(request)?.retryOnConnectionFailure()
                ?: TriState.NONE

            return if (retryOnFailure != TriState.NONE) {
                retryOnFailure == TriState.TRUE
            } else {
                client.retryOnConnectionFailure()
            }
        }

        @JvmStatic
        fun shouldFollowAltRedirects(request: Request, client: OkHttpClient): Boolean {
            // As in the retry check above, a missing tag is mapped to NONE, so the client setting
            // decides.
            val tagFollowUp =
                request.tag(RequestAttributes::class.java)?.followAltRedirects()
                    ?: TriState.NONE

            return if (tagFollowUp != TriState.NONE) {
                tagFollowUp == TriState.TRUE
            } else {
                // Alt redirects fall back to the general follow-redirects setting, since the
                // client has no separate option for them.
                client.followRedirects()
            }
        }

        @JvmStatic
        fun shouldRetryOnException(
            center: HeyCenter?,
            chain: Interceptor.Chain,
            e: IOException
        ): Boolean {
            // Only failures whose message mentions "connect", or DNS lookup failures, are retried;
            // all other IO errors are not.
            return if (e.message?.contains("connect") == true || e is UnknownHostException) {
                val logger = center?.logger
                val request = chain.request()
                val retryCount = ConnectionReporter.getRetryCount(request)
                val dnsMaxRetry =
                    center?.getComponent(DnsReportComponent::class.java)?.getMaxRetryCount(request.url.host())

                val connectMaxRetry =
                    center?.getComponent(ConnectRetryComponent::class.java)?.getMaxRetryCount(request.url.host())

                // The larger of the two component limits wins, e.g. DNS 2 and connect 3 gives 3;
                // with neither component the limit is 0 and nothing is retried.
                val maxRetry = when {
                    dnsMaxRetry != null && connectMaxRetry != null -> max(
                        dnsMaxRetry,
                        connectMaxRetry
                    )
                    dnsMaxRetry != null -> dnsMaxRetry
                    connectMaxRetry != null -> connectMaxRetry
                    else -> 0
                }

                // The count is kept on the request, so the limit holds across repeated passes
                // through this method for the same request.
                if (retryCount >= maxRetry) {
                    return false
                }

                // The counter is raised before retry start is reported, so the logged and reported
                // number is the attempt about to run.
                ConnectionReporter.setRetryCount(request, retryCount + 1)
                logger?.debug(
                    "RetryStub Custom",
                    "enterRetry start ,number ${retryCount + 1} of retry times , url is ${request.url}"
                )
                ConnectionReporter.onRetryStart(request)
                true
            } else {
                false
            }
        }

        @JvmStatic
        fun shouldFollowRedirects(request: Request, client: OkHttpClient): Boolean {
            val tagFollowUp =
                request.tag(RequestAttributes::class.java)?.followRedirects()
                    ?: TriState.NONE

            // Same precedence as above: an explicit TRUE or FALSE in the tag overrides the client.
            return if (tagFollowUp != TriState.NONE) {
                tagFollowUp == TriState.TRUE
            } else {
                client.followRedirects()
            }
        }

        @JvmStatic
        fun evictOnFailure(exception: Exception, client: OkHttpClient, streamAllocation: StreamAllocation?) {
            // The pooled connections for the failed address are evicted so the retry does not
            // reuse a connection to the same failing endpoint.
            if ((exception is RouteException || exception is IOException) && streamAllocation != null) {
                val address = streamAllocation.address

                if (address != null) {
                    client.connectionPool().evict(address)
                }
            }
        }

        @JvmStatic
        fun evictOnServerError(
            response: Response?,
            client: OkHttpClient,
            address: Address?
        ) {
            // A missing response counts as code 0 and is skipped; only 5xx responses evict pooled
            // connections.
            if ((response?.code ?: 0) < HttpURLConnection.HTTP_INTERNAL_ERROR || address == null) {
                return
            } else {
                client.connectionPool().evict(address)
            }
        }

        /**
         * For a request tagged with a 399 response, returns a route selection whose routes
         * point at the first IP of its TAP-RETRY-IP header.  Returns null if no 399 is
         * detected or if that IP is not valid.
         *
         * @param request         the request whose tag may carry the 399 code
         * @param routeSelection  the current route selection; all of its routes are rewritten
         * @param route           the route used when there is no route selection
         * @return                the rewritten route selection, or null
         * @throws InterruptedIOException if a 399 retry has already been made
         */
        @Throws(UnknownHostException::class)
        fun selectRetryRoutes(request: Request, routeSelection: RouteSelector.Selection?, route: Route?): RouteSelector.Selection? {
            // Only requests whose tag records a 399 interruption are rerouted; any other state
            // leaves route selection unchanged.
            val interrupted = request.tag(RequestAttributes::class.java)?.interruptedCode() ?: return null
            if (interrupted != 399) return null

            val retryIps = request.header("TAP-RETRY-IP")

            val retryCount = request.tag(RequestAttributes::class.java)?.retry399Count()
            // A 399 reroute is allowed once per request; the counter is set before rerouting, so a
            // second 399 throws instead of looping.
            if ((retryCount?.count() ?: 0) > 0) {
                throw InterruptedIOException("399 cant't retry more than once")
            }
            retryCount?.setCount(1)

            val parsedRoutes = retryIps?.let {
                it.split(",").firstOrNull()?.let { firstIp ->
                    if (!IpAddressUtils.isValidIp(firstIp)) return@let null
                    (routeSelection?.all() ?: route?.let { listOf(it) })?.map { originalRoute ->
                        rewriteRouteForIp(originalRoute, firstIp)
                    }
                }
            }

            // An empty route list gives null, so the caller keeps its normal selection.
            return parsedRoutes?.takeIf { it.isNotEmpty() }?.let {
                RouteSelector.Selection(it)
            }
        }

        @Throws(UnknownHostException::class)
        private fun rewriteRouteForIp(route: Route, firstIp: String): Route {
            val addr: Address = route.address()
            val host = addr.url().host()
            val proxy = route.proxy()
            val originalSocket = route.socketAddress()

            // Proxied routes are returned unchanged, because the socket address of a proxied route
            // points at the proxy, not the origin.
            if (proxy.type() != Proxy.Type.DIRECT) return route

            val newInetAddress: InetAddress? = when {
                // For IPv4 the original host name is attached to the address, so name-based checks
                // such as TLS host checks still see the host.
                IpAddressUtils.isIpv4(firstIp) ->
                    InetAddress.getByAddress(host, IpAddressUtils.parseIpv4(firstIp))
                IpAddressUtils.isIpv6(firstIp) ->
                    InetAddress.getByName(firstIp)
                else -> null
            }

            // The port of the original route is kept; only the IP changes.
            return Route(
                addr, proxy,
                InetSocketAddress(newInetAddress, originalSocket.port)
            )
        }

        /**
         * Determines whether a failed response qualifies for a retry and, if so, produces the
         * replacement request.
         *
         * Handles HTTP 389 (connection-level retry) and 399 (server-specified IP change).
         * Returns null if no retry is warranted (e.g. 389 already retried once, or unmatched code).
         *
         * Side-effects:
         * - [StreamAllocation.clearConnection] is called to clear the existing connection on both 389 and 399.
         * - For 389, the retry counter of the request tag is set, so a second 389 returns null.
         *
         * @param center           framework [HeyCenter] for the DNS report component and logging
         * @param streamAllocation stream allocation backing the failed response (may be null)
         * @param route            the route that produced the failed response (used for 399 last-IP)
         * @param userResponse     the HTTP response that triggered this retry decision
         * @return a new [Request] to retry with, or null for no retry
         */
        @JvmStatic
        fun buildRetryRequest(
            center: HeyCenter?,
            streamAllocation: StreamAllocation?,
            route: Route?,
            userResponse: Response
        ): Request? {
            val logger = center?.logger

            val request = userResponse.request()
            val reportComponent = center?.getComponent(DnsReportComponent::class.java)

            when (userResponse.code()) {
                // A 389 response resends the same request unchanged, at most once, after dropping
                // the current connection.
                389 -> {
                    reportComponent?.reportRetry(request.url().host())
                    val tag =
                        request.tag(RequestAttributes::class.java)
                    val retryCount = tag?.retry389Count()

                    // With no tag the count stays at 0 and is never recorded, so untagged requests
                    // are not limited by this check.
                    if ((retryCount?.count() ?: 0) > 0) {
                        logger?.e("RetryStub", "389 retry just only once")
                        return null
                    } else {
                        retryCount?.setCount(1)
                        streamAllocation?.clearConnection()
                        logger?.debug(
                            "RetryStub",
                            "${userResponse.code()} code clear the connection"
                        )
                        return request
                    }
                }
                // A 399 response gives a new request carrying the chosen IP and the previous IP,
                // which selectRetryRoutes reads on the next attempt.
                399 -> {
                    val retryIps = userResponse.header("TAP-RETRY-IP")
                    val retryIp = pickRetryIp(retryIps)

                    val builder = request.newBuilder()

                    if (!retryIp.isNullOrEmpty()) {
                        // The IP that just failed is sent as Last-Ip only when a replacement IP
                        // exists.
                        route?.socketAddress()?.address?.hostAddress?.let { lastIp ->
                            builder.header("Last-Ip", lastIp)
                        }
                        builder.header("TAP-RETRY-IP", retryIp)
                    }
                    // MAX-RETRY is set even when no usable IP was found.
                    builder.header("MAX-RETRY", "TRUE")

                    // The current connection is dropped so the retried request opens a new one.
                    streamAllocation?.clearConnection()
                    logger?.debug(
                        "RetryStub",
                        "${userResponse.code()} code clear the connection"
                    )
                    return builder.build()
                }
                else -> {
                }
            }

            return null
        }

        // Picks a random valid IP from a comma separated list
        private fun pickRetryIp(rawValue: String?): String? {
            if (rawValue.isNullOrEmpty()) return null
            // Parts are checked before trimming, so entries with surrounding spaces must pass
            // isValidIp as they are; blank parts are dropped.
            val ipList = rawValue.split(",").filter { part ->
                IpAddressUtils.isValidIp(part) && part.trim().isNotEmpty()
            }
            if (ipList.isEmpty()) return null
            // Each valid IP is picked with equal chance, spreading retries across the listed
            // hosts.
            return ipList[WeightedRandom.randomBelow(ipList.size)]
        }
    }
}
