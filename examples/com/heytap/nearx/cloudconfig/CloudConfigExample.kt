/*
 * Serves two gzipped configs from a local server, builds a cloud config client for them, runs one
 * update check and reads both configs back. The /v2/checkUpdate handler answers each requested
 * config_code with a type, a version, a download URL and the MD5 of the gzipped bytes. Any other
 * path returns the stored file, or an empty body. The ConfigProvider maps Fruit to fruit with type
 * 1 and everything else to banner with type 2, which matches the types the server returns. A
 * listener records updated configs, and the test waits for two of them before reading.
 */
package com.heytap.nearx.cloudconfig

import android.app.Application
import com.heytap.common.LogLevel
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.area.AreaEnv
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate
import com.heytap.nearx.cloudconfig.observable.Observable
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.zip.GZIPOutputStream

/** A declared config: one row of the "fruit" config. */
class Fruit {
    /**
     * Each row in the served fruit file carries the keys data1 and data2, next to these indexes 1
     * and 2.
     */
    @FieldIndex(1)
    var name: String = ""

    @FieldIndex(2)
    var color: String = ""

    /**
     * Gives the "apple (red)" form seen in the printed lists.
     */
    override fun toString() = "$name ($color)"
}

/** The config service the app declares for the "fruit" config. */
interface FruitService {
    fun all(): List<Fruit>

    /**
     * Subscribed to further down, where each emitted list is printed.
     */
    fun watch(): Observable<List<Fruit>>
}

/**
 * Plays the app: a local server stands in for the config server with two configs at newer
 * versions; the app builds the client, checks for updates and reads the configs.
 */
@RunWith(RobolectricTestRunner::class)
class CloudConfigExample {

    /**
     * use closes the GZIPOutputStream before toByteArray runs. Closing writes the gzip trailer,
     * and without it the bytes would be incomplete.
     */
    private fun gzip(text: String): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }.toByteArray()

    @Test
    fun run() {
        val files = mapOf(
            "/files/fruit" to gzip("""[{"data1":"apple","data2":"red"},{"data1":"lime","data2":"green"}]"""),
            "/files/banner" to gzip("Welcome to the spring sale")
        )
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The port is read before start. The socket is already bound by create, so the value is
        // final here.
        val base = "http://127.0.0.1:${server.address.port}"
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val answer = if (path == "/v2/checkUpdate") {
                // The request body is JSON whose items array holds one object per requested
                // config_code.
                val asked = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).getJSONArray("items")
                println("server: check for $asked")
                val items = JSONArray()
                for (i in 0 until asked.length()) {
                    val code = asked.getJSONObject(i).getString("config_code")
                    // fruit maps to type 1 and version 3, banner to type 2 and version 2. Any
                    // other code, such as the requested "missing", gets type 0 and version -2.
                    val (type, version) = when (code) { "fruit" -> 1 to 3; "banner" -> 2 to 2; else -> 0 to -2 }
                    val bytes = files["/files/$code"]
                    items.put(JSONObject().put("config_code", code).put("type", type).put("version", version)
                        .put("url", "$base/files/$code")
                        .put("md5", bytes?.let { MessageDigest.getInstance("MD5").digest(it).joinToString("") { b -> "%02x".format(b) } }))
                }
                JSONObject().put("code", 200).put("max_version", 5).put("items", items).toString().toByteArray()
            } else {
                println("server: download $path")
                files[path] ?: ByteArray(0)
            }
            exchange.sendResponseHeaders(200, if (answer.isEmpty()) -1 else answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        TestEnv.configServer = base
        AreaEnv.defaultServer = base
        AreaEnv.cnServer = base

        val app: Application = RuntimeEnvironment.getApplication()
        val provider = object : ConfigProvider {
            // The pairs returned here match the types the server sends: fruit with 1 and banner
            // with 2.
            override fun configInfo(service: Class<*>): Pair<String, Int> =
                if (service == Fruit::class.java) "fruit" to 1 else "banner" to 2
        }
        val cloudConfig = CloudConfig.Builder().productId("demo").env(ServerEnv.TEST).logLevel(LogLevel.LEVEL_INFO)
            .regionChecker(RegionUpdateChecker())
            .configProvider(provider, Fruit::class.java, String::class.java)
            .build(app)
        val updated = mutableListOf<String>()
        // The listener is registered before checkUpdate, so every state change of the check is
        // printed.
        cloudConfig.registerConfigStateListener(object : ConfigStateListener {
            override fun onConfigBuild(configIdList: List<String>) = println("state: built $configIdList")
            override fun onCacheConfigLoaded(configList: List<ConfigUpdate>) = println("state: cache loaded $configList")
            override fun onHardCodeLoaded(configList: List<ConfigUpdate>) = println("state: hard-code loaded $configList")
            override fun onConfigVersionChecking(configId: String) = println("state: checking $configId")
            override fun onConfigNewVersion(configType: Int, configId: String, version: Int) = println("state: new version $configId v$version")
            override fun onConfigLoading(configType: Int, configId: String, version: Int) = println("state: loading $configId v$version")
            override fun onConfigUpdated(configType: Int, configId: String, version: Int, filePath: String) {
                println("state: updated $configId v$version at ${filePath.substringAfter("cloudconfig/")}")
                updated.add(configId)
            }
            override fun onConfigLoadFailed(configType: Int, configId: String, step: Int, throwable: Throwable?) =
                println("state: failed $configId ($step) $throwable")
            override fun onNetworkTypeChanged(networkType: String) = println("state: network $networkType")
        })
        // A separate RegionUpdateChecker initialised with this client prints the update host it
        // derives.
        println("update url: ${RegionUpdateChecker().apply { init(cloudConfig) }.getHost()}")

        cloudConfig.checkUpdate(listOf("fruit", "banner", "missing"))
        // Waits up to 100 × 50 ms for two onConfigUpdated calls. The loop always runs 100
        // iterations but sleeps only while fewer than two have arrived.
        repeat(100) { if (updated.size < 2) Thread.sleep(50) }

        // "fruit" and 1 repeat the code and type the provider gives for Fruit.
        val service = cloudConfig.create(FruitService::class.java, "fruit", 1)
        println("fruit: ${service.all()}")
        service.watch().subscribe { println("watched fruit: $it") }
        // The two 2s match banner's type and the version the server sent for it.
        val banner = File(cloudConfig.directory().configPath("banner", 2, 2))
        println("banner file: ${banner.readText()}")
        // Lists every file the client wrote under cloudconfig/demo, as paths relative to filesDir.
        println("files written: ${File(app.filesDir, "cloudconfig/demo").walk().filter { it.isFile }.map { it.relativeTo(app.filesDir).path }.toList()}")
        server.stop(0)
    }
}
