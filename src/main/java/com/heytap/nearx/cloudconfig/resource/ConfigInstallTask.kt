/*
 * Installs a downloaded database config as stored rows. It reads the result's file, unzipping it
 * if gzipped, and parses a JSON array. Each object becomes a CoreEntity with keys data1 to data19
 * copied by number. The rows replace the config's entities in the directory. Progress goes to the
 * reporter, and any exception ends in onError with an empty list.
 */
package com.heytap.nearx.cloudconfig.resource

import com.heytap.nearx.cloudconfig.api.DataSource
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.stat.DownloadStatus
import com.heytap.nearx.cloudconfig.update.ConfigDirectory
import org.json.JSONArray
import java.io.File
import java.util.zip.GZIPInputStream

/**
 * Installs a database config: its file (gzipped or plain) holds a JSON array of rows with the
 * keys "data1" to "data19", which replace the config's stored rows.
 */
class ConfigInstallTask(
    private val directory: ConfigDirectory,
    private val data: DownloadResult,
    private val reporter: DownloadStatus?
) : DataSource<List<CoreEntity>> {

    override fun process(): List<CoreEntity> {
        // Without an update or a file path, nothing is reported and the list is empty.
        val info = data.configUpdate() ?: return emptyList()
        val file = File(data.filePath() ?: return emptyList())
        return try {
            reporter?.onStatus(2)
            val bytes = file.readBytes()
            // The two bytes 0x1f 0x8b start every gzip stream. Anything else is read as plain
            // UTF-8.
            val text = if (bytes.size > 2 && bytes[0] == 0x1f.toByte() && bytes[1] == 0x8b.toByte()) {
                GZIPInputStream(bytes.inputStream()).readBytes().toString(Charsets.UTF_8)
            } else {
                bytes.toString(Charsets.UTF_8)
            }
            val array = JSONArray(text)
            val rows = (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                CoreEntity(info.configId()).apply {
                    for (n in 1..19) {
                        // Absent keys keep the default "", so sparse rows are allowed.
                        if (o.has("data$n")) set(n, o.getString("data$n"))
                    }
                }
            }
            directory.saveEntities(info.configId(), rows)
            // The file is deleted only after the rows are saved. A failure before this keeps it on
            // disk.
            file.delete()
            reporter?.onStatus(3)
            // The reported path is built with type 1, the database type.
            reporter?.onStatus(4, directory.buildPath(info.configId(), info.version(), 1))
            rows
        } catch (e: Exception) {
            reporter?.onError(e)
            emptyList()
        }
    }

    /**
     * Numbers outside 1 to 19 are ignored.
     */
    private fun CoreEntity.set(n: Int, value: String) {
        when (n) {
            1 -> data1 = value; 2 -> data2 = value; 3 -> data3 = value; 4 -> data4 = value
            5 -> data5 = value; 6 -> data6 = value; 7 -> data7 = value; 8 -> data8 = value
            9 -> data9 = value; 10 -> data10 = value; 11 -> data11 = value; 12 -> data12 = value
            13 -> data13 = value; 14 -> data14 = value; 15 -> data15 = value; 16 -> data16 = value
            17 -> data17 = value; 18 -> data18 = value; 19 -> data19 = value
        }
    }
}
