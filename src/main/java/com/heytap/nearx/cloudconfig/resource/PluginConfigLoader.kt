/*
 * Turns a finished plugin download into a verified plugin directory: process() gunzips the archive
 * into a temp file, unpacks that into the versioned plugin directory, then reads the TapManifest
 * there and checks every other file's MD5 against the listed values. Cleanup and its status
 * reports run only when the returned manifest lists plugins. An AtomicBoolean set during unpacking
 * and cleared by cleanup is shared between those steps.
 */
package com.heytap.nearx.cloudconfig.resource

import com.heytap.nearx.cloudconfig.api.ConfigDigest
import com.heytap.nearx.cloudconfig.api.DataSource
import com.heytap.nearx.cloudconfig.bean.PluginManifest
import com.heytap.nearx.cloudconfig.bean.StreamUtils
import com.heytap.nearx.cloudconfig.stat.DownloadStatus
import com.heytap.nearx.cloudconfig.utils.TypeUtils
import java.io.File
import java.io.FileFilter
import java.sql.SQLException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

internal class PluginConfigLoader(
        private val dirConfig: ConfigDigest,
        private val data: DownloadResult, private val reporter: DownloadStatus?) : DataSource<PluginManifest> {

    private val inFlight = AtomicBoolean(false)

    private fun prepareConfigFile(result: DownloadResult): File {
        val tempFile = File(buildTempPath())

        val pluginDir = File(buildPluginPath())

        // Created up front so the directory exists even after a failed download, where it is still
        // returned.
        if (!pluginDir.exists()) pluginDir.mkdirs()

        if (result.isSuccess()) {
            reporter?.onStatus(2)
            // While an earlier unpack left the flag set and the temp file exists, the leftover
            // archive is deleted and the temp file, not the plugin directory, is returned.
            if (!inFlight.compareAndSet(false, true) && tempFile.exists()) {
                val archive = File(result.filePath())
                if (archive.exists()) {
                    archive.delete()
                }
                return tempFile
            }

            try {
                val sink = StreamUtils.bufferSink(StreamUtils.fileSink(tempFile))
                val archivePath = result.filePath()!!
                val source = StreamUtils.gzipSource(StreamUtils.fileSource(File(archivePath)))

                sink.use {
                    source.use {
                        sink.writeAll(source)
                        sink.flush()
                    }
                }

                File(result.filePath()).delete()

                // The unpacked temp file is deleted only when unpacking into the plugin directory
                // succeeds; otherwise the directory is returned as is.
                if (TypeUtils.unpackPlugin(tempFile, pluginDir, reporter)) {
                    tempFile.delete()
                    return pluginDir
                }
            } catch (e: Exception) {
                // Read or unpack errors, including a null archive path hitting !!, are reported
                // and fall through to return the plugin directory, which readPluginInfo still
                // checks.
                reporter?.onError(e)
            }
        }
        return pluginDir
    }

    private fun cleanupFile(file: File) {
        if (file.exists()) {
            reporter?.onStatus(3)
            try {
                file.setWritable(true)
                // The flag is cleared only when process() got a manifest with plugins and the file
                // exists, so a rejected manifest leaves it set.
                inFlight.set(false)
                if (file.canRead()) {
                    reporter?.onStatus(4, file.absolutePath)
                }
            } catch (e: SQLException) {
                reporter?.onError(e)
            }
        }
    }

    private fun readPluginInfo(pluginDir: File): PluginManifest {

        val listedMd5s = CopyOnWriteArrayList<String>()

        // Any non-directory, such as the temp file from the early return, yields an empty
        // manifest.
        if (!pluginDir.exists() || !pluginDir.isDirectory) return PluginManifest()

        val tapManifestFiles = pluginDir.listFiles(FileFilter { it.name == "TapManifest" })
        // Only the first file named TapManifest is read, and only if readable; a missing,
        // unreadable or empty file leaves the manifest null.
        val tapManifestBytes = tapManifestFiles?.firstOrNull()?.run {
            if (canRead()) readBytes() else null
        }
        val manifest = if (tapManifestBytes?.isNotEmpty() == true) {
            PluginManifest.parse(tapManifestBytes)
        } else null
        val info = manifest ?: PluginManifest()

        // A null or empty plugin list, as from a missing manifest, counts as no manifest.
        if (info.plugins().isNullOrEmpty()) return PluginManifest()

        for (item in info.plugins()) {
            // A single entry with an empty MD5 rejects the whole manifest, reported with that
            // plugin's name.
            if (item.md5().isNullOrEmpty()) {
                reporter?.onError(
                        RuntimeException("TapManifest中${item.name()}插件文件MD5值为空" +
                                "...请检查TapManifest文件!"))
                return PluginManifest()
            } else listedMd5s.add(item.md5()!!)
        }

        // every file besides the manifest must match one of the listed MD5 values
        pluginDir.listFiles()?.filter { it.name != "TapManifest" }
                ?.forEach {
                    // Files are matched by MD5 alone, so a file passes if its hash equals any
                    // listed value; one unlisted hash reports status -6 and rejects everything.
                    val md5 = TypeUtils.md5(it)
                    if (!listedMd5s.contains(md5)) {
                        reporter?.onStatus(-6)
                        reporter?.onError(RuntimeException("${it.name}文件MD5值校验失败，${it.name} " +
                                "MD5：${md5} PluginInfo MD5：${listedMd5s} ...请检查插件文件！"))
                        return PluginManifest()
                    }
                }

        return info
    }

    private val configInfo by lazy { data.configUpdate()!! }

    private val proxy by lazy {
        object : ProcessProxy<DownloadResult, PluginManifest>(this) {}
    }

    private fun buildTempPath() = dirConfig.buildPath(configInfo.configId() + "_plugin_temp",
            configInfo.version(), 2)

    private fun buildPluginPath() = dirConfig.buildPath(configInfo.configId(),
            configInfo.version(), 3)

    fun getPluginInfo(): PluginManifest {
        return proxy.getResult()
    }

    override fun process(): PluginManifest {
        val result = prepareConfigFile(data)
        val info = readPluginInfo(result)
        // Only a verified manifest with plugins gets cleanup; an empty result skips its status
        // reports.
        if (info.plugins().isNotEmpty()) {
            cleanupFile(result)
        }

        return info
    }

}
