/*
 * Fills a country code into an outgoing config query from a method parameter marked with the
 * CountryCode annotation. The factory checks the parameter's type and builds a handler bound to
 * the annotation's field name. At query time, apply writes the upper-cased code into the query map
 * and the extras. When the argument is null or empty, a lazily computed default is used: the
 * controller's region code or, if that is empty, a chain of system properties and finally the
 * device locale's country.
 */
package com.heytap.nearx.cloudconfig.adapter

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.RegionUpdateChecker
import com.heytap.nearx.cloudconfig.annotation.CountryCode
import com.heytap.nearx.cloudconfig.anotation.AnnotationParser
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.common.util.Utils
import com.heytap.nearx.cloudconfig.handler.ParameterHandler
import com.heytap.nearx.cloudconfig.util.TypeUtils
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.Locale

/**
 * @suppress
 */
class CountryCodeHandler<T>(
        private val cloudConfigCtrl: CloudConfig,
        private val method: Method,
        private val paramIndex: Int,
        private val fieldName: String) : ParameterHandler<T>() {

    /**
     * Computed once per handler on first use, so a region code that changes later is not seen by
     * this instance.
     */
    private val defaultCountryCode: String by lazy {
        val countryCode = cloudConfigCtrl.regionCode()
        if (countryCode.isEmpty()) {
            getCountryCode(cloudConfigCtrl.context(), cloudConfigCtrl.logger())
        } else {
            countryCode
        }
    }

    /**
     * Example: argument "in" is written as "IN", and a null argument with region code "de" is
     * written as "DE".
     */
    public override fun apply(params: QueryParams, value: T?) {
        var country =
            if (value == null || value.toString().isEmpty()) {
                defaultCountryCode
            } else {
                value.toString()
            }
        // Upper-casing happens before the check below, so a lower-case "oc" is also turned into
        // "CN".
        country = country.uppercase(Locale.getDefault())

        // OC is reported as CN
        if ("OC" == country) {
            country = "CN"
        }
        // The same code goes under the annotation's field name in the query map and into the
        // "countryCode" extra, while "areaHost" carries the config code rather than the country.
        params.queryMap()[fieldName] = country
        params.putExtra("countryCode", country)
        params.putExtra("areaHost", params.configCode())
    }

    companion object {
        val factory = object : AnnotationParser {
            // Parameter types with type variables or wildcards are rejected before the annotation
            // is checked. An annotation other than CountryCode also ends in a parameter error.
            override fun <T> createHandler(cloudConfigCtrl: CloudConfig, method: Method, paramIndex: Int, parameterType: Type, annotations: Array<Annotation>, annotation: Annotation): ParameterHandler<T> {
                if (TypeUtils.hasUnresolvableType(parameterType)) {
                    throw TypeUtils.parameterError(method, paramIndex,
                            "Parameter type must not include a type variable or wildcard: %s", parameterType)
                }
                return if (annotation is CountryCode) {
                    CountryCodeHandler<T>(cloudConfigCtrl, method, paramIndex, annotation.fieldName)
                } else {
                    throw TypeUtils.parameterError(method, paramIndex,
                            "Parameter <areaHost> must not be null or empty", parameterType)
                }
            }

            // Only CountryCode annotations are claimed here, which is what lets createHandler
            // build a CountryCodeHandler.
            override fun supports(annotation: Annotation): Boolean {
                return annotation is CountryCode
            }
        }

        // Tries the user region, the track region, the region mark and finally the locale's country
        fun getCountryCode(context: Context, logger: Logger?): String {
            // Each source has its own try block, so a failing property read is logged and the next
            // source is tried instead of ending the lookup.
            try {
                val userCountryCode = Utils.getSystemProperty(RegionUpdateChecker.regionProperty, "")
                if (!userCountryCode.isNullOrEmpty()) {
                    logger?.d("DynamicAreaHost", "==== getCountryCode【$userCountryCode】 from UserRegionCode")
                    return userCountryCode
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getUserRegionError", e)
            }
            try {
                val trackCountryCode = Utils.getSystemProperty(RegionUpdateChecker.regionMarkProperty, "")
                if (!trackCountryCode.isNullOrEmpty()) {
                    logger?.d("DynamicAreaHost", "==== getCountryCode【$trackCountryCode】 from TrackRegionCode")
                    return trackCountryCode
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getUserRegionError", e)
            }
            try {
                val markRegion = Utils.getSystemProperty("ro.vendor.oplus.regionmark", "")
                if (!markRegion.isNullOrEmpty()) {
                    logger?.d("DynamicAreaHost", "==== getCountryCode【$markRegion】 from TrackRegionCode")
                    return markRegion
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
            }
            try {
                // This is the country of the primary locale in the current resources
                // configuration, for example "US" for en_US.
                val settingCountryCode = context.resources.configuration.locale.country
                if (settingCountryCode.isNotEmpty()) {
                    logger?.d("DynamicAreaHost", "==== getCountryCode【$settingCountryCode】 from SettingRegionCode")
                    return settingCountryCode
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getSettingRegionError", e)
            }
            // Reached only when every source was empty or threw, and apply then writes an empty
            // code.
            return ""
        }
    }
}
