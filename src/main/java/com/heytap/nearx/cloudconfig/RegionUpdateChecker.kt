/*
 * Wraps a DynamicAreaHost and returns its host with "/v2/checkUpdate" appended, or "" while no
 * host is resolved. init registers the country-code factory and the host adapter factory before
 * initialising the inner resolver.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.nearx.cloudconfig.api.AreaHost
import com.heytap.nearx.cloudconfig.adapter.CountryCodeHandler
import com.heytap.nearx.cloudconfig.adapter.DynamicAreaHostAdapter

class RegionUpdateChecker : AreaHost {

    companion object {

        val regionProperty =
            "persist.sys.${String(byteArrayOf(111, 112, 112, 111))}.region"

        val regionMarkProperty =
            "ro.${String(byteArrayOf(111, 112, 112, 111))}.regionmark"
    }

    private val hostResolver = DynamicAreaHost()

    override fun getHost(): String {
        return hostResolver.getHost().takeIf {
            it.isNotEmpty()
        }?.run {
            this + "/v2/checkUpdate"
        } ?: ""
    }

    override fun init(cloudConfig: CloudConfig) {
        cloudConfig.addFactory(CountryCodeHandler.factory)
        // The adapter factory is inserted at index 0 of the adapter factory list.
        cloudConfig.addAdapterFactory(0, DynamicAreaHostAdapter.getFactory())
        hostResolver.init(cloudConfig)
    }

}
