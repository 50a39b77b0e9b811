/*
 * Runs the config client of one product. The Builder gathers the product id, environment, area
 * host, HTTP client, key and declared config classes; the constructor wires a ConfigDirectory, a
 * ConfigStateDispatcher and a ConfigUpdater around them. On construction the declared config codes
 * go to the dispatcher, and configs already stored locally are reported as loaded. checkUpdate
 * hands config ids to the updater, and a finished download is passed to the updater, the event
 * dispatcher and the update watchers in turn. create returns proxies whose calls run through
 * parameter handlers and a call adapter, and queryEntities filters a config's stored rows into
 * typed entities.
 */
package com.heytap.nearx.cloudconfig

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.adapter.ConfigStateDispatcher
import com.heytap.nearx.cloudconfig.adapter.EntityConverter
import com.heytap.nearx.cloudconfig.adapter.ResponseAdapter
import com.heytap.nearx.cloudconfig.anotation.AnnotationParser
import com.heytap.nearx.cloudconfig.api.AreaHost
import com.heytap.nearx.cloudconfig.api.CallAdapter
import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.api.Convertible
import com.heytap.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.ConfigUpdate
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.handler.ParameterHandler
import com.heytap.nearx.cloudconfig.info.BuildInfo
import com.heytap.nearx.cloudconfig.network.NetworkCallback
import com.heytap.nearx.cloudconfig.retry.RetryPolicy
import com.heytap.nearx.cloudconfig.stat.StatisticHandler
import com.heytap.nearx.cloudconfig.update.CheckUpdateRequest
import com.heytap.nearx.cloudconfig.update.ConfigCallback
import com.heytap.nearx.cloudconfig.update.ConfigDirectory
import com.heytap.nearx.cloudconfig.update.ConfigUpdater
import com.heytap.nearx.cloudconfig.update.UpdateLogic
import com.heytap.nearx.cloudconfig.util.TypeUtils
import com.heytap.nearx.net.HttpClient
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The config client of one product: it checks the config server (set by ServerEnv or the area
 * host) for newer versions of the configs it knows, installs them, and serves them through config
 * services, the interfaces create() implements.
 */
class CloudConfig private constructor(builder: Builder, val context: Context) {

    /**
     * The log level comes from the Builder, LEVEL_WARNING by default.
     */
    val logger: Logger = Logger(builder.logLevel)
    private val productId = builder.productId
    private val env = builder.env
    private val buildInfo = builder.buildInfo
    private val networkCallback = builder.networkCallback
    private val publicKey = builder.publicKey
    /**
     * A copy in declaration order, so calling configProvider on the Builder after build does not
     * change this client.
     */
    private val providers = LinkedHashMap(builder.providers)
    private val parsers = CopyOnWriteArrayList<AnnotationParser>()
    /**
     * ResponseAdapter.factory is the fallback at the end unless addAdapterFactory inserts after
     * it. The first factory that gives an adapter wins.
     */
    private val adapterFactories = CopyOnWriteArrayList<CallAdapter.Factory>(listOf(ResponseAdapter.factory))
    private val converterFactories = listOf(EntityConverter.factory)
    private val hardcodes = CopyOnWriteArrayList<Runnable>()
    private val watchers = CopyOnWriteArrayList<(String) -> Unit>()
    private val events = ConfigEventDispatcher()
    private val registry = ServiceRegistry()
    private val directory = ConfigDirectory(context, productId)
    /**
     * Without an area host from the Builder, update checks go to the environment's check-update
     * url, and init does nothing.
     */
    private val areaHost: AreaHost = builder.areaHost ?: object : AreaHost {
        override fun getHost(): String = env.getCheckUpdateUrl()

        override fun init(cloudConfig: CloudConfig) {}
    }

    /**
     * Starts as the Builder's country, "" by default, and can be changed later.
     */
    var country: String = builder.country

    /**
     * Fixed at construction from the environment; it does not follow later changes.
     */
    val isDebuggable: Boolean = env.isTestEnv()

    /**
     * Without a network callback the network counts as enabled.
     */
    val isNetworkEnabled: Boolean
        get() = networkCallback?.isNetworkAvailable() ?: true

    /**
     * Only onUpdated acts; new versions and failures are only logged.
     */
    private val callback: ConfigCallback = object : ConfigCallback {
        override fun onNewVersion(configId: String, configType: Int, version: Int) {
            logger.d("CloudConfig", "$configId has version $version")
        }

        override fun onUpdated(configUpdate: ConfigUpdate) {
            // updater is read only when an update arrives, so it must already be assigned by the
            // time the dispatcher delivers one.
            updater.onDownloadFinished(configUpdate.configId(), configUpdate.configType(), configUpdate.version())
            // The event carries the path of the installed version, so listeners can read that
            // version's file.
            events.configChanged(configUpdate.configType(), configUpdate.configId(), configUpdate.version(),
                directory.configPath(configUpdate.configId(), configUpdate.version(), configUpdate.configType()))
            // Watchers receive only the config id, after the event dispatcher has been told.
            watchers.forEach { it(configUpdate.configId()) }
        }

        override fun onFailure(throwable: Throwable) {
            logger.w("CloudConfig", "config failed", throwable)
        }
    }

    private val dispatcher: ConfigStateDispatcher = ConfigStateDispatcher(callback, directory, logger)
    private val updater: ConfigUpdater = ConfigUpdater(
        directory, logger, dispatcher, builder.httpClient, areaHost, RetryPolicy(),
        CheckUpdateRequest(builder.httpClient, productId), publicKey,
        UpdateLogic(dispatcher, logger, builder.statistics, builder.sampleRatio)
    )

    init {
        // The directory reports its state changes to the same dispatcher that the updater uses.
        directory.stateListener = dispatcher
        // Runs after every field above is set, so the area host receives a fully wired client.
        areaHost.init(this)
        hardcodes.forEach { it.run() }
        // Each provider pair holds the config code first and the type second.
        val codes = providers.values.map { it.first }
        dispatcher.onConfigBuild(codes)
        // Only configs with a stored version above 0 are reported, each with that version. When
        // none has one, onCacheConfigLoaded is not called.
        providers.values.filter { directory.localVersion(it.first) > 0 }
            .map { ConfigUpdate(it.first, it.second, directory.localVersion(it.first)) }
            .takeIf { it.isNotEmpty() }?.let { dispatcher.onCacheConfigLoaded(it) }
    }

    fun productId(): String = productId

    fun context(): Context = context

    fun logger(): Logger = logger

    /** The region of the app build, "" when unknown. */
    fun regionCode(): String = buildInfo?.region.orEmpty()

    /**
     * Both the callback's flag and the device's connectivity must say yes.
     */
    fun isNetworkAvailable(): Boolean = isNetworkEnabled && TypeUtils.isNetworkAvailable(context)

    fun eventDispatcher(): ConfigEventDispatcher = events

    fun directory(): ConfigDirectory = directory

    fun publicKey(): String = publicKey

    internal fun stateDispatcher(): ConfigStateDispatcher = dispatcher

    /**
     * Gives the dispatcher's trace for the id, creating it on first use.
     */
    internal fun trace(configId: String): ConfigTrace = dispatcher.getOrCreateTrace(configId)

    fun registerConfigStateListener(listener: ConfigStateListener) = dispatcher.addListener(listener)

    fun addHardcodeSource(source: Runnable) {
        hardcodes.add(source)
    }

    fun addFactory(parser: AnnotationParser) {
        parsers.add(parser)
    }

    fun addAdapterFactory(index: Int, factory: CallAdapter.Factory) {
        // minOf caps the index, so any index past the end appends the factory.
        adapterFactories.add(minOf(index, adapterFactories.size), factory)
    }

    /** Asks the server about the configs; all known ones by default. */
    fun checkUpdate(keys: List<String> = dispatcher.getAllConfigIds()): Boolean =
        keys.isNotEmpty() && updater.checkUpdate(context, keys)

    /**
     * Same as checkUpdate with every config id the dispatcher knows. With none known it returns
     * false without asking the updater.
     */
    fun refresh(): Boolean = checkUpdate()

    internal fun addUpdateWatcher(watcher: (String) -> Unit) {
        watchers.add(watcher)
    }

    internal fun removeUpdateWatcher(watcher: (String) -> Unit) {
        watchers.remove(watcher)
    }

    /** The config code of a declared config class. */
    fun configCode(service: Class<*>): String = providers[service]?.first ?: service.simpleName

    /**
     * A config service: each method call queries the config's rows by its parameters and gives
     * the entities in the method's return type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>, configCode: String? = null, type: Int = 1): T {
        // Only calls without an explicit code share a cached proxy per class. A call with a code
        // builds a new proxy each time and does not replace the cached one.
        if (configCode == null) registry[service]?.let { return it }
        // Falls back to the declared code, or to the class's simple name when the class was not
        // declared.
        val code = configCode ?: configCode(service)
        val proxy = Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { self, method, args ->
            if (method.declaringClass == Any::class.java) {
                // Object methods bypass handlers: equals compares identity, hashCode is the
                // identity hash, and anything else, such as toString, gives "Name(code)".
                return@newProxyInstance when (method.name) {
                    "equals" -> self === args?.getOrNull(0)
                    "hashCode" -> System.identityHashCode(self)
                    else -> "${service.simpleName}($code)"
                }
            }
            // One slot per parameter: the first annotation whose supporting parser gives a handler
            // fills it, null when none does. Handlers are rebuilt on every call.
            val handlers = method.parameterAnnotations.mapIndexed { i, annotations ->
                annotations.firstNotNullOfOrNull { a ->
                    parsers.firstOrNull { it.supports(a) }
                        ?.createHandler<Any?>(this, method, i, method.genericParameterTypes[i], annotations, a)
                }
            }.toTypedArray<ParameterHandler<Any?>?>()
            // The adapter is looked up again on every call. When no factory handles the return
            // type, the call throws IllegalStateException.
            val adapter = adapterFactories.firstNotNullOfOrNull { it.get(method.genericReturnType, method.annotations.map { a -> a as java.lang.annotation.Annotation }.toTypedArray(), this) }
                ?: throw IllegalStateException("no adapter for ${method.genericReturnType}")
            (adapter as CallAdapter<Any?, Any?>).adapt(code, MethodParams(code, handlers), args ?: emptyArray())
        } as T
        // The proxy is cached only after it is built, so two threads racing on the first call may
        // each build one and the later one stays.
        if (configCode == null) registry.put(service, proxy)
        return proxy
    }

    /** The config's stored rows that match the query, turned into the query's response type. */
    @Suppress("UNCHECKED_CAST")
    internal fun queryEntities(configCode: String, params: QueryParams): List<Any?> {
        // The third of params.types is the response type; without it the query gives no rows.
        val responseType: Type = params.types.getOrNull(2) ?: return emptyList()
        val converter = converterFactories.firstNotNullOfOrNull {
            it.createConverter<CoreEntity, Any>(this, CoreEntity::class.java, responseType)
        } ?: return emptyList()
        // A Convertible converter may rewrite the query map; any other converter leaves it as
        // given.
        val query = (converter as? Convertible)?.convertQuery(params.queryMap()) ?: params.queryMap()
        // A row matches only when every query column equals its value, so an empty query matches
        // every row. Rows the converter turns to null are dropped.
        return directory.entities(configCode)
            .filter { row -> query.all { (column, value) -> row.value(column) == value } }
            .mapNotNull { converter.convert(it) }
    }

    class Builder {
        internal var productId = ""
        internal var areaHost: AreaHost? = null
        /**
         * Defaults: release server, warning log level, every event sampled, the default HTTP
         * client, and empty product id, key and country.
         */
        internal var env = ServerEnv.RELEASE
        internal var logLevel = LogLevel.LEVEL_WARNING
        internal var buildInfo: BuildInfo? = null
        internal var statistics: StatisticHandler? = null
        internal var sampleRatio = 1.0
        internal var networkCallback: NetworkCallback? = null
        internal var httpClient: HttpClient = HttpClient.DEFAULT
        internal var publicKey = ""
        internal var country = ""
        /**
         * Keyed by class, so declaring a class again replaces its code and type.
         */
        internal val providers = LinkedHashMap<Class<*>, Pair<String, Int>>()

        fun productId(id: String) = apply { productId = id }

        /**
         * The area host supplies the check-update url in place of the environment's.
         */
        fun regionChecker(host: AreaHost) = apply { areaHost = host }

        fun env(env: ServerEnv) = apply { this.env = env }

        fun logLevel(level: LogLevel) = apply { logLevel = level }

        fun buildInfo(info: BuildInfo) = apply { buildInfo = info }

        fun statistics(handler: StatisticHandler, sampleRatio: Double) = apply {
            statistics = handler
            this.sampleRatio = sampleRatio
        }

        fun networkCallback(callback: NetworkCallback) = apply { networkCallback = callback }

        fun httpClient(client: HttpClient) = apply { httpClient = client }

        /** The key hard-coded config packages are signed with (Base64 X.509 EC). */
        fun publicKey(key: String) = apply { publicKey = key }

        fun country(code: String) = apply { country = code }

        /** Declares config classes; the provider gives each one's config code and type. */
        fun configProvider(provider: ConfigProvider, vararg services: Class<*>) = apply {
            // The provider is asked once per class here, and the answers are fixed when build
            // copies this map.
            services.forEach { providers[it] = provider.configInfo(it) }
        }

        /**
         * Uses the application context when there is one, else the context given.
         */
        fun build(context: Context): CloudConfig = CloudConfig(this, context.applicationContext ?: context)
    }
}
