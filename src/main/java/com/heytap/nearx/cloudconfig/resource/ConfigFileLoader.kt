/*
 * Turns a finished download into a local config file: process() gunzips the downloaded archive to
 * a path built from the config id and version, then makes that file writable and reports it. An
 * AtomicBoolean is set during unpacking, cleared by cleanup and shared between the two steps.
 */
package com.heytap.nearx.cloudconfig.resource

import com.heytap.nearx.cloudconfig.api.DataSource
import com.heytap.nearx.cloudconfig.bean.StreamUtils
import com.heytap.nearx.cloudconfig.stat.DownloadStatus
import com.heytap.nearx.cloudconfig.update.ConfigDirectory
import java.io.File
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean

class ConfigFileLoader(
        private val dirConfig: ConfigDirectory,
        private val data: DownloadResult, private val reporter: DownloadStatus?) : DataSource<String> {

    private val inFlight = AtomicBoolean(false)

    private fun prepareConfigFile(result: DownloadResult): File {
        val configFile = File(buildFilePath())

        if (result.isSuccess()) {
            reporter?.onStatus(2)
            // compareAndSet fails only while an earlier unpack left the flag set; if the target
            // file exists then, only the leftover archive is deleted and the file is reused.
            if (!inFlight.compareAndSet(false, true) && configFile.exists()) {
                val archive = File(result.filePath())
                if (archive.exists()) {
                    archive.delete()
                }
                return configFile
            }

            return try {
                val sink = StreamUtils.bufferSink(StreamUtils.fileSink(configFile))
                val archivePath = result.filePath()!!
                val source = StreamUtils.gzipSource(StreamUtils.fileSource(File(archivePath)))

                sink.use {
                    source.use {
                        sink.writeAll(source)
                        sink.flush()
                    }
                }

                // Runs after use has closed both streams, so the archive is removed only once its
                // bytes are fully written.
                File(result.filePath()).delete()

                configFile
            } catch (e: Exception) {
                reporter?.onError(e)
                // A part-written file is no config, so cleanup does not report it done.
                configFile.delete()
                configFile
            }
        }
        // A failed download returns the path untouched; cleanup reports only if an older file
        // already sits there.
        return configFile
    }

    private fun cleanupFile(file: File) {
        if (file.exists()) {
            reporter?.onStatus(3)
            try {
                file.setWritable(true)
                inFlight.set(false)
                if (file.canRead()) {
                    reporter?.onStatus(4, buildFilePath())
                }
            } catch (e: SQLException) {
                reporter?.onError(e)
            }
        }
    }

    /**
     * Resolved on first use; a null data.configUpdate() makes the !! throw.
     */
    private val configInfo by lazy { data.configUpdate()!! }

    private val proxy by lazy {
        object : ProcessProxy<DownloadResult, String>(this) {}
    }

    private fun buildFilePath() = dirConfig.buildPath(configInfo.configId(),
            configInfo.version(), 2)

    fun getStorageKey(): String {
        return proxy.getResult()
    }

    override fun process(): String {
        val result = prepareConfigFile(data)
        cleanupFile(result)
        return result.absolutePath
    }

}
