/*
 * Stores HTTP DNS data in a local SQLite database through one shared object: server host lists,
 * domain white lists, domain unit sets, address records and their IP entries. Callers get the
 * single instance from getInstance, and each query or update method works on a database that opens
 * lazily on first use, under a file name derived from dbSuffix. Reads pass values as selection
 * arguments, while the IP and domain unit writes build WHERE clauses by hand with quoteSql inside
 * transactions. Each query and update method catches its own exceptions, logs a warning and
 * returns null, an empty collection or nothing.
 */
package com.heytap.httpdns

import android.content.ContentValues
import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.model.DnsType
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import com.heytap.common.util.stringOrEmpty
import okhttp3.httpdns.IpInfo

/**
 * The constructor is private, so instances come only from getInstance, and the context, logger and
 * suffix given to the first call stay with that one instance.
 */
class HttpDnsDao private constructor(
    val context: Context,
    private val logger: Logger?,
    private val dbSuffix: String?
) {
    companion object {
        /**
         * Volatile lets a thread that passes the unlocked null check see an instance another
         * thread has fully assigned.
         */
        @Volatile
        private var instance: HttpDnsDao? = null

        /**
         * Uses double-checked locking, so at most one instance is built; later calls return it and
         * ignore the arguments they pass.
         */
        fun getInstance(
            context: Context,
            logger: Logger? = null,
            dbSuffix: String? = "",
            appIdSuffix: String = ""
        ): HttpDnsDao {
            if (instance == null) {
                synchronized(HttpDnsDao::class.java) {
                    if (instance == null) {
                        instance =
                            HttpDnsDao(context, logger, dbSuffix)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * A null or empty suffix gives "net_okhttp_v3.db", while a suffix such as "x" gives
     * "net_okhttp_v3_x.db", so different suffixes keep separate database files.
     */
    private val dbName by lazy {
        if (dbSuffix.isNullOrEmpty()) {
            "net_okhttp_v3.db"
        } else {
            "net_okhttp_v3_$dbSuffix.db"
        }
    }

    /**
     * The database is not created until the first query or transaction touches it, and the schema
     * version is fixed at 1 for the listed entity classes.
     */
    val database by lazy {
        TapDatabase(
            context,
            DbConfig(
                dbName,
                1,
                arrayOf(
                    DomainUnitEntity::class.java,
                    DomainWhiteEntity::class.java,
                    ServerHostInfo::class.java,
                    IpInfo::class.java,
                    DomainUnitEntity::class.java,
                    AddressInfo::class.java
                )
            )
        )
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal.
    private fun quoteSql(value: Any?): String = value.toString().replace("'", "''")

    /**
     * Returns every stored server host row, or null when SQLite throws, so callers can tell a
     * failed read from an empty table.
     */
    fun queryServerHostList(): List<ServerHostInfo>? {
        return try {
            database.query(
                QueryParam(),
                ServerHostInfo::class.java
            )
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "queryServerHostList sqlite error")
            null
        }
    }

    fun queryServerListByHost(host: String): List<ServerHostInfo>? {
        return try {
            database.query(
                QueryParam(
                    selection = "presetHost = ?",
                    selectionArgs = arrayOf(host)
                ),
                ServerHostInfo::class.java
            )
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "queryServerListByHost sqlite error")
            null
        }
    }

    /**
     * dnsType is matched by its numeric value converted to a string, which is the same form
     * queryIpInfoByType uses.
     */
    fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): List<IpInfo>? {
        return try {
            database.query(
                QueryParam(
                    selection = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value().toString(), carrier)
                ),
                IpInfo::class.java
            )
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "queryIpInfoList sqlite error")
            null
        }
    }

    /**
     * Takes only the first address row for the host, type and carrier key, then fills its IP list
     * from the IpInfo table.
     */
    fun queryAddressInfo(host: String, dnsType: DnsType, carrier: String): AddressInfo? {
        return try {
            val addressInfo = database.query(
                QueryParam(
                    selection = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value().toString(), carrier)
                ),
                AddressInfo::class.java
            )?.firstOrNull()
            // queryIpInfoList catches its own errors and returns null, so a failed IP read does
            // not abort the address lookup.
            val ipInfo = queryIpInfoList(host, dnsType, carrier)
            // The stored ipList is replaced only when the IP query succeeded, so an empty result
            // clears the list, but a failed one (null) leaves the list as it was loaded.
            addressInfo?.ipList?.apply {
                if (ipInfo != null) {
                    clear()
                    addAll(ipInfo)
                }
            }
            addressInfo
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "queryAddressInfoList sqlite error")
            null
        }
    }

    /**
     * The write runs in a transaction callback, and an exception is only logged, so callers get no
     * sign that it failed.
     */
    fun addWhiteList(dnList: List<DomainWhiteEntity>) {
        try {
            database.doTransaction(AddWhiteListCallback(dnList))
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "addWhiteList sqlite error")
        }
    }

    fun updateWhiteDomainList(dnList: List<DomainWhiteEntity>) {
        try {
            database.doTransaction(UpdateWhiteDomainCallback(dnList))
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "updateWhiteDomainList sqlite error")
        }
    }

    /**
     * Unlike the server host queries, this one folds both a null result and an error into an empty
     * list.
     */
    fun getWhiteDomainList(): List<DomainWhiteEntity> {
        return try {
            database.query(
                QueryParam(),
                DomainWhiteEntity::class.java
            ) ?: emptyList()
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "getWhiteDomainList sqlite error")
            emptyList()
        }
    }

    /**
     * Like the other transaction writers, an error here is logged and swallowed.
     */
    fun updateAddressInfos(addressInfo: AddressInfo) {
        try {
            database.doTransaction(UpdateAddressInfoCallback(addressInfo))
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "updateAddressInfos sqlite error")
        }
    }

    fun insertOrReplaceIpInfo(ipList: List<IpInfo>) {
        try {
            database.doTransaction(InsertIpInfoCallback(ipList))
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "insertOrReplaceIpInfo sqlite error")
        }
    }

    fun updateServerHostList(
        presetHost: String,
        carrier: String?,
        list: List<ServerHostInfo>
    ) {
        try {
            database.doTransaction(
                UpdateServerHostListCallback(presetHost, list, carrier)
            )
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "updateServerHostList sqlite error")
        }
    }

    /**
     * For each IpInfo, only the failure columns are updated, in rows that match all six key
     * columns, and the affected-row count is logged for each entry.
     */
    fun updateIpInfo(ipList: List<IpInfo>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    ipList.forEach { info ->
                        val values = ContentValues().apply {
                            put("failCount", info.failCount)
                            put("failTime", info.failTime)
                            put("failMsg", info.failMsg)
                        }
                        // Text values are passed through quoteSql because this clause is built as
                        // a string rather than with selection arguments.
                        val ret = db.update(
                            values,
                            "host = '${quoteSql(info.host)}' AND carrier = '${quoteSql(info.carrier)}' " +
                                "AND dnsType = '${info.dnsType}' AND ip = '${quoteSql(info.ip)}' " +
                                "AND port = '${info.port}' AND dn_unit_set = '${quoteSql(info.dnUnitSet)}'",
                            IpInfo::class.java
                        )
                        logger?.w("HttpDnsDao", "updateIpInfo $info result $ret")
                    }
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "updateIpInfo sqlite error")
        }
    }

    /**
     * Replaces the stored domain unit entry for a host by deleting first and then inserting, both
     * in the same transaction.
     */
    fun updateDnUnitSet(setInfo: DomainUnitEntity) {
        try {
            val host = setInfo.host
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // An empty aug (after stringOrEmpty) widens the delete to every row for the
                    // host, while a non-empty aug deletes only the row with that host and aug.
                    val whereClause =
                        if (stringOrEmpty(setInfo.aug).isEmpty()) {
                            "host = '${quoteSql(host)}'"
                        } else {
                            "host='${quoteSql(host)}' and aug='${quoteSql(setInfo.aug)}'"
                        }
                    // The delete has to come before the insert, or the stale rows it removes would
                    // remain next to the new one.
                    val ret = db.delete(whereClause, DomainUnitEntity::class.java)
                    // Replace-on-conflict covers any row with the same key that the delete did not
                    // match.
                    val insertRet = db.insert(
                        listOf(setInfo),
                        ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )
                    logger?.i(
                        "HttpDnsDao",
                        "updateDnUnitSet del $setInfo: $ret and insertRet:${insertRet
                            ?.firstOrNull()}"
                    )
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "updateDnUnitSet sqlite error")
        }
    }

    /**
     * Uses the same host/aug delete rule as updateDnUnitSet but inserts nothing afterwards.
     */
    fun clearDnUnitSet(host: String, aug: String) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    val whereClause =
                        if (stringOrEmpty(aug).isEmpty()) {
                            "host = '${quoteSql(host)}'"
                        } else {
                            "host='${quoteSql(host)}' and aug='${quoteSql(aug)}'"
                        }
                    val ret = db.delete(whereClause, DomainUnitEntity::class.java)
                    logger?.i("HttpDnsDao", "updateDnUnitSet del $host: $ret")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "clearDnUnitSet sqlite error")
        }
    }

    /**
     * Returns every domain unit row for the host, whatever its aug, and an empty list on null or
     * error.
     */
    fun getDomainUnitSet(host: String): List<DomainUnitEntity> {
        return try {
            database.query(
                QueryParam(
                    selection = "host = ?",
                    selectionArgs = arrayOf(host)
                ),
                DomainUnitEntity::class.java
            ) ?: emptyList()
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "getDnUnitSet sqlite error")
            emptyList()
        }
    }

    /**
     * Groups the IP rows of one DNS type under a key made by joining host and carrier with no
     * separator, so host "a.com" with carrier "cm" goes under "a.comcm".
     */
    fun queryIpInfoByType(dnsType: DnsType): Map<String, List<IpInfo>> {
        val map = mutableMapOf<String, MutableList<IpInfo>>()
        return try {
            // A null query result leaves the try block early with an empty map, the same value a
            // caught error gives.
            val list = database.query(
                QueryParam(
                    selection = "dnsType = ?",
                    selectionArgs = arrayOf(dnsType.value().toString())
                ),
                IpInfo::class.java
            ) ?: return emptyMap()
            // getOrPut creates each group's list the first time its key is seen, and rows keep the
            // order the query returned them in.
            list.forEach { ipInfo ->
                map.getOrPut(ipInfo.host + ipInfo.carrier) { mutableListOf() }
                    .add(ipInfo)
            }
            map
        } catch (e: Exception) {
            logger?.w("HttpDnsDao", "queryIpInfoByType sqlite error")
            emptyMap()
        }
    }
}
