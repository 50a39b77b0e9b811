package com.heytap.nearx.cloudconfig.resource

import com.heytap.baselib.utils.SecurityUtils
import com.heytap.nearx.cloudconfig.api.DataSource
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate
import com.heytap.nearx.cloudconfig.bean.StreamUtils
import com.heytap.nearx.cloudconfig.update.ConfigDirectory
import java.io.File
import java.io.InputStream

internal class StreamConfigLoader(
        private val dirConfig: ConfigDirectory,
        private val inputStream: InputStream,
        private val publicKey: String,
        private val newTrace: (String) -> ConfigTrace) : DataSource<DownloadResult> {

    private var configName = ""

    private fun readConfig(stream: InputStream?): ConfigTrace? {
        if (stream == null) return null
        try {

            val buffer = StreamUtils.bufferSource(StreamUtils.streamSource(stream))

            // Header layout: magic, flag, length, name length, name, version, config type, then a
            // signature whose size is derived from length, then the config bytes to end of stream.
            val magic = buffer.readShort()
            val flag = buffer.readShort()
            val length = buffer.readInt()
            val nameLength = buffer.readShort()
            val nameBytes = buffer.readByteArray(nameLength.toLong())
            val version = buffer.readInt()
            val configType = buffer.readByte()
            // The length counts the name-length field, the name, version and type ahead of the
            // signature; e.g. length 80 with a 10-byte name gives 80-2-10-4-1 = 63 signature
            // bytes.
            val signatureLength = length - 2 - nameLength - 4 - 1
            val signature = buffer.readByteArray(signatureLength.toLong())
            val configBytes = buffer.readByteArray()
            buffer.close()
            configName = String(nameBytes)
            // The name becomes part of a file path, so separators, dot entries and NUL are
            // rejected.
            if (!isPlainFileName(configName)) {
                return null
            }
            if (dirConfig.shouldSkip(configName, version)) {
                return null
            }

            val localVersion = dirConfig.localVersion(configName)

            val path = dirConfig.buildPath(configName, localVersion, configType.toInt())
            // the local copy is already current: its trace is given, nothing is loaded
            if (localVersion >= version && File(path).exists()) {
                val trace = newTrace(configName)
                trace.setConfigType(configType.toInt())
                trace.setVersion(localVersion)
                trace.setConfigPath(path)
                return trace
            }

            // Config bytes are written to disk only when the ECDSA signature verifies against the
            // given public key.
            return if (SecurityUtils.ECDSA.verify(configBytes, signature, publicKey)) {

                // Verified content goes to a temp subdirectory under the incoming version, not the
                // local one.
                val tempPath = dirConfig.buildPath(configName,
                        version, subDir = "temp_config")

                val sink = StreamUtils.bufferSink(StreamUtils.fileSink(File(tempPath)))
                sink.use {
                    sink.write(configBytes)
                    sink.flush()
                }

                // 封装bean
                val trace = newTrace(configName)
                trace.setConfigType(configType.toInt())
                trace.setVersion(version)
                trace.setConfigPath(tempPath)
                trace.stateListener().onConfigLoaded(trace.configId(), version)
                trace
            } else {
                null
            }

        } catch (e: Exception) {
            // Any read or parse error, including a truncated header, yields no trace; the stream is
            // still closed in finally.
            return null
        } finally {
            stream.close()
        }
    }

    private fun isPlainFileName(name: String): Boolean {
        return name.isNotEmpty() && name != "." && name != ".." &&
                !name.contains('/') && !name.contains('\\') && !name.contains('\u0000')
    }

    private val proxy by lazy {
        object : ProcessProxy<InputStream, DownloadResult>(this) {}
    }

    fun getData() = proxy.getResult()

    override fun process(): DownloadResult {
        // A null trace, whether skipped, unsigned or unreadable, maps to an unsuccessful result
        // with an empty path.
        val trace = readConfig(inputStream) ?: return DownloadResult(false, "", null)
        return DownloadResult(true, trace.configPath(),
                ConfigUpdate(trace.configId(), trace.configType(), trace.version()))
    }

}
