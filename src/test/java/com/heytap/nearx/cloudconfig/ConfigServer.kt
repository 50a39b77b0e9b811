/*
 * Runs one local HTTP server on a free loopback port that answers config update checks and serves
 * config files from the shared `configs` map, counting each check. A check request's items are
 * answered one for one by config code, and each answer points its url back at this server's
 * /files/ path. That path returns the file bytes stored under the same code. Tests fill `configs`
 * and call `start`, which points the environment's servers at this URL and empties the map.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.area.AreaEnv
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPOutputStream

/**
 * The config server of the tests, one for the whole run on 127.0.0.1 (the area hosts are read
 * once): it offers the configs in `configs` (code to type, version and file) and counts checks.
 */
object ConfigServer {
    /**
     * The md5 defaults to the hex digest of the file, or null when there is no file.
     */
    class Offer(val type: Int, val version: Int, val file: ByteArray?, val md5: String? = file?.let { md5(it) })

    val configs = ConcurrentHashMap<String, Offer>()
    @Volatile
    var checks = 0
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val answer = if (path.endsWith("/v2/checkUpdate")) {
                checks++
                val asked = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).getJSONArray("items")
                val items = JSONArray()
                for (i in 0 until asked.length()) {
                    val code = asked.getJSONObject(i).getString("config_code")
                    // Codes with no offer are answered with type 0, version -2 and no file.
                    val offer = configs[code] ?: Offer(0, -2, null)
                    items.put(JSONObject().put("config_code", code).put("type", offer.type).put("version", offer.version)
                        .put("url", "$url/files/$code").put("md5", offer.md5))
                }
                JSONObject().put("code", 200).put("max_version", 9).put("items", items).toString().toByteArray()
            } else {
                configs[path.removePrefix("/files/")]?.file ?: ByteArray(0)
            }
            // A length of -1 sends a 200 with no body, as for an unknown file path; otherwise the
            // exact byte count is declared.
            exchange.sendResponseHeaders(200, if (answer.isEmpty()) -1 else answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        start()
    }
    val url: String = "http://127.0.0.1:${server.address.port}"

    fun start() {
        TestEnv.configServer = url
        AreaEnv.defaultServer = url
        AreaEnv.cnServer = url
        configs.clear()
    }

    /**
     * The gzip stream is closed before the buffer is read, so its trailer is included.
     */
    fun gzip(text: String): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }.toByteArray()

    fun md5(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
