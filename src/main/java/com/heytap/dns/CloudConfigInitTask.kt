/*
 * Builds the cloud config client through SdkInitializer.setupCloudConfig, registers it on the
 * HeyCenter under CloudConfig, then asks it to check for updates.
 */
package com.heytap.dns

import com.heytap.common.Logger
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter

/** Sets up the cloud config client off the caller's thread, and checks it for updates. */
internal class CloudConfigInitTask(
    private val config: HeyConfig,
    private val center: HeyCenter,
    private val ipSwitcher: IpSwitcher,
    private val logger: Logger
) : Runnable {
    override fun run() {
        try {
            // A null client ends the run with nothing registered.
            val cloudConfig = SdkInitializer.setupCloudConfig(center, config) ?: return
            center.regComponent(CloudConfig::class.java, cloudConfig)
            cloudConfig.checkUpdate()
        } catch (e: Exception) {
            // An Exception from setup, registration or the check is logged, not thrown.
            logger.e("HeyTap init", "cloud config setup failed", e)
        }
    }
}
