package com.heytap.nearx.cloudconfig.update

import android.content.Context
import com.heytap.log.Logger
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.cloudconfig.api.AreaHost
import com.heytap.nearx.cloudconfig.api.ConfigDigest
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
    private val areaHost: AreaHost, private val iRetryPolicy: RetryPolicy,
    private val checkUpdateRequest: CheckUpdateRequest, private val signatureKey: String,
    private val iLogic: UpdateLogic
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

    private fun getLocalVersion(module: String): Int {
        return dirConfig.localVersion(module)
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

    private fun reportConfigDisabled(configItem: ConfigItem, remoteLocalVersion: Int) {
        var msg = "后台已删除停用配置，"
        msg += "配置项code [" + configItem.configCode()!! + "" + remoteLocalVersion + "]，"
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

    private fun reportDataSourceError(module: String?, configType: Int?) {
        var msg = ""
        msg += module + "]，请检查配置后台对应配置项是否正确！！"

        logger.warn("DataSource", msg)
        stateListener.onConfigError(
            configType ?: 0,
            module!!,
            -2,
            IllegalArgumentException(msg)
        )
    }

    private fun reportRequestError(requestItems: List<ConfigRequestItem>) {
        iRetryPolicy.recordFailure(System.currentTimeMillis().toString())
        for (ite in requestItems) {
            stateListener.onConfigError(
                0, ite.configCode()!!, -101,
                IllegalStateException(ite.configCode().toString() + " 请求检查更新出错.....")
            )
        }
    }


    private fun downloadConfig(context: Context, configItem: ConfigItem): Boolean {
        var result = true
        var currentNetWorkStatus: String? = NetworkHelper.networkType(context)
        var downloadStatus = iLogic!!.newDownloadStatus(configItem)!!
        val tag = "" + configItem.configCode() + "]"
        logMessage(
            "检查网络状态: 当前为「" + (if (configItem.netType() == 1) "" else "有网络均可下载") + '」',
            tag
        )
        when (configItem.netType()) {
            1 -> if (configItem.netType() == 1 &&
                currentNetWorkStatus == "WIFI"
            ) {
                // 网络类型匹配, 继续下载
            } else {
                networkFlags!!.add(1)
                downloadStatus!!.setErrorCode(-12)
                stateListener.onConfigError(
                    configItem.type()!!,
                    configItem.configCode()!!,
                    downloadStatus!!.errorCode(),
                    IllegalStateException(
                        "当前设备网络类型 [" + currentNetWorkStatus + "] " +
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
                signatureKey, iRetryPolicy!!.retryTime().toInt()
            )
                .execute()
            if (downloadResult.isSuccess()) {
                logMessage(
                    "" + downloadResult.configInfo()?.configCode() +
                            "]下载校验成功，文件目录为: " + downloadResult.filePath(),
                    tag
                )
                when (configItem.type()) {
                    2 -> {
                        logMessage(
                            "" + downloadResult.configInfo()?.configCode() +
                                    "] 并存放至文件目录",
                            tag
                        )
                        ConfigFileLoader(
                            dirConfig, downloadResult,
                            downloadStatus!!
                        ).process()
                    }
                    1 -> {
                        logMessage(
                            "" + downloadResult.configInfo()?.configCode() +
                                    "",
                            tag
                        )
                        ConfigInstallTask(
                            dirConfig, downloadResult,
                            downloadStatus!!
                        )
                            .process()
                    }
                    3 -> {
                        logMessage(
                            "" + downloadResult.configInfo()?.configCode() +
                                    "",
                            tag
                        )
                        PluginConfigLoader(
                            dirConfig as ConfigDigest, downloadResult,
                            downloadStatus!!
                        )
                            .process()
                    }
                    else -> logMessage("未知的配置项" + downloadResult.configInfo()?.configCode() + "", tag)
                }
            } else {
                logMessage("" + downloadResult.configInfo()?.configCode() + "", tag)
            }
        } catch (throwable: Throwable) {
            downloadStatus.setError(throwable)
            result = false
        } finally {
            if (!downloadStatus.isSuccess()) {
                stateListener.onConfigError(
                    configItem.type()!!,
                    configItem.configCode()!!,
                    downloadStatus.errorCode(),
                    IllegalStateException(configItem.configCode().toString() + downloadStatus.errorMessage())
                )
                currentNetWorkStatus =
                    NetworkHelper.networkType(context)

                logMessage("cloudConfig:[" + configItem.configCode()!! + "].... 下载失败了,"
                        + "当前网络状态：" + currentNetWorkStatus + "", tag)

                if (currentNetWorkStatus == "UNKNOWN") {
                    networkFlags!!.add(0)
                }


                if (currentNetWorkStatus == "WIFI") {
                    if (configItem.netType() == 1) {
                        networkFlags!!.add(1)
                    }
                }


                result = false
            }
            val pair = downloadStatus!!.statMap(context)
            if (pair != null) {
                iLogic.recordStat(
                    context,
                    "10010",
                    "10011",
                    pair
                )
            }
        }
        return result
    }


    private fun validateResponse(
        requestItems: List<ConfigRequestItem>,
        response: UpdateResponse
    ): Boolean {
        val responseList: CopyOnWriteArrayList<String?> =
            CopyOnWriteArrayList<String?>()
        if (!response.items().isNullOrEmpty()) {
            response.items()!!.forEach {
                responseList.add(it.configCode()!!)
            }
            for (ite in requestItems) {
                if (!responseList.contains(ite.configCode())) { // 请求返回的configCode 与请求configCode不一致, 则校验错误
                    stateListener.onConfigError(
                        0, ite.configCode()!!, -11,
                        IllegalStateException(
                            "response config_code:"
                                    + responseList + " no match request config_code:"
                                    + ite.configCode() + ", response data:" + response.items()
                        )
                    )
                    return false
                }
            }
        }
        return true
    }

    private fun processConfigItems(context: Context, codes: List<ConfigItem>): Boolean {
        var result = true
        for (it in codes) {
            val remoteVersion: Int = it.version() ?: 0

            val localVersion: Int = getLocalVersion(it.configCode()!!)
            // version == -1 时, 意味着后台删除了这个配置，需删除本地配置文件
            when {
                remoteVersion > 0 -> when {
                    localVersion == remoteVersion -> {
                        reportConfigExists(it)
                        // localVersion > versionId 本地版本高于远端， process部分异常情况
                    }
                    localVersion > remoteVersion -> when {
                        it.type() != 3 -> {
                            reportConfigExists(it)
                        }
                        else -> {
                            reportConfigDisabled(it, localVersion)
                        }// it.type() == 3
                    }
                    else -> {
                        // versionId > localVersion
                        logMessage("start download ConfigItem: $it", "Down[${it.configCode()}]")
                        stateListener.onConfigDownloadStart(
                            it.type()!!,
                            it.configCode()!!,
                            remoteVersion
                        )
                        synchronized(lock) {
                            downloadingCodes.add(it.configCode()!!)
                        }
                        result = downloadConfig(context, it) && result
                    }
                }
                remoteVersion == -1 -> when {
                    it.type() != 3 -> {
                        val module = it.configCode()
                        val file =
                            File(
                                dirConfig.configFilePath(
                                    module!!,
                                    getLocalVersion(module), it.type()!!
                                )
                            )
                        if (file.exists()) {
                            dirConfig!!.deleteConfigFile(module!!, it.type()!!, file)
                            logMessage(
                                "start delete local ConfigItem: $file",
                                "Clean"
                            )
                            stateListener.onConfigDeleted(
                                it.type()!!,
                                it.configCode()!!,
                                remoteVersion,
                                file.path
                            )
                        } else {
                            logMessage("unavailable module was found $module", "Clean")
                            reportConfigDisabled(it, remoteVersion)
                        }
                    }
                    else -> {
                        reportConfigDisabled(it, localVersion)
                    }
                }

                remoteVersion == -2 -> {
                    reportDataSourceError(it.configCode()!!, it.type())
                }
                remoteVersion == 0 -> {
                    var msg = "后台已停用配置，"
                    msg += "配置项code [" + it.configCode()!! + "]，"
                    msg += "请检查对应配置项是否正确！！"
                    logger.warn("DataSource", msg)
                    stateListener.onConfigError(
                        it.type() ?: 0,
                        it.configCode()!!,
                        -3,
                        IllegalArgumentException(msg)
                    )
                }
            }
        }
        return result
    }

    private fun requestUpdate(context: Context, configCode: List<ConfigRequestItem>) {
        try {
            val availableCodes: List<ConfigRequestItem>
            synchronized(requestingCodes) {
                availableCodes = configCode.filterNot {
                    requestingCodes.contains(it.configCode())
                }
                if (availableCodes.isEmpty()) return
                val newCodes = availableCodes.map { it.configCode() }
                newCodes.forEach {
                    stateListener.onConfigChecking(it.toString())
                }
                requestingCodes.addAll(newCodes)
            }
            logMessage("will checking $availableCodes", "Request")
            // The codes are released even when the request throws, so a later check can ask again.
            val updateResponse = try {
                checkUpdateRequest.request(
                    areaHost.host(), availableCodes,
                    dirConfig.checkUpdateParams()
                )
            } finally {
                synchronized(requestingCodes) {
                    requestingCodes.removeAll(availableCodes.map { it.configCode() })
                }
            }

            if (validateResponse(availableCodes, updateResponse)) {
                when (updateResponse.code()) {
                    200 -> {
                        val responseCodes: List<ConfigItem>? =
                            updateResponse.items()
                        if (!responseCodes.isNullOrEmpty()) {
                            val maxVersion = updateResponse.maxVersion()
                            if (maxVersion != null && maxVersion > 0
                            ) {
                                // Only this round's downloads decide whether the retry waits for Wi-Fi.
                                networkFlags.clear()
                                if (processConfigItems(context, responseCodes)) {
                                    dirConfig!!.updateMaxVersion(updateResponse.maxVersion()!!)
                                    dirConfig.setRetryState(-1)
                                    iRetryPolicy!!.reset()
                                } else {
                                    if (networkFlags!!.contains(1)) {
                                        dirConfig.setRetryState(1)
                                    } else {
                                        dirConfig.setRetryState(0)
                                    }
                                    if (dirConfig.retryState() != 1 ||
                                        !dirConfig.isRetryLimitReached()
                                    ) {
                                        iRetryPolicy.recordFailure(System.currentTimeMillis().toString())
                                    }
                                }
                                dirConfig.saveRetryState()
                            } else {
                                logMessage(
                                    "unavailable checkUpdate Request, maxVersion is 0",
                                    "Request"
                                )
                                responseCodes.filter {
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
                            reportRequestError(availableCodes)
                            val newMaxVersion = updateResponse.maxVersion()
                            if (newMaxVersion != null && newMaxVersion > 0) {
                                dirConfig!!.updateMaxVersion(newMaxVersion)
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
                        reportRequestError(availableCodes)
                    }
                }
            }
        } catch (e: Exception) {
            logMessage("checkUpdateRequest failed, reason is $e", "Request")
            iLogic.onUpdateError(e.message ?: "", e)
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
