package com.heytap.nearx.cloudconfig.update

import android.content.Context
import com.heytap.log.Logger
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.cloudconfig.api.AreaHost
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigRequestItem
import com.heytap.nearx.cloudconfig.bean.UpdateResponse
import com.heytap.nearx.cloudconfig.device.NetworkHelper
import com.heytap.nearx.cloudconfig.retry.RetryPolicy
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.resource.ConfigFileLoader
import com.heytap.nearx.cloudconfig.resource.ConfigInstallTask
import com.heytap.nearx.cloudconfig.resource.DownloadRequest
import com.heytap.nearx.cloudconfig.resource.PluginConfigLoader
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
@Description  加载update响应的config资源 , 并校验其文件有效性
 *
 *
 */
class ConfigUpdater(
    private val dirConfig: ConfigDirectory, private val logger: Logger,
    private val stateListener: ConfigStateListener, private val httpClient: HttpClient,
    private val areaHost: AreaHost, private val retryPolicy: RetryPolicy,
    private val checkUpdateRequest: CheckUpdateRequest, private val signatureKey: String,
    private val updateLogic: UpdateLogic
) {

    private val downloadingCodes: CopyOnWriteArrayList<String?> =
        CopyOnWriteArrayList<String?>()

    /**
     * 下载中配置项列表的锁
     */
    private val lock = ByteArray(0)

    private val requestingCodes: CopyOnWriteArraySet<String?> =
        CopyOnWriteArraySet<String?>()

    /**
     * 网络标记
     *   1 wifi 非强制下载
     *   0  未知网络
     */
    private val networkFlags: CopyOnWriteArrayList<Int> = CopyOnWriteArrayList<Int>()

    private fun getLocalVersion(configCode: String): Int {
        return dirConfig.localVersion(configCode)
    }

    private fun reportConfigExists(configItem: ConfigItem) {
        val msg = "配置项已存在。"
        stateListener.onConfigError(
            configItem.type()!!,
            configItem.configCode()!!,
            -5,
            IllegalArgumentException(msg)
        )
    }

    private fun reportConfigDisabled(configItem: ConfigItem, version: Int) {
        var msg = "后台已删除停用配置，"
        msg += "配置项code [" + configItem.configCode()!! + version + "]，"
        msg += "请检查对应配置项是否正确！！"
        stateListener.onConfigError(
            configItem.type()!!,
            configItem.configCode()!!,
            -8,
            IllegalArgumentException(msg)
        )
    }

    private fun logMessage(message: Any?, tag: String) {
        logger.debug(tag, message.toString())
    }

    private fun reportDataSourceError(configCode: String?, configType: Int?) {
        val msg = configCode + "]，请检查配置后台对应配置项是否正确！！"

        logger.warn("DataSource", msg)
        stateListener.onConfigError(
            configType ?: 0,
            configCode!!,
            -2,
            IllegalArgumentException(msg)
        )
    }

    private fun reportRequestError(requestItems: List<ConfigRequestItem>) {
        retryPolicy.recordFailure(System.currentTimeMillis().toString())
        for (item in requestItems) {
            stateListener.onConfigError(
                0, item.configCode()!!, -101,
                IllegalStateException(item.configCode().toString() + " 请求检查更新出错.....")
            )
        }
    }


    private fun downloadConfig(context: Context, configItem: ConfigItem): Boolean {
        var result = true
        var networkType: String? = NetworkHelper.networkType(context)
        var downloadStatus = updateLogic.newDownloadStatus(configItem)!!
        val tag = configItem.configCode() + "]"
        logMessage(
            "检查网络状态: 当前为「" + (if (configItem.netType() == 1) "" else "有网络均可下载") + '」',
            tag
        )
        when (configItem.netType()) {
            1 -> if (configItem.netType() == 1 &&
                networkType == "WIFI"
            ) {
                // 网络类型匹配, 继续下载
            } else {
                networkFlags.add(1)
                downloadStatus.setErrorCode(-12)
                stateListener.onConfigError(
                    configItem.type()!!,
                    configItem.configCode()!!,
                    downloadStatus.errorCode(),
                    IllegalStateException(
                        "当前设备网络类型 [" + networkType + "] " +
                                "与下载配置项：" + configItem.configCode() + " 设置网络类型 [WIFI] " +
                                "不匹配 ,请检查当前设置网络..."
                    )
                )
                return false
            }
        }

        try {


            val downloadResult = DownloadRequest(
                dirConfig, httpClient,
                downloadStatus, configItem,
                signatureKey, retryPolicy.retryTime().toInt()
            )
                .execute()
            if (downloadResult.isSuccess()) {
                logMessage(
                    downloadResult.configInfo()?.configCode() +
                            "]下载校验成功，文件目录为: " + downloadResult.filePath(),
                    tag
                )
                when (configItem.type()) {
                    2 -> {
                        logMessage(
                            downloadResult.configInfo()?.configCode() +
                                    "] 并存放至文件目录",
                            tag
                        )
                        ConfigFileLoader(
                            dirConfig, downloadResult,
                            downloadStatus
                        ).process()
                    }
                    1 -> {
                        logMessage(
                            downloadResult.configInfo()?.configCode(),
                            tag
                        )
                        ConfigInstallTask(
                            dirConfig, downloadResult,
                            downloadStatus
                        )
                            .process()
                    }
                    3 -> {
                        logMessage(
                            downloadResult.configInfo()?.configCode(),
                            tag
                        )
                        PluginConfigLoader(
                            dirConfig, downloadResult,
                            downloadStatus
                        )
                            .process()
                    }
                    else -> logMessage("未知的配置项" + downloadResult.configInfo()?.configCode(), tag)
                }
            } else {
                logMessage(downloadResult.configInfo()?.configCode(), tag)
            }
        } catch (throwable: Throwable) {
            downloadStatus.onError(throwable)
            result = false
        } finally {
            if (!downloadStatus.isSuccess()) {
                stateListener.onConfigError(
                    configItem.type()!!,
                    configItem.configCode()!!,
                    downloadStatus.errorCode(),
                    IllegalStateException(configItem.configCode().toString() + downloadStatus.errorMessage())
                )
                networkType =
                    NetworkHelper.networkType(context)

                logMessage("cloudConfig:[" + configItem.configCode()!! + "].... 下载失败了,"
                        + "当前网络状态：" + networkType, tag)

                if (networkType == "UNKNOWN") {
                    networkFlags.add(0)
                }


                if (networkType == "WIFI") {
                    if (configItem.netType() == 1) {
                        networkFlags.add(1)
                    }
                }


                result = false
            }
            val statMap = downloadStatus.statMap(context)
            if (statMap != null) {
                updateLogic.recordStat(
                    context,
                    "10010",
                    "10011",
                    statMap
                )
            }
        }
        return result
    }


    private fun validateResponse(
        requestItems: List<ConfigRequestItem>,
        response: UpdateResponse
    ): Boolean {
        val responseCodes: CopyOnWriteArrayList<String?> =
            CopyOnWriteArrayList<String?>()
        if (!response.items().isNullOrEmpty()) {
            response.items()!!.forEach {
                responseCodes.add(it.configCode()!!)
            }
            for (item in requestItems) {
                if (!responseCodes.contains(item.configCode())) { // 请求返回的configCode 与请求configCode不一致, 则校验错误
                    stateListener.onConfigError(
                        0, item.configCode()!!, -11,
                        IllegalStateException(
                            "response config_code:"
                                    + responseCodes + " no match request config_code:"
                                    + item.configCode() + ", response data:" + response.items()
                        )
                    )
                    return false
                }
            }
        }
        return true
    }

    private fun processConfigItems(context: Context, items: List<ConfigItem>): Boolean {
        var result = true
        for (item in items) {
            val remoteVersion: Int = item.version() ?: 0

            val localVersion: Int = getLocalVersion(item.configCode()!!)
            // version == -1 时, 意味着后台删除了这个配置，需删除本地配置文件
            when {
                remoteVersion > 0 -> when {
                    localVersion == remoteVersion -> {
                        reportConfigExists(item)
                        // localVersion > remoteVersion 本地版本高于远端， process部分异常情况
                    }
                    localVersion > remoteVersion -> when {
                        item.type() != 3 -> {
                            reportConfigExists(item)
                        }
                        else -> {
                            reportConfigDisabled(item, localVersion)
                        }// item.type() == 3
                    }
                    else -> {
                        // remoteVersion > localVersion
                        logMessage("start download ConfigItem: $item", "Down[${item.configCode()}]")
                        stateListener.onConfigDownloadStart(
                            item.type()!!,
                            item.configCode()!!,
                            remoteVersion
                        )
                        synchronized(lock) {
                            downloadingCodes.add(item.configCode()!!)
                        }
                        result = downloadConfig(context, item) && result
                    }
                }
                remoteVersion == -1 -> when {
                    item.type() != 3 -> {
                        val configCode = item.configCode()
                        val file =
                            File(
                                dirConfig.configPath(
                                    configCode!!,
                                    getLocalVersion(configCode), item.type()!!
                                )
                            )
                        if (file.exists()) {
                            dirConfig.deleteConfigFile(configCode, item.type()!!, file)
                            logMessage(
                                "start delete local ConfigItem: $file",
                                "Clean"
                            )
                            stateListener.onConfigDeleted(
                                item.type()!!,
                                item.configCode()!!,
                                remoteVersion,
                                file.path
                            )
                        } else {
                            logMessage("unavailable module was found $configCode", "Clean")
                            reportConfigDisabled(item, remoteVersion)
                        }
                    }
                    else -> {
                        reportConfigDisabled(item, localVersion)
                    }
                }

                remoteVersion == -2 -> {
                    reportDataSourceError(item.configCode()!!, item.type())
                }
                remoteVersion == 0 -> {
                    var msg = "后台已停用配置，"
                    msg += "配置项code [" + item.configCode()!! + "]，"
                    msg += "请检查对应配置项是否正确！！"
                    logger.warn("DataSource", msg)
                    stateListener.onConfigError(
                        item.type() ?: 0,
                        item.configCode()!!,
                        -3,
                        IllegalArgumentException(msg)
                    )
                }
            }
        }
        return result
    }

    private fun requestUpdate(context: Context, requestItems: List<ConfigRequestItem>) {
        try {
            val availableItems: List<ConfigRequestItem>
            synchronized(requestingCodes) {
                availableItems = requestItems.filterNot {
                    requestingCodes.contains(it.configCode())
                }
                if (availableItems.isEmpty()) return
                val newCodes = availableItems.map { it.configCode() }
                newCodes.forEach {
                    stateListener.onConfigChecking(it.toString())
                }
                requestingCodes.addAll(newCodes)
            }
            logMessage("will checking $availableItems", "Request")
            // The codes are released even when the request throws, so a later check can ask again.
            val updateResponse = try {
                checkUpdateRequest.request(
                    areaHost.host(), availableItems,
                    dirConfig.checkUpdateParams()
                )
            } finally {
                synchronized(requestingCodes) {
                    requestingCodes.removeAll(availableItems.map { it.configCode() })
                }
            }

            if (validateResponse(availableItems, updateResponse)) {
                when (updateResponse.code()) {
                    200 -> {
                        val responseItems: List<ConfigItem>? =
                            updateResponse.items()
                        if (!responseItems.isNullOrEmpty()) {
                            val maxVersion = updateResponse.maxVersion()
                            if (maxVersion != null && maxVersion > 0
                            ) {
                                // Only this round's downloads decide whether the retry waits for Wi-Fi.
                                networkFlags.clear()
                                if (processConfigItems(context, responseItems)) {
                                    dirConfig.updateMaxVersion(updateResponse.maxVersion()!!)
                                    dirConfig.setRetryState(-1)
                                    retryPolicy.reset()
                                } else {
                                    if (networkFlags.contains(1)) {
                                        dirConfig.setRetryState(1)
                                    } else {
                                        dirConfig.setRetryState(0)
                                    }
                                    if (dirConfig.retryState() != 1 ||
                                        !dirConfig.isRetryLimitReached()
                                    ) {
                                        retryPolicy.recordFailure(System.currentTimeMillis().toString())
                                    }
                                }
                                dirConfig.saveRetryState()
                            } else {
                                logMessage(
                                    "unavailable checkUpdate Request, maxVersion is 0",
                                    "Request"
                                )
                                responseItems.filter {
                                    it.version()!! <= 0
                                }
                                    .forEach {
                                        reportDataSourceError(
                                            it.configCode()!!, it.type()
                                        )
                                    }
                            }
                        } else {
                            logMessage("config update list is empty, need not to pull new configs", "Request")
                            reportRequestError(availableItems)
                            val newMaxVersion = updateResponse.maxVersion()
                            if (newMaxVersion != null && newMaxVersion > 0) {
                                dirConfig.updateMaxVersion(newMaxVersion)
                            }
                        }
                    }
                    else -> {
                        logMessage(
                            "request failed, errorCode is "
                                    + updateResponse.code()
                                    + ". please check network , request params or server response",
                            "Request"
                        )
                        reportRequestError(availableItems)
                    }
                }
            }
        } catch (e: Exception) {
            logMessage("checkUpdateRequest failed, reason is $e", "Request")
            updateLogic.onUpdateError(e.message ?: "", e)
        }

    }

    /**
     * 下载完成后将配置项移出下载中列表
     */
    fun onDownloadFinished(configId: String, configType: Int, configVersion: Int) {
        synchronized(lock) {
            if (downloadingCodes.contains(configId)) {
                downloadingCodes.remove(configId)
            }
        }
    }

    fun checkUpdate(context: Context, keyList: List<String>): Boolean {

        Scheduler.execute{
            val requestItems = keyList
                .filter { key -> !key.isNullOrEmpty() }
                .map { key ->
                    val localVersion = getLocalVersion(key)
                    ConfigRequestItem(key, localVersion)
                }
            if (areaHost.host().isNullOrEmpty()) {
                stateListener.onHostUnavailable(NetworkHelper.networkType(context))
                reportRequestError(requestItems)
            } else requestUpdate(context, requestItems)
        }
        return true
    }

}
