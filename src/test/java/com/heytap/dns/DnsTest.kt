/*
 * Drives the DNS layer end to end against LocalDnsServer. start builds a HeyConfig for the given
 * white-listed hosts, initialises it through SdkInitializer and waits until the DnsReportComponent
 * lists every one of those hosts. The tests then wrap Dns.SYSTEM in DnsStub and check several
 * paths: server answers, the cache, failure reports, fallback to the system resolver, skipping of
 * bad answer lines, the allnet server and the stats of a real OkHttp call. A lookup answer is a
 * unit-set line followed by comma-separated IP lines.
 */
package com.heytap.dns

import com.heytap.LocalDnsServer
import com.heytap.LocalDnsServer.Companion.waitUntil
import com.heytap.common.api.DnsReportComponent
import com.heytap.common.bean.DnsType
import com.heytap.core.event.EventSink
import com.heytap.httpdns.DnsResult
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.httpdns.env.DnsConfig
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.trace.TraceInterceptor
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.trace.AppTraceConfig
import okhttp3.Address
import okhttp3.Authenticator
import okhttp3.ConnectionSpec
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.SocketFactory

@RunWith(RobolectricTestRunner::class)
class DnsTest {

    private fun start(vararg hosts: String, builder: OkHttpClient.Builder = OkHttpClient.Builder(),
                      allnet: AllnetDnsConfig = AllnetDnsConfig(false)): HeyCenter {
        val config = HeyConfig(
            RuntimeEnvironment.getApplication(), appId = "test",
            httpDnsConfig = DnsConfig(enabled = true, innerWhiteList = hosts.toList()), extDnsConf = allnet,
            statConfig = HttpStatConfig(enable = true),
            appTraceConfig = AppTraceConfig(enabled = true)
        )
        val center = SdkInitializer.init(builder, config)!!
        val dns = center.getComponent(DnsReportComponent::class.java)!!
        // White-listing can finish on another thread, so start polls up to about 9 s (300 tries,
        // 30 ms apart) before the tests use the hosts.
        assertTrue(waitUntil { hosts.all { dns.isHostWhiteListed(it) } })
        return center
    }

    @Test
    fun startWiresTheDnsPartsIntoTheCenterAndTheClient() {
        LocalDnsServer { _, _ -> "" }.use {
            val builder = OkHttpClient.Builder()
            // start runs twice on the same builder, which shows that only one TraceInterceptor is
            // ever added to it.
            val center = start(builder = builder)
            assertTrue(center.getComponent(DnsReportComponent::class.java) != null)
            assertTrue(center.getComponent(HttpStatHelper::class.java) != null)
            assertEquals(1, builder.interceptors().count { it is TraceInterceptor })
            start(builder = builder)
            assertEquals(1, builder.interceptors().count { it is TraceInterceptor })
            // A null config gives no center.
            assertNull(SdkInitializer.init(builder, null))
        }
    }

    @Test
    fun lookupAsksTheServerOnceThenTheCacheAndAFailureReportMakesItAskAgain() {
        // Only lookups for one.test get an answer, and every other request gets an empty body.
        LocalDnsServer { path, q -> if (path == "/v1/lookup" && q.contains("dn=one.test")) "set-1\n127.0.0.5,600,10,0,0\n" else "" }.use { server ->
            val center = start("one.test")
            val dns = DnsStub.wrap(Dns.SYSTEM, center) as DnsStub
            assertEquals(listOf("127.0.0.5"), dns.lookup("one.test").map { it.hostAddress })
            assertEquals(listOf("127.0.0.5"), dns.lookup("one.test").map { it.hostAddress })
            // There are two lookups but only one server request, so the second answer came from
            // the cache.
            assertEquals(1, server.asked("/v1/lookup", "one.test"))
            assertEquals(DnsType.TYPE_HTTP.value(), dns.getDnsType())

            // The Address exists only to form a Route to the IP that is reported as failed.
            val address = Address("one.test", 80, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null,
                Authenticator.NONE, null, listOf(Protocol.HTTP_1_1), listOf(ConnectionSpec.CLEARTEXT), ProxySelector.getDefault())
            val ip = dns.lookup("one.test").first()
            // A DnsResult that carries an error message reports the connection to that IP as
            // failed.
            dns.reportResult(Route(address, Proxy.NO_PROXY, InetSocketAddress(ip, 80)), DnsResult().apply { setErrorMsg("refused") })
            // the failed address is kept out for half an hour, even when the server gives it again
            assertThrows(UnknownHostException::class.java) { dns.lookup("one.test") }
            // A second server request follows in the background after the failure, and polling
            // waits for it.
            assertTrue(waitUntil { server.asked("/v1/lookup", "one.test") >= 2 })
            // After reset, the stub reports TYPE_LOCAL again.
            dns.reset()
            assertEquals(DnsType.TYPE_LOCAL.value(), dns.getDnsType())
        }
    }

    @Test
    fun serverDownOrEmptyFallsBackToTheSystemResolver() {
        LocalDnsServer { _, _ -> "" }.use { server ->
            val center = start("localhost")
            // The server is closed before the first lookup, so HTTP DNS has no answer and the stub
            // falls back to Dns.SYSTEM, reporting TYPE_LOCAL.
            server.close()
            val dns = DnsStub.wrap(Dns.SYSTEM, center) as DnsStub
            assertEquals(InetAddress.getByName("localhost").hostAddress, dns.lookup("localhost").first().hostAddress)
            assertEquals(DnsType.TYPE_LOCAL.value(), dns.getDnsType())
        }
    }

    @Test
    fun badAnswerLinesAreSkipped() {
        // The "bogus,abc,1,0,0" line is skipped, while a bare IP line with no other fields is
        // still accepted.
        LocalDnsServer { path, _ -> if (path == "/v1/lookup") "set-b\nbogus,abc,1,0,0\n127.0.0.6\n" else "" }.use {
            val dns = DnsStub.wrap(Dns.SYSTEM, start("bad.test"))
            assertEquals(listOf("127.0.0.6"), dns.lookup("bad.test").map { it.hostAddress })
        }
    }

    @Test
    fun anIpv6AnswerResolves() {
        LocalDnsServer { path, _ -> if (path == "/v1/lookup") "set-6\n::1,600,10,0,0\n" else "" }.use {
            val dns = DnsStub.wrap(Dns.SYSTEM, start("six.test"))
            // Comparing InetAddress objects checks that the IPv6 answer parses to the loopback
            // address ::1.
            assertEquals(listOf(InetAddress.getByName("::1")), dns.lookup("six.test"))
        }
    }

    @Test
    fun allnetLookupOfAHostOffTheWhiteListAsksTheAllnetServer() {
        LocalDnsServer { path, _ ->
            if (path == "/v1/allnet") """{"ret":200,"version":1,"result":{"ttl":60,"ip":"127.0.0.11"}}""" else ""
        }.use { server ->
            val dns = DnsStub.wrap(Dns.SYSTEM, start("white.test", allnet = AllnetDnsConfig(true, "CN", "app", "secret")))
            // net.test is off the white list, so with allnet enabled the lookup goes to /v1/allnet
            // and returns the ip field of the JSON result.
            assertEquals(listOf("127.0.0.11"), dns.lookup("net.test").map { it.hostAddress })
            assertEquals(1, server.asked("/v1/allnet", "net.test"))
        }
    }

    @Test
    fun anExpiredCacheAnswersAtOnceWhileItRefreshes() {
        // The second field of the IP line is 1 here, and after the 1.1 s sleep below the cached
        // entry has expired.
        LocalDnsServer { path, _ -> if (path == "/v1/lookup") "set-e\n127.0.0.7,1,10,0,0\n" else "" }.use { server ->
            val dns = DnsStub.wrap(Dns.SYSTEM, start("expire.test"))
            dns.lookup("expire.test")
            Thread.sleep(1100)
            // The expired entry is still returned at once, because right afterwards the server has
            // only been asked once.
            assertEquals(listOf("127.0.0.7"), dns.lookup("expire.test").map { it.hostAddress })
            assertEquals(1, server.asked("/v1/lookup", "expire.test"))
            // The refresh then runs in the background and brings the count to 2.
            assertTrue(waitUntil { server.asked("/v1/lookup", "expire.test") == 2 })
        }
    }

    @Test
    fun statEventListenerRecordsTheEventsAndStatOfACall() {
        LocalDnsServer { path, q -> if (path == "/v1/lookup") "set-s\n127.0.0.1,600,1,0,0\n" else "ok" }.use { server ->
            val center = start("stat.test")
            val stat = center.getComponent(HttpStatHelper::class.java)!!
            val events = CopyOnWriteArrayList<String>()
            // The client resolves through the stub, and its StatEventListener passes every event
            // to an EventSink that stores the type names in order.
            val client = OkHttpClient.Builder().dns(DnsStub.wrap(Dns.SYSTEM, center))
                .eventListener(StatEventListener(null, EventSink { type, _, _ -> events.add(type.name) }, stat)).build()
            // The port comes from the server URL, so the call to stat.test lands on the local
            // server.
            val port = server.url.substringAfterLast(':')
            client.newCall(Request.Builder().url("http://stat.test:$port/page").build()).execute().close()
            // The first three events show the call start and its DNS step, and the last one shows
            // its end.
            assertEquals(listOf("CALL_START", "DNS_START", "DNS_END"), events.take(3))
            assertEquals("CALL_END", events.last())
            val call = stat.finishedCalls().last()
            assertEquals("stat.test/page 200 127.0.0.1", "${call.host}${call.path} ${call.commonStat.code} ${call.commonStat.targetIp}")
            // Exactly one DNS timing is recorded for the call.
            assertEquals(1, call.httpStat.dnsTimes.size)
            assertEquals("stat.test", call.quicStat.quicDomain)
            // A call by IP literal records that IP as the domain.
            client.newCall(Request.Builder().url("http://127.0.0.1:$port/page").build()).execute().close()
            assertEquals("127.0.0.1", stat.finishedCalls().last().quicStat.quicDomain)
        }
    }

    @Test
    fun aRequestWithoutAttributesRetriesAsItsClientSays() {
        val request = Request.Builder().url("http://a.test/").build()
        // A request without attributes follows its client, and a freshly built client answers
        // true.
        assertTrue(RetryHandler.shouldRetryOnConnectionFailure(request, OkHttpClient.Builder().build()))
    }
}
