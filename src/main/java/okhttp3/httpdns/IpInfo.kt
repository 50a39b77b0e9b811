package okhttp3.httpdns

import com.heytap.baselib.database.Column
import com.heytap.common.interfaces.WeightedItem
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One address of a host as a DNS source gave it: kept until expire (milliseconds), weighted for
 * the pick, and marked when a connection to it fails. The InetAddress fields are not stored.
 */
data class IpInfo(
    var host: String = "",
    var dnsType: Int = 0,
    var ttl: Long = 0L,
    var carrier: String = "",
    var ip: String = "",
    var port: Int = 0,
    var weight: Int = 0,
    @field:Column("dn_unit_set") var dnUnitSet: String? = null,
    var failCount: Int = 0,
    var failTime: Long = 0L,
    var failMsg: String? = null,
    var expire: Long = System.currentTimeMillis() + ttl * 1000L,
    @Transient var inetAddress: InetAddress? = null,
    @Transient var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null
) : WeightedItem {

    val isExpire: Boolean
        @JvmName("expired") get() = expire < System.currentTimeMillis()

    fun isExpire(): Boolean = isExpire

    override fun weight(): Int = weight

    /** A failure within the window, in milliseconds, counts as recent. */
    fun isFailedRecently(window: Long = 1800000L): Boolean =
        failCount > 0 && System.currentTimeMillis() - failTime < window

    /** Clears a past failure; true when there was one to clear. */
    fun markSuccess(): Boolean {
        if (failCount == 0) return false
        failCount = 0
        failTime = 0L
        failMsg = null
        return true
    }

    fun markFailed(count: Int, time: Long, message: String) {
        failCount += count
        failTime = time
        failMsg = message
    }
}
