/*
 * Builds an okhttp3 Request from the cloud config client's method, url, headers and optional body,
 * sends it through IRequestHandler.doRequest, and returns its code and body bytes as a
 * NetResponse.
 */
package com.heytap.dns

import com.heytap.common.iinterface.IRequestHandler
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.NetResponse
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/** Sends the cloud config client's requests through the library's request handler. */
internal class HeyOkHttpExecutor(private val handler: IRequestHandler) : HttpClient {
    override fun execute(method: String, url: String, headers: Map<String, String>, body: ByteArray?): NetResponse {
        val builder = Request.Builder().url(url)
        headers.forEach { (k, v) -> builder.header(k, v) }
        // The media type is the Content-Type header if given, else application/octet-stream; a
        // null body stays null.
        val requestBody = body?.let { RequestBody.create(MediaType.parse(headers["Content-Type"] ?: "application/octet-stream"), it) }
        builder.method(method, requestBody)
        // use closes the response once its body is read into memory.
        handler.doRequest(builder.build()).use { response ->
            return NetResponse(response.code(), response.body()?.bytes())
        }
    }
}
