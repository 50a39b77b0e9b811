/*
 * Downloads one config item's file over HTTP GET, checks it against the item's MD5 when one is
 * given, and writes it under the directory's "download" folder. execute() builds a ConfigUpdate
 * from the item, makes one to three attempts, and reports the outcome twice: as a DownloadResult
 * and through the DownloadStatus, which gets step -6 on a checksum mismatch and the last error on
 * failure.
 */
package com.heytap.nearx.cloudconfig.resource

import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate
import com.heytap.nearx.cloudconfig.stat.DownloadStatus
import com.heytap.nearx.cloudconfig.update.ConfigDirectory
import com.heytap.nearx.net.HttpClient
import java.io.File
import java.net.HttpURLConnection
import java.security.MessageDigest

/**
 * Fetches a config's file from its url into the download folder, up to retryTimes more times;
 * when the item gives an MD5 the file must match it (else step -6).
 */
class DownloadRequest(
    private val directory: ConfigDirectory,
    private val httpClient: HttpClient,
    private val status: DownloadStatus,
    private val item: ConfigItem,
    private val signatureKey: String,
    private val retryTimes: Int
) {
    /**
     * A missing config code becomes "" and a missing version or type becomes 0, so the
     * ConfigUpdate and the file name can still be built.
     */
    fun execute(): DownloadResult {
        val configId = item.configCode().orEmpty()
        val version = item.version() ?: 0
        val update = ConfigUpdate(configId, item.type() ?: 0, version)
        // With no url nothing is fetched: the error goes to the status and a failed result is
        // returned.
        val url = item.url() ?: return DownloadResult(false, null, update, item).also {
            status.onError(IllegalStateException("no url for $configId"))
        }
        var lastError: Exception? = null
        // Attempts are 1 + retryTimes clamped to 0..2, so retryTimes 5 gives 3 tries and -1 gives
        // 1.
        repeat(1 + maxOf(0, minOf(retryTimes, 2))) {
            try {
                val response = httpClient.execute("GET", url, emptyMap(), null)
                val bytes = response.body
                // A non-200 answer or a null body is kept as lastError and the loop tries again.
                if (response.code == HttpURLConnection.HTTP_OK && bytes != null) {
                    // Lower-case hex of the digest with two digits per byte, compared with
                    // item.md5() ignoring case.
                    val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
                    // A mismatch returns at once with no further tries, and the file is not
                    // written.
                    if (item.md5() != null && !item.md5().equals(md5, ignoreCase = true)) {
                        status.onStatus(-6)
                        status.onError(IllegalStateException("$configId MD5 $md5 is not ${item.md5()}"))
                        return DownloadResult(false, null, update, item)
                    }
                    // The path is <root>/download/<configId>_<version>, because buildPath uses a
                    // non-empty subDir in place of the type folder.
                    val file = File(directory.buildPath(configId, version, item.type() ?: 0, "download"))
                    file.writeBytes(bytes)
                    return DownloadResult(true, file.path, update, item)
                }
                lastError = IllegalStateException("$configId download answered ${response.code}")
            } catch (e: Exception) {
                // Exceptions from the client or the file write are caught so the next try can
                // still run.
                lastError = e
            }
        }
        // After every try fails, only the last try's error reaches the status.
        status.onError(lastError ?: IllegalStateException("$configId download failed"))
        return DownloadResult(false, null, update, item)
    }
}
