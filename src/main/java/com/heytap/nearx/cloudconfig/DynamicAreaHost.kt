/*
 * Resolves the base URL a cloud config client should contact by picking a host from the country
 * code, and falls back to fixed CN or SEA hosts when a DNS lookup fails. init stores the
 * CloudConfig, adds a hardcoded host config source when one exists, and subscribes to update
 * events that recompute updateHost from the host config entry. getHost reuses the cached cdnHost
 * until the country changes, the cache fails the host pattern, or the last check fell back. The
 * volatile fields cdnHost, lastCountry and fallbackActive are shared between getHost and
 * resolveDomain.
 */
package com.heytap.nearx.cloudconfig

import android.net.Uri
import android.os.Looper
import com.heytap.common.Logger
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.cloudconfig.api.AreaHost
import com.heytap.nearx.cloudconfig.api.NetworkType
import com.heytap.nearx.cloudconfig.adapter.ConfigUpdateCallback
import com.heytap.nearx.cloudconfig.adapter.CountryCodeHandler
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate
import com.heytap.nearx.cloudconfig.network.NetworkHelper
import com.heytap.nearx.cloudconfig.area.AreaEnv
import com.heytap.nearx.cloudconfig.feature.AreaFeatureTag
import com.heytap.nearx.cloudconfig.util.LogUtil
import com.heytap.nearx.cloudconfig.util.TypeUtils
import com.heytap.nearx.cloudconfig.observable.Scheduler
import java.io.InputStream
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean

/**
 *  Dynamic AreaHost implement
 */
class DynamicAreaHost(private val onErrorAction: (() -> Unit)? = null) :
    AreaHost {


    companion object {
        private const val HOST_CONFIG_TYPE = 1
        private val cnEntity = AreaEntity("CN", AreaCode.CN.host())
        private val seaEntity = AreaEntity("SEA", AreaCode.SEA.host())
        /**
         * Holds only the host part of the config URL, or an empty string when Uri finds no host,
         * which makes resolveDomain return "" for non-CN countries.
         */
        private val configUrlHost = Uri.parse(AreaEnv.configUrl("")).host ?: ""
        private val cnUrlHost = Uri.parse(AreaEnv.cnUrl()).host ?: ""


    }

    /**
     * Holds the last result of resolveDomain. It is empty until getHost first resolves with
     * networking enabled and a network present, and it is returned unchanged otherwise.
     */
    @Volatile
    private var cdnHost = ""
    @Volatile
    private var lastCountry = ""
    /**
     * Set when the last DNS check of the country-specific host failed, so the next getHost call
     * resolves again instead of keeping a fallback host.
     */
    @Volatile
    private var fallbackActive = false
    /**
     * Serves both as the id of the host config and as the suffix of the hardcode resource name.
     */
    private val defaultHost = configUrlHost
    private var cloudConfig: CloudConfig? = null
    /**
     * Set when no host config entry was found; the first later event with a network clears it and
     * retries once.
     */
    private val retryPending = AtomicBoolean(false)
    /**
     * Holds the update URL chosen by applyUpdateDomain, either the entry host with a scheme or a
     * regional default.
     */
    private var updateHost = ""

    /**
     * When debuggable, reads through TestEnv and any exception yields null. Otherwise it reads the
     * classpath resource "hardcode_" + default host, which is null if absent.
     */
    private fun openHardcodeStream(debuggable: Boolean, logger: Logger): InputStream? =
        "hardcode_$defaultHost".let { filename ->

            if (debuggable) {
                try {

                    return@let TestEnv.cloudConfigResource(filename)
                } catch (e: Exception) {
                    logger.v(
                        tagName = "DynamicAreaHost",
                        msg = "无可用hardcode 配置:$filename, $e")
                    return@let null
                }
            }

            return@let RegionUpdateChecker::class.java.classLoader?.getResourceAsStream(filename)
        }

    private fun String.withScheme() = if (startsWith("http")) this else "https://$this"

    /**
     * The receiver is a country code. CN, or OC in any case, starts from cnUrlHost and every other
     * code from defaultHost, and an empty code or base host gives "".
     */
    private fun String.resolveDomain(config: CloudConfig): String {
        var host = when {
            this == cnEntity.name -> cnUrlHost
            this.toUpperCase() == "OC" -> cnUrlHost
            else -> defaultHost
        }
        if (host.isEmpty() || this.isEmpty()) {
            return ""
        }

        var checkedHost = ""
        host = try {

            // For example, base host "abc.x.y" with country "id" becomes "abc-id.x.y";
            // replaceFirst hits the prefix at index 0, and a prefix that contains "cn" is left as
            // it is.
            val domainPrefix = host.split('.')[0]
            host = if (config.isDebuggable) {
                TestEnv.cloudConfigUrl()
            } else {
                if (!domainPrefix.contains("cn"))
                // 将国家码拼接在域名上

                    host.replaceFirst(domainPrefix, domainPrefix + "-" + this.toLowerCase())
                else
                    host
            }
            // Records the unschemed candidate so the catch branch can return it when a later step
            // throws; it stays empty if TestEnv or split throws first.
            checkedHost = host

            config.logger.i(
                "DynamicAreaHost", "根据国家，当前使用的域名是  $host   ")
            // 判断域名联通性之后再去使用
            fallbackActive = !isHostReachable(host)

            // On a DNS failure, CN and OC fall back to the CN host, or the test URL when
            // debuggable, and all other codes fall back to the SEA host. A host that resolves gets
            // an https scheme.
            if (fallbackActive) {

                if (this == cnEntity.name || this.toUpperCase() == "OC") {
                    if (config.isDebuggable) {
                        TestEnv.cloudConfigUrl()
                    } else {
                        cnEntity.host
                    }
                } else {
                    seaEntity.host
                }
            } else {
                host.withScheme()

            }


        } catch (e: Exception) {

            config.logger.i(
                "DynamicAreaHost", "获取CDN域名出现错误  ${e.message}"
            )
            checkedHost
        }

        config.logger.i(
            "DynamicAreaHost", "域名连通性判断完成，最终使用域名为  $host"
        )
        return host
    }


    /**
     * Looks up the host config entry for the country and stores in updateHost the entry host, or a
     * regional default when the host is missing or empty.
     */
    private fun applyUpdateDomain(config: CloudConfig, country: String, logger: Logger) {

        val entity =
            config.create(HostConfigKey::class.java, defaultHost, HOST_CONFIG_TYPE)
                .queryArea(country)
        // With an error action, a missing entity host stops here and invokes the action, so
        // retryPending is not set and nothing retries.
        if (this.onErrorAction != null) {
            if (entity?.host.isNullOrEmpty()) {
                logger.e(
                    "DynamicAreaHost", "③>> 无默认域名，域名降级失败....")
                this.onErrorAction.invoke()
                return
            }

        }

        // An empty country is replaced by the code from CountryCodeHandler, and only this derived
        // value picks the regional default.
        val validCountry = country.takeIf {
            it.isNotEmpty()
        } ?: CountryCodeHandler.getCountryCode(config.context, logger)

        // A missing entry marks a retry. With no network the method returns and keeps the old
        // updateHost; with a network it still falls through to the defaults.
        if (entity == null) {
            retryPending.compareAndSet(false, true)
            if (NetworkHelper.getNetworkType(config.context) == NetworkType.noNetwork()) {
                logger.i(
                    "DynamicAreaHost", "③>> 无网络连接，没有可用的云控更新URL"
                )
                return
            }
        }

        // An entry that exists but has an empty host also takes the default branch.
        updateHost = if (!entity?.host.isNullOrEmpty()) {
            entity!!.host.withScheme()
        } else {
            when {
                validCountry == cnEntity.name -> {
                    (if (config.isDebuggable) {
                        TestEnv.cloudConfigUrl()
                    } else {
                        cnEntity.host
                    })
                }
                validCountry.toUpperCase() == "OC" -> {
                    if (config.isDebuggable) {
                        TestEnv.cloudConfigUrl()
                    } else {
                        cnEntity.host
                    }
                }
                else -> {
                    seaEntity.host
                }
            }
        }

        logger.i(
            "DynamicAreaHost",
            "③>> 当前国家码是： $validCountry, 使用的配置更新域名为： $updateHost"
        )
    }

    /**
     * Checks only DNS resolution, with no connection attempt; any lookup exception counts as
     * unreachable.
     */
    @Suppress("BooleanMethodIsAlwaysInverted")
    private fun isHostReachable(host: String): Boolean {

        LogUtil.d("DynamicAreaHost", " 当前正在检查的host is  $host ")

        var addresses = try {

            InetAddress.getAllByName(host)
        } catch (e: Exception) {
            emptyArray<InetAddress>()
        }

        return addresses.isNotEmpty()
    }


    /**
     * Returns an empty string if init was never called, since cloudConfig is then null and cdnHost
     * keeps its initial value.
     */
    override fun getHost(): String {
        cloudConfig?.let { config ->
            var validCountry = config.country
            if (validCountry.isEmpty()) {
                validCountry = CountryCodeHandler.getCountryCode(config.context, config.logger)
            }
            val hasValidNetwork = TypeUtils.isNetworkAvailable(config.context)
            // For example, with an unchanged country, a cached host that matches the pattern and
            // no fallback, no DNS lookup happens and the cached host is returned.
            if (config.isNetworkEnabled && hasValidNetwork &&
                (validCountry != lastCountry || !AreaFeatureTag.hostRegex().matches(cdnHost) || fallbackActive)
            ) {
                lastCountry = validCountry
                cdnHost = lastCountry.resolveDomain(config)
            }

            config.logger?.let {
                it.i(
                    "DynamicAreaHost",
                    " 获取当前CDN域名为$cdnHost  当前国家为$validCountry   " +
                            " 联网开关为${config.isNetworkEnabled}  " +
                            "网络状况为 $hasValidNetwork"
                )
            }
        }

        return cdnHost
    }

    /**
     * Captures initialCountry once, so every later callback recomputes from this value even if
     * config.country changes afterwards.
     */
    override fun init(cloudConfig: CloudConfig) {

        val logger = cloudConfig.logger

        this.cloudConfig = cloudConfig

        val initialCountry = cloudConfig.country

        // Reads the whole hardcode resource into memory, hands the bytes to HostConfigTask, and
        // then closes the stream.
        openHardcodeStream(cloudConfig.isDebuggable, logger)?.let {
            val bytes = it.readBytes()
            cloudConfig.addHardcodeSource(HostConfigTask(bytes, this, cloudConfig, logger))
            it.close()
        }


        logger.d(
            "DynamicAreaHost",
            ">>>>> 初始化域名服务，默认国家码为： $initialCountry<"
        )

        cloudConfig.eventDispatcher().register(object : ConfigUpdateCallback {


            override fun onNetworkChanged(networkType: String) {

                if (networkType != NetworkType.noNetwork()) {
                    // compareAndSet lets only one network event consume a pending retry.
                    if (retryPending.compareAndSet(true, false)) {

                        // On the main thread the recompute and refresh run on Scheduler, and on
                        // any other thread they run inline; in both cases the domain is recomputed
                        // before refresh.
                        if (Looper.myLooper() == Looper.getMainLooper()) {

                            Scheduler.execute {
                                applyUpdateDomain(cloudConfig, initialCountry, logger)
                                cloudConfig.refresh()
                            }

                        } else {
                            applyUpdateDomain(cloudConfig, initialCountry, logger)
                            cloudConfig.refresh()
                        }
                    }
                }

            }


            override fun onConfigListChanged(configIdList: List<ConfigUpdate>) {

                applyUpdateDomain(cloudConfig, initialCountry, logger)

            }


            override fun onConfigChanged(configType: Int, configId: String, version: Int, path: String) {

                // Only a change to the host config itself, whose id equals defaultHost, triggers a
                // recompute.
                if (configId == defaultHost) {
                    applyUpdateDomain(cloudConfig, initialCountry, logger)
                }
            }

        })
    }
}
