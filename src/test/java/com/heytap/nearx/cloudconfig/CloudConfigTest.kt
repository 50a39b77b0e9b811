/*
 * Runs CloudConfig against the local ConfigServer and follows each config through the states the
 * recorder logs: version check, new version, update, or failure with its step code. Item and
 * ItemService describe entities read from a stored config, with fields bound by @FieldIndex.
 * create turns ItemService into an object that returns those entities as a list, as the first one,
 * or as an Observable of updates. until stops sleeping once done holds but returns nothing, so
 * every test asserts on its own afterwards.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.api.AreaHost
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate
import com.heytap.nearx.cloudconfig.observable.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Fields are bound by index: index 1 takes data1 and index 2 takes data2 of each JSON row, which
 * is why offerItems' rows become "a:1" and "b:2".
 */
class Item {
    @FieldIndex(1)
    var name: String = ""

    @FieldIndex(2)
    var size: Int = 0
}

interface ItemService {
    fun items(): List<Item>

    fun first(): Item?

    fun watch(): Observable<List<Item>>
}

@RunWith(RobolectricTestRunner::class)
class CloudConfigTest {
    private val states = CopyOnWriteArrayList<String>()
    private lateinit var cloudConfig: CloudConfig

    /** Records each state as "name code[ version]". */
    private val recorder = object : ConfigStateListener {
        // The build, cache, hard-code and loading callbacks record nothing, so states holds only
        // the kinds that are asserted below.
        override fun onConfigBuild(configIdList: List<String>) {}
        override fun onCacheConfigLoaded(configList: List<ConfigUpdate>) {}
        override fun onHardCodeLoaded(configList: List<ConfigUpdate>) {}
        override fun onConfigVersionChecking(configId: String) { states.add("checking $configId") }
        override fun onConfigNewVersion(configType: Int, configId: String, version: Int) { states.add("new $configId $version") }
        override fun onConfigLoading(configType: Int, configId: String, version: Int) {}
        override fun onConfigUpdated(configType: Int, configId: String, version: Int, filePath: String) { states.add("updated $configId $version") }
        override fun onConfigLoadFailed(configType: Int, configId: String, step: Int, throwable: Throwable?) { states.add("failed $configId $step") }
        override fun onNetworkTypeChanged(networkType: String) { states.add("network $networkType") }
    }

    private fun until(done: () -> Boolean) {
        repeat(300) { if (!done()) Thread.sleep(30) }
    }

    @Before
    fun setUp() {
        ConfigServer.start()
        cloudConfig = CloudConfig.Builder().productId("p").env(ServerEnv.TEST).build(RuntimeEnvironment.getApplication())
        cloudConfig.registerConfigStateListener(recorder)
    }

    private fun offerItems(version: Int) {
        // Two JSON rows, gzipped, are offered for "items" under the given version.
        ConfigServer.configs["items"] = ConfigServer.Offer(1, version,
            ConfigServer.gzip("""[{"data1":"a","data2":"1"},{"data1":"b","data2":"2"}]"""))
    }

    @Test
    fun startBuildsForTheProductAndEnvAndInitialisesItsAreaHost() {
        val inited = CopyOnWriteArrayList<CloudConfig>()
        val host = object : AreaHost {
            override fun getHost() = "x"
            override fun init(cloudConfig: CloudConfig) { inited.add(cloudConfig) }
        }
        val built = CloudConfig.Builder().productId("q").env(ServerEnv.TEST).regionChecker(host).build(RuntimeEnvironment.getApplication())
        assertEquals(listOf(built), inited)
        assertTrue(built.isDebuggable)
        assertEquals("q", built.productId())
    }

    @Test
    fun updateCheckDownloadsNewerVersionsAndTellsEachState() {
        offerItems(3)
        cloudConfig.checkUpdate(listOf("items"))
        until { states.contains("updated items 3") }
        // Exactly three states appear, in this order, with no failure and no other config
        // reported.
        assertEquals(listOf("checking items", "new items 3", "updated items 3"), states.toList())
        assertEquals(3, cloudConfig.directory().localVersion("items"))
        assertEquals(9, cloudConfig.directory().maxVersion())
    }

    @Test
    fun noNewerVersionCorruptDownloadAndUnknownConfigFail() {
        offerItems(3)
        cloudConfig.checkUpdate(listOf("items"))
        until { states.contains("updated items 3") }
        states.clear()
        cloudConfig.checkUpdate(listOf("items"))
        until { states.size >= 2 }
        // Asking again for the version already held fails with step -5.
        assertEquals(listOf("checking items", "failed items -5"), states.toList())

        states.clear()
        // An md5 of "0" cannot match the data, so the download of "bad" is rejected and its local
        // version stays 0.
        ConfigServer.configs["bad"] = ConfigServer.Offer(2, 4, ConfigServer.gzip("x"), md5 = "0")
        cloudConfig.checkUpdate(listOf("bad", "nobody"))
        until { states.count { it.startsWith("failed") } >= 2 }
        // A config that the server does not offer fails with step -2.
        assertTrue(states.toString(), states.contains("failed nobody -2"))
        assertTrue(states.toString(), states.any { it.startsWith("failed bad") })
        assertEquals(0, cloudConfig.directory().localVersion("bad"))
    }

    @Test
    fun serverDownLeavesTheConfigsAndALaterCheckAsksAgain() {
        takeServerDown()
        cloudConfig.checkUpdate(listOf("items"))
        until { states.isNotEmpty() }
        Thread.sleep(200)
        // With the server unreachable, only the check state appears, even after an extra 200 ms,
        // so no failure state is reported.
        assertEquals(listOf("checking items"), states.toList())
        // Restarting ConfigServer lets the next check reach it and update to version 2.
        ConfigServer.start()
        offerItems(2)
        cloudConfig.checkUpdate(listOf("items"))
        until { states.contains("updated items 2") }
        assertTrue(states.contains("updated items 2"))
    }

    private fun takeServerDown() {
        // Points the config server at port 1 on loopback, where nothing is expected to listen.
        TestEnv.configServer = "http://127.0.0.1:1"
    }

    @Test
    fun aServiceGivesEntitiesOfTheStoredConfigAndWatchesUpdates() {
        offerItems(1)
        cloudConfig.checkUpdate(listOf("items"))
        until { states.contains("updated items 1") }
        val service = cloudConfig.create(ItemService::class.java, "items", 1)
        // Each row's data1 and data2 fill name and size through @FieldIndex.
        assertEquals(listOf("a:1", "b:2"), service.items().map { "${it.name}:${it.size}" })
        assertEquals("a", service.first()!!.name)
        val seen = CopyOnWriteArrayList<Int>()
        // The subscriber first receives the current two items and then the one-item list of
        // version 2, so seen ends up as [2, 1].
        service.watch().subscribe { seen.add(it.size) }
        ConfigServer.configs["items"] = ConfigServer.Offer(1, 2, ConfigServer.gzip("""[{"data1":"c","data2":"3"}]"""))
        cloudConfig.checkUpdate(listOf("items"))
        until { seen.size >= 2 }
        assertEquals(listOf(2, 1), seen.toList())
        // create without a config id returns the same service object on each call.
        assertSame(cloudConfig.create(ItemService::class.java), cloudConfig.create(ItemService::class.java))
    }
}
