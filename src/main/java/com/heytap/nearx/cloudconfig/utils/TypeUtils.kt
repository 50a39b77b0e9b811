package com.heytap.nearx.cloudconfig.utils

import com.heytap.nearx.cloudconfig.stat.DownloadStatus
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipInputStream

object TypeUtils {
    fun md5(file: File): String =
        MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    /**
     * Puts a plug-in package into the target directory: a zip archive is unpacked there, any
     * other file is copied in under its name. False on failure.
     */
    fun unpackPlugin(from: File, to: File, reporter: DownloadStatus?): Boolean = try {
        to.mkdirs()
        val isZip = from.isFile && from.inputStream().use { it.read() == 'P'.code && it.read() == 'K'.code }
        if (isZip) {
            ZipInputStream(from.inputStream()).use { zip ->
                generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { entry ->
                    val target = File(to, File(entry.name).name)
                    target.outputStream().use { zip.copyTo(it) }
                }
            }
        } else {
            from.copyTo(File(to, from.name), overwrite = true)
        }
        true
    } catch (e: Exception) {
        reporter?.onError(e)
        false
    }
}
