/*
 * Feeds the three config loaders prepared input and checks what they produce. A gzipped download
 * must be unpacked to the config file. A signed stream package must be installed only under the
 * matching public key. A gzipped plugin zip must have its manifest honoured only when the md5 of
 * each listed file matches. All loaders share one config directory whose state listener comes from
 * a client built for the same product id, and downloads are staged by writing the bytes to the
 * cache directory and wrapping that path in a result.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate
import com.heytap.nearx.cloudconfig.resource.ConfigFileLoader
import com.heytap.nearx.cloudconfig.resource.DownloadResult
import com.heytap.nearx.cloudconfig.resource.PluginConfigLoader
import com.heytap.nearx.cloudconfig.resource.StreamConfigLoader
import com.heytap.nearx.cloudconfig.stat.DownloadStatus
import com.heytap.nearx.cloudconfig.update.ConfigDirectory
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class LoaderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val directory = ConfigDirectory(context, "loader").also {
        it.stateListener = CloudConfig.Builder().productId("loader").build(context).stateDispatcher()
    }

    /**
     * The returned result always reports success and carries the given name as config id, with its
     * type and version.
     */
    private fun download(name: String, bytes: ByteArray, type: Int, version: Int): DownloadResult {
        val file = File(context.cacheDir, name).apply { writeBytes(bytes) }
        return DownloadResult(true, file.path, ConfigUpdate(name, type, version))
    }

    @Test
    fun fileLoaderUnpacksTheDownloadToTheConfigFile() {
        val status = DownloadStatus(2, "notes", 3, null)
        val path = ConfigFileLoader(directory, download("notes", ConfigServer.gzip("hello"), 2, 3), status).process()
        assertEquals("hello", File(path).readText())
        assertTrue(status.isSuccess())

        val torn = DownloadStatus(2, "torn", 3, null)
        // Bytes that are not gzip must not reach step 4 in the status.
        ConfigFileLoader(directory, download("torn", "not gzipped".toByteArray(), 2, 3), torn).process()
        assertFalse(torn.steps().contains(4))
    }

    @Test
    fun streamLoaderInstallsOnlyAPackageSignedWithTheKey() {
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        val config = "rows".toByteArray()
        val signature = Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(config); sign() }
        val name = "signed".toByteArray()
        // The package starts with the marker 0x7a7a and a zero short, then the header length. That
        // length counts the name-length short, the name, the int version, the type byte and the
        // signature, so for the 6-byte name it is 13 plus the signature size. The config bytes
        // follow the header, and the signature covers only them.
        val pack = ByteArrayOutputStream().also { out ->
            DataOutputStream(out).run {
                writeShort(0x7a7a); writeShort(0)
                writeInt(2 + name.size + 4 + 1 + signature.size)
                writeShort(name.size); write(name); writeInt(5); writeByte(2); write(signature); write(config)
            }
        }.toByteArray()
        val key = Base64.getEncoder().encodeToString(keys.public.encoded)
        val newTrace = { id: String -> ConfigTrace(directory, id) }

        val result = StreamConfigLoader(directory, pack.inputStream(), key, newTrace).process()
        assertTrue(result.isSuccess())
        // Id, type and version in the result come from the package header: signed, 2 and 5.
        assertEquals("signed 2 5", result.configUpdate()!!.run { "${configId()} ${configType()} ${version()}" })
        assertEquals("rows", File(result.filePath()!!).readText())

        val other = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair().public.encoded)
        // A public key from another pair must make the same package fail.
        assertFalse(StreamConfigLoader(directory, pack.inputStream(), other, newTrace).process().isSuccess())

        // Once version 5 is recorded and its file already exists, processing returns that file
        // with its held text instead of the package's rows.
        directory.updateConfigVersion("signed", 5)
        File(directory.buildPath("signed", 5, 2)).writeText("held")
        assertEquals("held", File(StreamConfigLoader(directory, pack.inputStream(), key, newTrace).process().filePath()!!).readText())
    }

    private fun zip(files: Map<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> files.forEach { (n, b) -> zip.putNextEntry(ZipEntry(n)); zip.write(b); zip.closeEntry() } }
    }.toByteArray()

    @Test
    fun pluginLoaderGivesTheManifestOfFilesThatMatchIt() {
        val plugin = "code".toByteArray()
        val manifest = JSONArray().put(JSONObject().put("name", "a.jar").put("md5", ConfigServer.md5(plugin))).toString()
        // The manifest lists a.jar with the md5 of its bytes, so this zip is consistent.
        val good = zip(mapOf("TapManifest" to manifest.toByteArray(), "a.jar" to plugin))
        val gz = { bytes: ByteArray -> ByteArrayOutputStream().also { o -> java.util.zip.GZIPOutputStream(o).use { it.write(bytes) } }.toByteArray() }
        val info = PluginConfigLoader(directory, download("plug", gz(good), 3, 1), DownloadStatus(3, "plug", 1, null)).process()
        assertEquals(listOf("a.jar"), info.plugins().map { it.name() })

        // Same manifest but altered jar bytes: the md5 no longer matches, so no plugin is given
        // and step -6 is recorded.
        val bad = zip(mapOf("TapManifest" to manifest.toByteArray(), "a.jar" to "changed".toByteArray()))
        val status = DownloadStatus(3, "plug2", 1, null)
        assertTrue(PluginConfigLoader(directory, download("plug2", gz(bad), 3, 1), status).process().plugins().isEmpty())
        assertTrue(status.steps().contains(-6))
    }
}
