/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

import android.os.SystemClock
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import java.net.InetAddress
import java.util.Collections
import java.util.WeakHashMap

/** Per-call state the statistics need: the CallStat, the step times, the target and its round trip. */
object StatBridge {

    /** Uptime in milliseconds at each step of the call; 0 for a step not reached. */
    class Timing {
        private val marks = HashMap<String, Long>()

        private fun mark(name: String) {
            marks[name] = SystemClock.uptimeMillis()
        }

        private fun at(name: String): Long = marks[name] ?: 0L

        fun markCallStart() = mark("callStart")
        fun markCallEnd() = mark("callEnd")
        fun markDnsStart() = mark("dnsStart")
        fun markDnsEnd() = mark("dnsEnd")
        fun markConnectStart() = mark("connectStart")
        fun markConnectEnd() = mark("connectEnd")
        fun markConnectFailed() = mark("connectEnd")
        fun markSecureConnectStart() = mark("secureStart")
        fun markSecureConnectEnd() = mark("secureEnd")
        fun markRequestHeadersStart() = mark("requestHeadersStart")
        fun markRequestHeadersEnd() = mark("requestHeadersEnd")
        fun markRequestBodyStart() = mark("requestBodyStart")
        fun markRequestBodyEnd() = mark("requestBodyEnd")
        fun markResponseHeadersStart() = mark("responseHeadersStart")
        fun markResponseHeadersEnd() = mark("responseHeadersEnd")
        fun markResponseBodyStart() = mark("bodyStart")
        fun markResponseBodyEnd() = mark("bodyEnd")

        fun dnsStartTime() = at("dnsStart")
        fun dnsEndTime() = at("dnsEnd")
        fun connectStartTime() = at("connectStart")
        fun connectEndTime() = at("connectEnd")
        fun secureConnectStartTime() = at("secureStart")
        fun secureConnectEndTime() = at("secureEnd")
        fun requestHeadersStartTime() = at("requestHeadersStart")
        fun responseHeadersStartTime() = at("responseHeadersStart")
        fun responseHeadersEndTime() = at("responseHeadersEnd")
        fun bodyStartTime() = at("bodyStart")
        fun bodyEndTime() = at("bodyEnd")
    }

    private class State {
        var stat: CallStat? = null
        val timing = Timing()
        var targetIp: String? = null
        var rtt: Long? = null
        var dnsType: Int? = null
        var networkType = 0
    }

    private val states: MutableMap<Call, State> = Collections.synchronizedMap(WeakHashMap())
    private val addressTypes: MutableMap<InetAddress, Int> = Collections.synchronizedMap(WeakHashMap())

    /** Remembers which DNS source gave the address. */
    fun recordDnsType(address: InetAddress, dnsType: Int) {
        addressTypes[address] = dnsType
    }

    fun dnsTypeOf(address: InetAddress): Int? = addressTypes[address]

    private fun state(call: Call) = states.getOrPut(call) { State() }

    fun setCallStat(call: Call, stat: CallStat) {
        state(call).stat = stat
    }

    fun getCallStat(call: Call): CallStat? = states[call]?.stat

    fun getTiming(call: Call): Timing? = state(call).timing

    fun getTargetIp(call: Call): String? = states[call]?.targetIp

    fun setTargetIp(call: Call, ip: String) {
        state(call).targetIp = ip
    }

    fun getRtt(call: Call): Long? = states[call]?.rtt

    fun setRtt(call: Call, rtt: Long) {
        state(call).rtt = rtt
    }

    fun getDnsType(call: Call): Int? = states[call]?.dnsType

    fun setDnsType(call: Call, type: Int) {
        state(call).dnsType = type
    }

    fun setNetworkType(call: Call, type: Int) {
        state(call).networkType = type
    }

    fun getNetworkType(call: Call): Int = states[call]?.networkType ?: 0
}
