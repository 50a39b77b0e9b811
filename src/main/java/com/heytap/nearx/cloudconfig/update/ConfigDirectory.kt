/*
 * Keeps one product's local config state in three stores: files under the app's
 * files/cloudconfig/<productId> folder, a private preferences file, and a per-product database.
 * The preferences hold per-config and maximum versions plus retry state, and the database holds
 * database-type configs as CoreEntity rows. Paths from buildPath feed the downloader, stored
 * versions gate updates through shouldSkip, and deleteConfigFile clears one config from the
 * stores. retryState changes in memory through setRetryState and reaches the preferences, together
 * with a retry count, only when saveRetryState runs.
 */
package com.heytap.nearx.cloudconfig.update

import android.content.Context
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.nearx.cloudconfig.api.ConfigDigest
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.io.File

/**
 * Where one product's configs live: files under files/cloudconfig/<product>, versions and retry
 * state in its preferences, database configs as CoreEntity rows.
 */
class ConfigDirectory(context: Context, private val productId: String) : ConfigDigest {

    /**
     * The preferences name and the database name both include productId, so each product gets its
     * own stores.
     */
    private val root = File(context.filesDir, "cloudconfig/$productId")
    private val prefs = context.getSharedPreferences("cloudconfig_$productId", Context.MODE_PRIVATE)
    private val database = TapDatabase(context, DbConfig("cloudconfig_$productId.db", 1, arrayOf(CoreEntity::class.java)))
    /**
     * Starts from the last saved retry state, or -1 when none was saved.
     */
    private var retryState = prefs.getInt("retry_state", -1)

    /** Who hears of config states; set by the config client. */
    lateinit var stateListener: ConfigStateListener

    /**
     * An empty subDir puts files in type<type>, e.g. config "a" at version 3 with type 2 gives
     * <root>/type2/a_3; the folder is created if it is missing.
     */
    override fun buildPath(configId: String, version: Int, type: Int, subDir: String): String {
        val dir = File(root, subDir.ifEmpty { "type$type" })
        dir.mkdirs()
        return File(dir, "${configId}_$version").path
    }

    fun configPath(configId: String, version: Int, type: Int): String = buildPath(configId, version, type)

    /**
     * 0 when no version has been stored for the config.
     */
    fun localVersion(configId: String): Int = prefs.getInt("version_$configId", 0)

    /**
     * apply() writes to disk asynchronously, but localVersion sees the new value at once.
     */
    fun updateConfigVersion(configId: String, version: Int) {
        prefs.edit().putInt("version_$configId", version).apply()
    }

    /** Skips a version older than the one held. */
    fun shouldSkip(configId: String, version: Int): Boolean = localVersion(configId) > version

    /**
     * Type 1 configs also lose their database rows; the stored version is removed for every type,
     * so localVersion reads 0 afterwards.
     */
    fun deleteConfigFile(configId: String, type: Int, file: File) {
        file.deleteRecursively()
        if (type == 1) database.delete("configCode = ?", CoreEntity::class.java, arrayOf(configId))
        prefs.edit().remove("version_$configId").apply()
    }

    fun maxVersion(): Int = prefs.getInt("max_version", 0)

    fun updateMaxVersion(version: Int) {
        prefs.edit().putInt("max_version", version).apply()
    }

    /** -1 none, 0 failed, 1 failed for want of Wi-Fi. */
    fun setRetryState(state: Int) {
        retryState = state
    }

    fun retryState(): Int = retryState

    /**
     * Reads the count kept by saveRetryState; three or more saved failures reach the limit.
     */
    fun isRetryLimitReached(): Boolean = prefs.getInt("retry_count", 0) >= 3

    fun saveRetryState() {
        // State -1 resets the count to 0, and any other state adds one to the saved count, e.g.
        // the third failed save makes it 3 and isRetryLimitReached true.
        val count = if (retryState == -1) 0 else prefs.getInt("retry_count", 0) + 1
        prefs.edit().putInt("retry_state", retryState).putInt("retry_count", count).apply()
    }

    /** What an update check sends besides the configs. */
    fun checkUpdateParams(): Map<String, String> = mapOf("max_version" to maxVersion().toString())

    /**
     * An empty list when the query yields null.
     */
    fun entities(configCode: String): List<CoreEntity> =
        database.query(QueryParam("configCode = ?", arrayOf(configCode)), CoreEntity::class.java).orEmpty()

    /**
     * Old rows for the code are deleted before the new ones are inserted, both inside one
     * doTransaction call.
     */
    fun saveEntities(configCode: String, rows: List<CoreEntity>) {
        database.doTransaction(object : IDbTransactionCallback {
            override fun onTransaction(db: ITapDatabase): Boolean {
                db.delete("configCode = ?", CoreEntity::class.java, arrayOf(configCode))
                db.insert(rows, ITapDatabase.InsertType.TYPE_INSERT)
                return true
            }
        })
    }
}
