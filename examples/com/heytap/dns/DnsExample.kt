/*
 * Starts a local server that plays the HTTP DNS service, points DnsEnv at it, initialises the
 * library through SdkInitializer, and then checks white-listing, lookups, stored data, one real
 * call and a report. The server answers /v1/whitelist with three hosts. /v1/lookup gets a unit-set
 * line plus comma-separated address lines for a.example and b.example, and a blank line for any
 * other name. /hello gets the Host header it received. The white list may arrive after init
 * returns, so the test polls before it reads the list.
 */
package com.heytap.dns

import android.app.Application
import com.heytap.common.LogLevel
import com.heytap.common.api.DnsReportComponent
import com.heytap.common.bean.DnsType
import com.heytap.core.event.EventSink
import com.heytap.httpdns.DnsResult
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.sun.net.httpserver.HttpServer
import okhttp3.Request
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays the app: a local server stands in for the HTTP DNS server (and serves one page), the app
 * starts the network library, resolves hosts and makes one call through its client.
 */
@RunWith(RobolectricTestRunner::class)
class DnsExample {

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 seconds in all. On timeout it returns
     * without error, and the caller prints whatever state exists.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun run() {
        // The server handler adds to this list on its own thread while the test thread reads it,
        // hence the copy-on-write list.
        val received = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            received.add(exchange.requestURI.toString())
            val path = exchange.requestURI.path
            // getQuery is null when the URI has no query, and orEmpty keeps the contains checks
            // below from failing.
            val query = exchange.requestURI.query.orEmpty()
            val body = when {
                path == "/v1/whitelist" -> "a.example\nb.example\nlocalhost\n"
                path == "/v1/lookup" && query.contains("dn=a.example") -> "set-1\n127.0.0.1,600,10,0,0\n"
                // b.example gets two address lines, so its lookup can yield two addresses where
                // a.example yields one.
                path == "/v1/lookup" && query.contains("dn=b.example") -> "set-2\n127.0.0.2,600,10,0,0\n127.0.0.3,600,5,0,0\n"
                path == "/v1/lookup" -> "\n"
                path == "/hello" -> "hello from " + exchange.requestHeaders.getFirst("Host")
                else -> ""
            }.toByteArray()
            // For HttpExchange a length of -1 means no body, while 0 would mean chunked encoding.
            // Empty answers therefore use -1.
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val port = server.address.port
        DnsEnv.defaultServerHosts = listOf("http://127.0.0.1:$port")

        val app: Application = RuntimeEnvironment.getApplication()
        val config = HeyConfig(
            app, appId = "demo", logLevel = LogLevel.LEVEL_INFO,
            httpDnsConfig = DnsConfig(enabled = true, region = "CN"),
            statConfig = HttpStatConfig(enable = true)
        )
        // The !! makes the test fail at once if init or the component lookup returns null.
        val center = SdkInitializer.init(OkHttpClient.Builder(), config)!!
        val manager = center.getComponent(DnsReportComponent::class.java)!!
        waitUntil { manager.isHostWhiteListed("a.example") }
        println("white listed: a.example=${manager.isHostWhiteListed("a.example")} c.example=${manager.isHostWhiteListed("c.example")}")

        // wrap is declared to return Dns. The cast to DnsStub gives access to getDnsType.
        val dns = DnsStub.wrap(Dns.SYSTEM, center) as DnsStub
        for (host in listOf("a.example", "b.example", "localhost")) {
            println("$host -> ${dns.lookup(host).map { it.hostAddress }} (dns type ${dns.getDnsType()})")
        }
        // c.example is not in the served white list. An UnknownHostException from lookup is caught
        // and printed instead of failing the test.
        try {
            dns.lookup("c.example")
        } catch (e: java.net.UnknownHostException) {
            println("c.example -> not found ($e)")
        }

        val dao = HttpDnsDao.getInstance(app)
        println("stored white list: ${dao.getWhiteDomainList().map { it.host }}")
        println("stored unit sets: ${listOf("a.example", "b.example").map { dao.getDomainUnitSet(it).map { e -> e.dnUnitSet } }}")
        // Stored entries come back grouped in lists. flatten merges them into one list of
        // host=ip:port strings.
        println("stored addresses: ${dao.queryIpInfoByType(DnsType.TYPE_HTTP).values.flatten().map { "${it.host}=${it.ip}:${it.port}" }}")

        val events = CopyOnWriteArrayList<String>()
        val stat = center.getComponent(HttpStatHelper::class.java)
        // The client uses the same dns, so the host a.example resolves through the stub. The
        // /hello reply then echoes the Host header the client sent.
        val client = OkHttpClient.Builder()
            .dns(dns)
            .eventListener(StatEventListener(null, EventSink { type, _, _ -> events.add(type.name) }, stat))
            .build()
        client.newCall(Request.Builder().url("http://a.example:$port/hello").build()).execute().use {
            println("call: ${it.code()} ${it.body()?.string()}")
        }
        println("events: $events")
        // stat can be null because getComponent is not forced here. The ?. chains then print null.
        println("call stats: ${stat?.finishedCalls()?.map { "${it.host}${it.path} ${it.commonStat.code} via ${it.commonStat.targetIp}" }}")

        val result = DnsResult().apply { setSuccess(true) }
        manager.report("http://a.example:$port/hello", "127.0.0.1", DnsType.TYPE_HTTP.value(), result.status(), 0, "")
        println("host state a.example: ${manager.queryHostState("a.example")}, unit set: ${manager.getDnUnitSet("a.example")}")
        // Lists every URI the server received, in arrival order, including white-list and lookup
        // requests.
        println("the DNS server was asked: $received")
        server.stop(0)
    }
}
