/*
 * Sends one JSON update check to the config server for the given configs and turns the answer into
 * an UpdateResponse. The body carries the product id, each config's code and version, and any
 * extra params.
 */
package com.heytap.nearx.cloudconfig.update

import com.heytap.nearx.cloudconfig.bean.ConfigRequestItem
import com.heytap.nearx.cloudconfig.bean.UpdateResponse
import com.heytap.nearx.net.HttpClient
import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONObject

/**
 * Asks the config server which configs have newer versions: POSTs
 * {"product_id","items":[{"config_code","version"}], and the directory's params} as JSON.
 */
class CheckUpdateRequest(private val httpClient: HttpClient, private val productId: String) {
    fun request(host: String, items: List<ConfigRequestItem>, params: Map<String, String>): UpdateResponse {
        val body = JSONObject().put("product_id", productId).put("items", JSONArray().apply {
            items.forEach { put(JSONObject().put("config_code", it.configCode()).put("version", it.version())) }
        })
        // Params are written into the top-level body after product_id and items, so a param with
        // either name replaces that field.
        params.forEach { (k, v) -> body.put(k, v) }
        val response = httpClient.execute("POST", host, mapOf("Content-Type" to "application/json"), body.toString().toByteArray())
        // A non-200 answer skips parsing and gives a response holding only the code.
        if (response.code != HttpURLConnection.HTTP_OK) return UpdateResponse(response.code, null, null)
        return UpdateResponse.parse(response.bodyString())
    }
}
