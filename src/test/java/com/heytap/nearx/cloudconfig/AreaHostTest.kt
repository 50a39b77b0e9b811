/*
 * Checks how the config SDK derives its hosts from the device's country. Before each test it
 * starts ConfigServer, forces the default locale to US and builds a CloudConfig on the TEST env
 * with a RegionUpdateChecker. DynamicAreaHost runs its error action when a config change arrives
 * and no area can be found. Once area entities have been stored, a later change no longer runs the
 * error action.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.adapter.CountryCodeHandler
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AreaHostTest {
    private lateinit var cloudConfig: CloudConfig

    @Before
    fun setUp() {
        ConfigServer.start()
        // The country code tracks the default locale, so setting US makes the country checks below
        // repeatable.
        Locale.setDefault(Locale.US)
        cloudConfig = CloudConfig.Builder().productId("area").env(ServerEnv.TEST).regionChecker(RegionUpdateChecker())
            .build(RuntimeEnvironment.getApplication())
    }

    @Test
    fun theUpdateUrlComesFromTheAreaOfTheCountry() {
        assertEquals("US", CountryCodeHandler.getCountryCode(RuntimeEnvironment.getApplication(), Logger()))
        // Both hosts point at the local ConfigServer, and the update checker adds the
        // /v2/checkUpdate path.
        assertEquals(ConfigServer.url + "/v2/checkUpdate", RegionUpdateChecker().apply { init(cloudConfig) }.getHost())
        assertEquals(ConfigServer.url, DynamicAreaHost().apply { init(cloudConfig) }.getHost())
    }

    @Test
    fun theServerConfigIsQueriedByCountryElseTheErrorActionRuns() {
        var errors = 0
        val host = DynamicAreaHost { errors++ }
        host.init(cloudConfig)
        cloudConfig.eventDispatcher().configChanged(1, "127.0.0.1", 1, "")
        assertEquals(1, errors)

        cloudConfig.directory().saveEntities("127.0.0.1", listOf(
            CoreEntity("127.0.0.1", data1 = "SEA", data2 = "sea.example", data3 = "US"),
            CoreEntity("127.0.0.1", data1 = "CN", data2 = "cn.example", data3 = "CN")
        ))
        // queryArea("oc") picks the entity whose data1 is CN, which gives host cn.example and type
        // 1.
        val area = cloudConfig.create(HostConfigKey::class.java, "127.0.0.1", 1).queryArea("oc")
        assertEquals("CN cn.example 1", "${area!!.areaCode()} ${area.host()} ${area.type()}")
        cloudConfig.eventDispatcher().configChanged(1, "127.0.0.1", 1, "")
        // An area can now be found, so the second change leaves the error count at 1.
        assertEquals(1, errors)
    }
}
