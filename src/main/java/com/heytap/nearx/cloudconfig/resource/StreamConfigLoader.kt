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

    private fun buildConfigBean(stream: InputStream?): ConfigTrace? {
        if (stream == null) return null
        try {

            val buffer = StreamUtils.bufferSource(StreamUtils.streamSource(stream))

            // Header layout: magic, flag, length, name length, name, version, head mask, then a
            // signature whose size is derived from length, then the config bytes to end of stream.
            val MAGIC = buffer.readShort()
            val FLAG = buffer.readShort()
            val LENGTH = buffer.readInt()
            val NAME_BYTES_LENGTH = buffer.readShort()
            val NAME_BYTES = buffer.readByteArray(NAME_BYTES_LENGTH.toLong())
            val VERSION = buffer.readInt()
            val HEAD_MASK = buffer.readByte()
            // The length counts the name-length field, the name, version and mask ahead of the
            // signature; e.g. length 80 with a 10-byte name gives 80-2-10-4-1 = 63 signature
            // bytes.
            val signatureLength = LENGTH - 2 - NAME_BYTES_LENGTH - 4 - 1
            val SIGNATURE = buffer.readByteArray(signatureLength.toLong())
            val CONFIG_BYTES = buffer.readByteArray()
            buffer.close()
            configName = String(NAME_BYTES)
            // The name becomes part of a file path, so separators, dot entries and NUL are
            // rejected.
            if (!isPlainFileName(configName)) {
                return null
            }
            if (dirConfig.shouldSkip(configName, VERSION)) {
                return null
            }

            val localVersion = dirConfig.configVersion(configName)

            val path = dirConfig.buildPath(configName, localVersion, HEAD_MASK.toInt())
            // the local copy is already current: its trace is given, nothing is loaded
            if (localVersion >= VERSION && File(path).exists()) {
                val configBean = newTrace(configName)
                configBean.setConfigType(HEAD_MASK.toInt())
                configBean.setVersion(localVersion)
                configBean.setConfigPath(path)
                return configBean
            }

            // Config bytes are written to disk only when the ECDSA signature verifies against the
            // given public key.
            return if (SecurityUtils.ECDSA.verify(CONFIG_BYTES, SIGNATURE, publicKey)) {

                // Verified content goes to a temp subdirectory under the incoming version, not the
                // local one.
                val tempPath = dirConfig.buildPath(configName,
                        VERSION, subDir = "temp_config")

                val sink = StreamUtils.bufferSink(StreamUtils.fileSink(File(tempPath)))
                sink.use {
                    sink.write(CONFIG_BYTES)
                    sink.flush()
                }

                // 封装bean
                val configBean = newTrace(configName)
                configBean.setConfigType(HEAD_MASK.toInt())
                configBean.setVersion(VERSION)
                configBean.setConfigPath(tempPath)
                configBean.stateListener().onConfigLoaded(configBean.configId(), VERSION)
                configBean
            } else {
                null
            }

        } catch (e: Exception) {
            // Any read or parse error, including a truncated header, yields no bean; the stream is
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

    private val proxyLazy = lazy {
        object : ProcessProxy<InputStream, DownloadResult>(this) {}
    }

    private val proxy by proxyLazy

    fun getData() = proxy.getResult()

    override fun process(): DownloadResult {
        // A null bean, whether skipped, unsigned or unreadable, maps to an unsuccessful result
        // with an empty path.
        val configBean = buildConfigBean(inputStream) ?: return DownloadResult(false, "", null)
        return DownloadResult(true, configBean.configPath(),
                ConfigUpdate(configBean.configId(), configBean.configType(), configBean.version()))
    }

}
