/*
 * Checks and installs one hard-coded config held in memory. StreamConfigLoader reads the bytes
 * against the client's directory and public key and yields a result. Database configs are then
 * installed as rows. After that, the version is recorded and the state dispatcher is told the
 * config was loaded.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate
import com.heytap.nearx.cloudconfig.resource.ConfigInstallTask
import com.heytap.nearx.cloudconfig.resource.StreamConfigLoader
import com.heytap.nearx.cloudconfig.stat.DownloadStatus
import java.io.ByteArrayInputStream

/**
 * A hard-coded config shipped with the app (the config servers of DynamicAreaHost): its signed
 * package is checked and installed when the client loads its hard-coded configs.
 */
class HostConfigTask(
    private val bytes: ByteArray,
    private val host: DynamicAreaHost,
    private val cloudConfig: CloudConfig,
    private val logger: Logger
) : Runnable {
    override fun run() {
        // Each trace the loader produces goes to cloudConfig.trace while the bytes are processed.
        val result = StreamConfigLoader(cloudConfig.directory(), ByteArrayInputStream(bytes), cloudConfig.publicKey()) {
            cloudConfig.trace(it)
        }.process()
        val update = result.configUpdate()
        // On a refused package nothing is stored and no listener is told.
        if (!result.isSuccess() || update == null) {
            logger.w("HostConfigTask", "hard-coded config refused")
            return
        }
        // Only type 1 (database) configs are installed as rows here. Other types just get their
        // version recorded below.
        if (update.configType() == 1) {
            ConfigInstallTask(cloudConfig.directory(), result,
                DownloadStatus(1, update.configId(), update.version(), null)).process()
        }
        cloudConfig.directory().updateConfigVersion(update.configId(), update.version())
        // The list holds exactly one update, the config just loaded.
        cloudConfig.stateDispatcher().onHardCodeLoaded(listOf(ConfigUpdate(update.configId(), update.configType(), update.version())))
    }
}
