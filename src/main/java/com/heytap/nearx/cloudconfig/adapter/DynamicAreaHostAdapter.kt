/*
 * Supplies a call-adapter factory for queries whose entities are AreaEntity, either directly, as a
 * List, or inside an Observable. It also defines the adapter that fills in missing hosts before
 * ResponseAdapter handles the results. When a query returns nothing, or an entity has a country
 * code but no host, the adapter builds a fallback host from the areaHost extra and keeps it only
 * if a DNS lookup resolves it. No fallback is built without an available network or without an
 * areaHost that matches hostRegex.
 */
package com.heytap.nearx.cloudconfig.adapter

import android.net.Uri
import com.heytap.nearx.cloudconfig.AreaEntity
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.api.CallAdapter
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.util.TypeUtils
import java.lang.annotation.Annotation
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.InetAddress

internal class DynamicAreaHostAdapter<T, R>(
    private val cloudConfig: CloudConfig,
    returnType: Type,
    entityType: Type,
    isObservable: Boolean
) : ResponseAdapter<T, R>(
    cloudConfig, returnType, entityType, isObservable
) {

    companion object {
        private val factory: CallAdapter.Factory = object : CallAdapter.Factory {

            override fun get(
                returnType: Type,
                annotations: Array<out Annotation>,
                cloudConfig: CloudConfig
            ): CallAdapter<*, *>? {
                // This is the raw type of the declared return, e.g. List for List<AreaEntity> or
                // Observable for Observable<AreaEntity>.
                val entityType = TypeUtils.getRawType(returnType)

                val resolvedType = resolveEntityType(returnType, entityType)
                return when {
                    // A direct AreaEntity or List<AreaEntity> return gets a non-observable adapter
                    // with the raw return type as its entity.
                    resolvedType == AreaEntity::class.java -> {
                        DynamicAreaHostAdapter<Any, Any>(
                            cloudConfig, returnType, entityType,
                            false
                        )
                    }
                    // Any other parameterized return is accepted only when its raw type is
                    // Observable and its argument resolves to AreaEntity, e.g.
                    // Observable<List<AreaEntity>>.
                    returnType is ParameterizedType -> {
                        val observedType = TypeUtils.getParameterType(0, returnType)
                        val entity = TypeUtils.getRawType(observedType)
                        if (entityType != Observable::class.java) {
                            return null
                        }

                        if (resolveEntityType(observedType, entity) != AreaEntity::class.java) {
                            return null
                        }
                        DynamicAreaHostAdapter<Any, Any>(
                            cloudConfig, returnType, entity,
                            true
                        )
                    }
                    else -> null
                }
            }

            // For a List this returns the raw type of the element, otherwise the given type
            // unchanged; the cast requires that a List type be parameterized.
            fun resolveEntityType(returnType: Type, defaultType: Type): Type {
                return if (defaultType == List::class.java) {
                    val type = returnType as ParameterizedType
                    TypeUtils.getRawType(TypeUtils.getParameterType(0, type))
                } else {
                    defaultType
                }
            }
        }

        internal fun getFactory(): CallAdapter.Factory {
            return factory
        }
    }

    private val logger = cloudConfig.logger()
    private val hostRegex: Regex = "((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?".toRegex()
    private val domainRegex: Regex = "[0-9a-zA-Z]([-.\\\\w]*[0-9a-zA-Z])*(:(0-9)*)*".toRegex()
    override fun <ResultT, ReturnT> executeQuery(queryParams: QueryParams, list: List<ResultT>?): ReturnT? {
        val defaultValue = queryParams.defaultValue()
        val extra = queryParams.extras()
        // A missing config_code becomes an empty string, which is used only in log tags.
        val configCode: String = (extra["config_code"] ?: "").toString()
        val countryCode: String? =  extra["countryCode"]?.toString()
        val areaHost: String? =  extra["areaHost"]?.toString()

        // The default entity's area code is used as the country when the countryCode extra is
        // absent.
        val defaultArea =
            if (defaultValue != null && defaultValue is AreaEntity) Pair(defaultValue.areaCode() ?: "", defaultValue.host())
            else Pair("", "")
        val results =
            if (list == null || list.isEmpty()) {
                logHost("①>> 未查询到匹配的国家码和对应域名", configCode)
                concatAreaDomain(configCode, countryCode ?: defaultArea.first, areaHost)
            } else {
                // Each AreaEntity gets type 1. One with an empty host and a country code is
                // replaced by the first fallback entity, or by null if none resolved; every other
                // value passes through unchanged.
                val entities = list.map {
                    if (it is AreaEntity) {
                        it.setType(1)
                        if (it.host().isNullOrEmpty() && it.countryCode().isNotEmpty()) {
                            val hostList = concatAreaDomain(configCode, it.countryCode(), areaHost)
                            hostList?.firstOrNull()
                        } else it
                    } else it
                }
                logHost("①>> 查询匹配的国家码和对应域名为： $list", configCode)
                entities
            }
        // Further processing of the results is left to ResponseAdapter.executeQuery.
        return super.executeQuery(queryParams, results)
    }

    private fun concatAreaDomain(
        configCode: String,
        countryCode: String,
        sourceHost: String?
    ): List<AreaEntity>? {
        // Both early exits return an empty list, while null is returned only when no domain can be
        // extracted.
        if (!cloudConfig.isNetworkAvailable()) {
            logHost("②>> 降级拼接域名失败，无可用网络", configCode)
            return emptyList()
        }
        if (sourceHost.isNullOrEmpty() || !sourceHost.matches(hostRegex)) {
            logHost("②>> 降级拼接域名失败，未知的域名: $sourceHost", configCode)
            return emptyList()
        }

        // The domain is looked for after any scheme. If domainRegex finds no match, the host part
        // parsed as a URI is used; when both are null, the result is null.
        val domain: String? = domainRegex.find(sourceHost.substringAfter("://"))?.groupValues?.get(0) ?: Uri.parse(sourceHost).host
        return domain?.let {
            val segments = it.split('.')
            val firstLabel = segments[0]
            // Only the first label is replaced, e.g. "api.example.com" with country "US" becomes
            // "api-us.example.com".
            val newHost = it.replaceFirst(firstLabel, "${firstLabel}-${countryCode.toLowerCase()}")
            // A lookup that throws is treated the same as one that finds no addresses.
            val addresses = try {
                // resolve the concatenated host
                InetAddress.getAllByName(newHost)
            } catch (e: Exception) {
                arrayOf<InetAddress>()
            }
            if (addresses.isNotEmpty()) {
                logHost("②>> 使用域名降级策略, 尝试拼接域名: $newHost", configCode)
                listOf(
                    AreaEntity(
                        countryCode,
                        sourceHost.replaceFirst(it, newHost),
                        countryCode, 2
                    )
                )
            } else {
                logHost("②>> 降级拼接域名失败，未知的域名: $newHost", configCode)
                emptyList()
            }
        }
    }

    /**
     * Messages go out at verbose level, with the config code in the tag.
     */
    private fun logHost(message: String, configCode: String) =
        logger.verbose("DynamicAreaHost[$configCode]", message)
}
