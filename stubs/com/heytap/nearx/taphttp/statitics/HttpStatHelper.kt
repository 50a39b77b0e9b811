/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.nearx.taphttp.statitics

import android.content.SharedPreferences
import com.heytap.common.bean.DnsType
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import java.io.IOException
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Collects call statistics for the configured share of calls, and the HTTP DNS lookups. Finished
 * calls and lookups are kept in order and logged.
 */
class HttpStatHelper(private val center: HeyCenter, private val config: HttpStatConfig, private val sp: SharedPreferences) {

    private val random = Random()
    private val finished = CopyOnWriteArrayList<CallStat>()
    private val lookups = CopyOnWriteArrayList<String>()

    fun finishedCalls(): List<CallStat> = finished

    fun dnsLookups(): List<String> = lookups

    /** A stat for a sampled call, else null. */
    fun callStart(host: String, path: String, networkType: Int): CallStat? {
        if (!config.enable || random.nextDouble() >= config.sampleRatio) return null
        return CallStat(host, path, networkType)
    }

    fun connAcquire(stat: CallStat, ip: String, dnsType: DnsType, network: Int) {
        stat.commonStat.protocols.add(stat.commonStat.protocol)
        stat.commonStat.targetIp = ip
    }

    fun connFailed(stat: CallStat, ip: String, dnsType: DnsType, e: IOException) {
        stat.commonStat.errors.add("connect $ip ($dnsType): $e")
    }

    fun callResponseHeadersEnd(stat: CallStat, code: Int) {
        stat.commonStat.code = code
    }

    fun callException(stat: CallStat, e: IOException) {
        stat.commonStat.errors.add(e.toString())
    }

    fun callEnd(stat: CallStat, success: Boolean) {
        stat.commonStat.success = success
        if (!finished.contains(stat)) {
            finished.add(stat)
            center.logger.d("HttpStat", "${stat.host}${stat.path} code ${stat.commonStat.code} success $success")
        }
    }

    fun callHttpBody(stat: CallStat, success: Boolean) {
        if (!success) stat.bodyException = true
    }

    fun callQuicBody(stat: CallStat, success: Boolean) = callHttpBody(stat, success)

    fun callQuicEnd(stat: CallStat, success: Boolean) = callEnd(stat, success)

    fun reportHttpDns(success: Boolean, serverHost: String, host: String, region: String, adg: String, aug: String, body: String?) {
        lookups.add("$host via $serverHost success=$success")
        center.logger.d("HttpStat", "dns $host via $serverHost ($region, $adg, $aug) success=$success")
    }
}
