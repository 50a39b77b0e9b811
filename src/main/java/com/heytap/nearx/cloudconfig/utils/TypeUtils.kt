package com.heytap.nearx.cloudconfig.utils

import com.heytap.nearx.cloudconfig.stat.DownloadStatus
import java.io.File
import java.security.MessageDigest

object TypeUtils {
    fun md5(file: File): String =
        MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    /** Moves a file, or a directory's files, into the target directory; false on failure. */
    fun moveFile(from: File, to: File, reporter: DownloadStatus?): Boolean = try {
        to.mkdirs()
        val files = if (from.isDirectory) from.listFiles().orEmpty().toList() else listOf(from)
        files.forEach { it.copyRecursively(File(to, it.name), overwrite = true) }
        true
    } catch (e: Exception) {
        reporter?.onError(e)
        false
    }
}
