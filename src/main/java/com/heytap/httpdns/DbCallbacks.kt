/*
 * Database transactions that rewrite stored DNS rows. Each callback first deletes the rows its new
 * data would duplicate, then inserts the new rows and returns true. White-list rows are keyed by
 * host, address info by host, type and carrier, addresses by host, carrier, type and ip, and
 * servers by preset host and carrier.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo

/** Adds hosts to the stored white list, each once. */
internal class AddWhiteListCallback(private val list: List<DomainWhiteEntity>) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        // Deleting each host first keeps one stored row per host, even if it was stored before. A
        // host given twice in the list is still inserted twice.
        list.forEach { db.delete("host = ?", DomainWhiteEntity::class.java, arrayOf(it.host)) }
        db.insert(list, ITapDatabase.InsertType.TYPE_INSERT)
        return true
    }
}

/** Replaces the stored white list. */
internal class UpdateWhiteDomainCallback(private val list: List<DomainWhiteEntity>) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        // "1 = 1" matches every row, so the whole white list is dropped before the new one is
        // written. An empty list leaves the table empty.
        db.delete("1 = 1", DomainWhiteEntity::class.java)
        db.insert(list, ITapDatabase.InsertType.TYPE_INSERT)
        return true
    }
}

/** Replaces a host's stored address info and its addresses. */
internal class UpdateAddressInfoCallback(private val info: AddressInfo) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        // The same three values key both tables, so the info row and its address rows are dropped
        // together. dnsType is bound as its decimal text.
        val args = arrayOf(info.host, info.dnsType.toString(), info.carrier)
        db.delete("host = ? AND dnsType = ? AND carrier = ?", AddressInfo::class.java, args)
        db.delete("host = ? AND dnsType = ? AND carrier = ?", IpInfo::class.java, args)
        db.insert(listOf(info), ITapDatabase.InsertType.TYPE_INSERT)
        // Stored addresses of this key that the new info lacks are already gone, so afterwards the
        // table holds exactly info.ipList.
        db.insert(info.ipList.toList(), ITapDatabase.InsertType.TYPE_INSERT)
        return true
    }
}

/** Stores addresses, each replacing the stored one of the same host, carrier, type and ip. */
internal class InsertIpInfoCallback(private val list: List<IpInfo>) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        list.forEach {
            // The ip is part of the key, so other addresses of the same host, carrier and type
            // stay stored.
            db.delete("host = ? AND carrier = ? AND dnsType = ? AND ip = ?", IpInfo::class.java,
                arrayOf(it.host, it.carrier, it.dnsType.toString(), it.ip))
        }
        db.insert(list, ITapDatabase.InsertType.TYPE_INSERT)
        return true
    }
}

/** Replaces the stored servers of a preset host on a carrier. */
internal class UpdateServerHostListCallback(
    private val presetHost: String,
    private val list: List<ServerHostInfo>,
    private val carrier: String?
) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        // A null carrier matches rows stored with an empty carrier. The inserted rows keep
        // whatever carrier each one carries.
        db.delete("presetHost = ? AND carrier = ?", ServerHostInfo::class.java, arrayOf(presetHost, carrier.orEmpty()))
        db.insert(list, ITapDatabase.InsertType.TYPE_INSERT)
        return true
    }
}
