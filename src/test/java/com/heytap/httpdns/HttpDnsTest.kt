/*
 * Tests the HTTP DNS parts that sit under the stub: HttpDnsDao storage round trips, refreshing and
 * unit sets in HttpDnsManager, the allnet DnsResolver's cache and the version handling of the GSLB
 * header handler. start initialises the SDK with the given white-listed hosts and polls until the
 * manager lists them all. manager casts the center's DnsReportComponent to HttpDnsManager, so that
 * component has to be of that class.
 */
package com.heytap.httpdns

import android.content.Context
import android.net.Uri
import com.heytap.LocalDnsServer
import com.heytap.LocalDnsServer.Companion.waitUntil
import com.heytap.common.Logger
import com.heytap.common.api.DnsReportComponent
import com.heytap.common.bean.DnsType
import com.heytap.common.provider.ConfigProvider
import com.heytap.dns.DnsStub
import com.heytap.dns.SdkInitializer
import com.heytap.httpdns.allnet.DnsResolver
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.env.EnvType
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class HttpDnsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun start(vararg hosts: String): HeyCenter {
        val config = HeyConfig(context, appId = "test", httpDnsConfig = DnsConfig(enabled = true, innerWhiteList = hosts.toList()))
        val center = SdkInitializer.init(OkHttpClient.Builder(), config)!!
        assertTrue(waitUntil { hosts.all { manager(center).isHostWhiteListed(it) } })
        return center
    }

    private fun manager(center: HeyCenter) = center.getComponent(DnsReportComponent::class.java) as HttpDnsManager

    @Test
    fun daoStoresAndReadsBackEachKind() {
        // Each kind of row below uses its own host name, so the checks cannot read each other's
        // data.
        val dao = HttpDnsDao.getInstance(context)
        dao.updateServerHostList("preset", "carrier", listOf(ServerHostInfo("preset", "http://s1", "carrier")))
        assertEquals(listOf("http://s1"), dao.queryServerListByHost("preset")!!.map { it.host })

        val info = AddressInfo("store.test", DnsType.TYPE_HTTP.value(), "carrier")
        // The IpInfo is stored with TTL 60, port 80 and unit set set-s, and reading it back shows
        // that ip and port survived.
        info.ipList.add(IpInfo("store.test", DnsType.TYPE_HTTP.value(), 60L, "carrier", "10.0.0.1", port = 80, dnUnitSet = "set-s"))
        dao.updateAddressInfos(info)
        val back = dao.queryAddressInfo("store.test", DnsType.TYPE_HTTP, "carrier")!!
        assertEquals(listOf("10.0.0.1:80"), back.ipList.map { "${it.ip}:${it.port}" })
        // markFailed adds 1 to a count of 0, so after updateIpInfo the stored failCount is 1.
        back.ipList[0].markFailed(1, 5L, "refused")
        dao.updateIpInfo(back.ipList)
        assertEquals(1, dao.queryIpInfoList("store.test", DnsType.TYPE_HTTP, "carrier")!!.single().failCount)

        dao.addWhiteList(listOf(DomainWhiteEntity("white.test")))
        assertTrue(dao.getWhiteDomainList().any { it.host == "white.test" })

        dao.updateDnUnitSet(DomainUnitEntity("set-d", 0L, "unit.test", "", ""))
        assertEquals(listOf("set-d"), dao.getDomainUnitSet("unit.test").map { it.dnUnitSet })
        // After clearDnUnitSet, no unit set is left for unit.test.
        dao.clearDnUnitSet("unit.test", "")
        assertTrue(dao.getDomainUnitSet("unit.test").isEmpty())
    }

    @Test
    fun managerRefreshesReportsStatesAndSetsUnitsOfWhiteListedHostsOnly() {
        // the server keeps the unit set the client asks with, and gives set-m to a client with none
        LocalDnsServer { path, q ->
            val set = Regex("set=([^&]*)").find(q)?.groupValues?.get(1)?.takeIf { it != "default" } ?: "set-m"
            // For example, a query with set=default or with no set gets "set-m", and a query with
            // set=set-n gets "set-n" back.
            if (path == "/v1/lookup") "$set\n127.0.0.8,600,10,0,0\n" else ""
        }.use { server ->
            val center = start("m.test")
            val manager = manager(center)
            // refreshHost asks the server about the white-listed host, and the unit-set line of
            // the answer becomes that host's set.
            assertTrue(manager.refreshHost("m.test", true))
            assertEquals("set-m", manager.getDnUnitSet("m.test"))
            // queryHostState gives 1 for the refreshed white-listed host and 0 for a host it does
            // not know.
            assertEquals(1, manager.queryHostState("m.test"))
            assertEquals(0, manager.queryHostState("other.test"))

            // set-n is valid for one minute, and it is the value buildRequestHeaders puts into
            // TAP-SET.
            assertTrue(manager.updateDnSet("m.test", "set-n", System.currentTimeMillis() + 60000, "1", true))
            assertEquals("set-n", manager.buildRequestHeaders("http://m.test/")["TAP-SET"])

            // localhost is not white-listed, so it resolves locally and the server never sees a
            // lookup for it.
            assertEquals("127.0.0.1", DnsStub.wrap(Dns.SYSTEM, center).lookup("localhost").first().hostAddress)
            assertEquals(0, server.asked("/v1/lookup", "localhost"))

            // invalidateHost takes the host off the white list.
            manager.invalidateHost("m.test")
            assertFalse(manager.isHostWhiteListed("m.test"))
        }
    }

    @Test
    fun allnetResolverAsksAtMostOnceAMinute() {
        LocalDnsServer { path, _ ->
            if (path == "/v1/allnet") """{"ret":200,"version":1,"result":{"ttl":60,"ip":"127.0.0.9,127.0.0.10"}}""" else ""
        }.use { server ->
            val env = DnsEnv(EnvType.RELEASE, "CN")
            // The resolver is built directly, without start, so it has to be given an env, device
            // resources and the DAO.
            val resource = DeviceResource(context, Logger(), context.getSharedPreferences("allnet", 0),
                ConfigProvider(context, null), Executors.newSingleThreadExecutor())
            val resolver = DnsResolver("all.test", env, resource, HttpDnsDao.getInstance(context))
            // The comma-separated ip field of the JSON result becomes two entries, in their
            // original order.
            val list = resolver.lookupDnsList("http://all.test/a", false, "app", "secret")
            assertEquals(listOf("127.0.0.9", "127.0.0.10"), list!!.map { it.ip })
            assertFalse(resolver.isLookupInProgress())
            assertTrue(server.received.single().contains("dn=all.test"))
            // After clearCache, a second lookup within the minute returns null and sends no
            // request, because the received count stays at 1.
            resolver.clearCache()
            assertNull(resolver.lookupDnsList("http://all.test/a", false, "app", "secret"))
            assertEquals(1, server.received.size)
        }
    }

    @Test
    fun gslbCommandsRunOnceNewerAndUnknownOnesAreIgnored() {
        LocalDnsServer { _, _ -> "" }.use {
            val manager = manager(start("g.test"))
            val handler = manager.getGslbHandler()
            // Before any header has been handled, TAP-GSLB is "0,0".
            assertEquals("0,0", handler.buildHeaders("g.test")["TAP-GSLB"])
            handler.onGslbHeader(Uri.parse("http://g.test/"), "2,3;9,8;5,7")
            // The header is applied asynchronously, and afterwards the host version is 3 and the
            // global version is 7.
            assertTrue(waitUntil { handler.getHostVersion("g.test") == 3L && handler.getGlobalVersion() == 7L })
            assertEquals("1", handler.buildHeaders("g.test")["LOCAL-DNS"])
            // "6,2" carries version 2, which is older than the host's 3, so it is ignored and the
            // version is still 3 after the 200 ms wait.
            handler.onGslbHeader(Uri.parse("http://g.test/"), "6,2")
            Thread.sleep(200)
            assertEquals(3L, handler.getHostVersion("g.test"))
            handler.onGslbHeader(Uri.parse("http://g.test/"), "6,4")
            assertTrue(waitUntil { handler.getHostVersion("g.test") == 4L })
            // After the newer "6,4" has been applied, the LOCAL-DNS header is no longer set.
            assertNull(handler.buildHeaders("g.test")["LOCAL-DNS"])
        }
    }
}
