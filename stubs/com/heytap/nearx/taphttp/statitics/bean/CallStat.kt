/*
 * Stand-in for the network library (com.heytap.trace, .event, .nearx.okhttp, .nearx.taphttp), which
 * no registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.nearx.taphttp.statitics.bean

/** What one call did, step by step, for the statistics. */
class CallStat(val host: String, val path: String, val networkType: Int) {

    class HttpTimes {
        val dnsTimes = mutableListOf<Long>()
        val connectTimes = mutableListOf<Long>()
        val tlsTimes = mutableListOf<Long>()
        val requestTimes = mutableListOf<Long>()
        val responseHeaderTimes = mutableListOf<Long>()
        val extraTimes = mutableListOf<String>()
        var bodyTime = 0L
    }

    class CommonStat {
        var protocol = ""
        var targetIp = ""
        val protocols = mutableListOf<String>()
        val errors = mutableListOf<String>()
        var code = 0
        var success = false
    }

    class QuicStat {
        var quicStartTime = 0L
        var quicDnsTime = 0L
        var quicConnectTime = 0L
        var quicHeaderTime = 0L
        var quicBodyTime = 0L
        var quicRtt = 0L
        var quicDomain = ""
        val quicErrorMessage = StringBuilder()
    }

    val httpStat = HttpTimes()
    val commonStat = CommonStat()
    val quicStat = QuicStat()
    var bodyException = false
}
