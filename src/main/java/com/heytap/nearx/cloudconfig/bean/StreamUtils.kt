/*
 * Gives thin wrappers over Okio for opening files and streams. Sinks and sources come back
 * unbuffered; callers wrap them with bufferSink or bufferSource and close them.
 */
package com.heytap.nearx.cloudconfig.bean

import okio.BufferedSink
import okio.BufferedSource
import okio.GzipSource
import okio.Okio
import okio.Sink
import okio.Source
import java.io.File
import java.io.InputStream

/** File and stream plumbing, handed on to Okio. */
object StreamUtils {
    fun fileSink(file: File): Sink {
        // Creates missing parent directories first, so opening a file in a new config directory
        // does not fail.
        file.parentFile?.mkdirs()
        return Okio.sink(file)
    }

    fun fileSource(file: File): Source = Okio.source(file)

    fun streamSource(stream: InputStream): Source = Okio.source(stream)

    fun gzipSource(source: Source): Source = GzipSource(source)

    fun bufferSink(sink: Sink): BufferedSink = Okio.buffer(sink)

    fun bufferSource(source: Source): BufferedSource = Okio.buffer(source)
}
