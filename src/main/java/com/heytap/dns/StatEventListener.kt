/*
 * Collects per-call network timing and protocol statistics on top of an OkHttp-style event
 * pipeline while forwarding every callback it overrides to an optional delegate listener and a
 * QUIC tracker, and most of them to an event sink. callStart asks the stat helper for a CallStat
 * and binds it to the call through StatBridge; later callbacks look it up again and skip all stat
 * work when none was bound. Each phase first marks StatBridge's per-call timing, then derives
 * durations from its start and end marks. The duration fields live on this listener instance
 * rather than per call, so they stay consistent only while one call's events arrive in order.
 * Durations are flushed into the CallStat lists on a protocol retry, a failure or final response
 * headers.
 */
package com.heytap.dns

import android.os.SystemClock
import com.heytap.core.EventType
import com.heytap.core.event.CallEvent
import com.heytap.core.event.EventSink
import com.heytap.core.model.DnsTypeResolver
import com.heytap.core.util.intOrZero
import com.heytap.core.util.stringOrEmpty
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.Connection
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.okhttp3.Handshake
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.Protocol
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.tap.ConnectionReporter
import com.heytap.nearx.tap.QuicConnection
import com.heytap.nearx.tap.QuicTracker
import com.heytap.nearx.tap.StatBridge
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import com.heytap.nearx.taphttp.statitics.bean.ExtraTime
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Every callback calls super, then the delegate, then the sink, then the QUIC tracker, and only
 * then touches timing and stats, so the other listeners see the event before any stat is reported.
 */
class StatEventListener(
    private val delegate: EventListener?,
    private val listener: EventSink?,
    private val statHelper: HttpStatHelper?
) : EventListener() {

    /**
     * Latest DNS, connect, TLS, request and response-header durations in milliseconds as timing
     * differences; zero means the phase has not been measured since the last reset.
     */
    private var dnsTime: Long = 0
    private var connectTime: Long = 0
    private var tlsTime: Long = 0
    private var requestTime: Long = 0
    private var responseHeaderTime: Long = 0
    /**
     * Holds durations of repeated DNS, connect or TLS phases; its string form is appended to
     * httpStat.extraTimes on connectionAcquired or connectFailed and then reset.
     */
    private var extraTime: ExtraTime = ExtraTime()
    /**
     * Built only when a stat helper exists, so with a null helper every quicTracker call below is
     * skipped.
     */
    private val quicTracker = statHelper?.let { QuicTracker(it) }

    /**
     * Creates a fresh wrapper for each event sent to the sink; no wrapper is kept between events.
     */
    private fun wrapCall(call: Call): CallEvent {
        return CallEventWrapper(call)
    }

    private fun bindStat(call: Call, stat: CallStat) {
        StatBridge.setCallStat(call, stat)
    }

    /**
     * Appends the current five durations as one entry per list, so each flush adds exactly one
     * attempt's values; it is called from newSteam, callFailed and responseHeadersEnd.
     */
    private fun recordTimes(stat: CallStat) {
        stat.httpStat.dnsTimes.add(dnsTime)
        stat.httpStat.connectTimes.add(connectTime)
        stat.httpStat.tlsTimes.add(tlsTime)
        stat.httpStat.requestTimes.add(requestTime)
        stat.httpStat.responseHeaderTimes.add(responseHeaderTime)
    }

    private fun isQuicProtocol(protocolName: String): Boolean {
        return protocolName.equals("QUIC", ignoreCase = true)
    }

    private fun getCallStat(call: Call): CallStat? {
        return StatBridge.getCallStat(call)
    }

    /**
     * Zeroes the durations and per-attempt QUIC fields and restarts the QUIC clock at the current
     * uptime, so the next attempt is measured from here.
     */
    private fun resetTimes(stat: CallStat) {
        dnsTime = 0
        connectTime = 0
        tlsTime = 0
        requestTime = 0
        responseHeaderTime = 0
        extraTime.reset()
        stat.commonStat.protocol = ""
        stat.quicStat.quicStartTime = SystemClock.uptimeMillis()
        stat.quicStat.quicDnsTime = 0
        stat.quicStat.quicConnectTime = 0
        stat.quicStat.quicHeaderTime = 0
        stat.quicStat.quicErrorMessage.clear()
    }

    /**
     * Body time is bodyEndTime minus bodyStartTime, written to quicStat or httpStat depending on
     * whether the recorded protocol is QUIC, and reported as successful.
     */
    override fun callEnd(call: Call) {
        super.callEnd(call)
        delegate?.callEnd(call)
        listener?.onEvent(EventType.CALL_END, wrapCall(call))
        quicTracker?.callEnd(call)
        // The end mark is set before the stat block reads the timing, so both branches see this
        // call's end.
        StatBridge.getTiming(call)?.markCallEnd()

        getCallStat(call)?.let { stat ->
            if (isQuicProtocol(stat.commonStat.protocol)) {
                val timing = StatBridge.getTiming(call)
                if (timing != null) {
                    stat.quicStat.quicBodyTime = timing.bodyEndTime() - timing.bodyStartTime()
                    statHelper?.callQuicBody(stat, true)
                }
            } else {
                val timing = StatBridge.getTiming(call)
                if (timing != null) {
                    stat.httpStat.bodyTime = timing.bodyEndTime() - timing.bodyStartTime()
                    statHelper?.callHttpBody(stat, true)
                }
            }
        }
    }

    /**
     * A failure has no response headers, so requestTime is taken up to the response-header start
     * and responseHeaderTime is forced to 0 before the times are flushed.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        delegate?.callFailed(call, ioe)
        listener?.onEvent(EventType.CALL_FAILED, wrapCall(call), ioe)
        quicTracker?.callFailed(call, ioe)
        StatBridge.getTiming(call)?.markCallEnd()

        getCallStat(call)?.let { stat ->
            statHelper?.callException(stat, ioe)
            StatBridge.getTiming(call)?.let { timing ->
                requestTime = timing.responseHeadersStartTime() - timing.requestHeadersStartTime()
                responseHeaderTime = 0
                recordTimes(stat)
            }
            // The call and its body are both reported as unsuccessful; the exception itself was
            // reported by callException just above.
            statHelper?.callEnd(stat, false)
            if (isQuicProtocol(stat.commonStat.protocol)) {
                statHelper?.callQuicBody(stat, false)
            } else {
                statHelper?.callHttpBody(stat, false)
            }
        }
    }

    /**
     * The returned CallStat, if any, is bound to the call here; without this binding every
     * getCallStat below returns null and no stats are written for the call.
     */
    override fun callStart(call: Call) {
        super.callStart(call)
        delegate?.callStart(call)
        listener?.onEvent(EventType.CALL_START, wrapCall(call))
        quicTracker?.callStart(call)
        StatBridge.getTiming(call)?.markCallStart()

        val url: HttpUrl = call.request().url
        statHelper?.callStart(url.host(), url.encodedPath(), call.request().networkType())?.let {
            bindStat(call, it)
        }
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        delegate?.connectEnd(call, inetSocketAddress, proxy, protocol)
        // A null protocol is replaced by a plain Any() so the sink always receives a non-null
        // argument.
        listener?.onEvent(
            EventType.CONNECTION_END,
            wrapCall(call),
            inetSocketAddress,
            proxy,
            protocol ?: Any(),
            call.request().url.toString()
        )
        quicTracker?.connectEnd(call, inetSocketAddress, proxy, protocol)
        StatBridge.getTiming(call)?.markConnectEnd()

        // Example: a first connect of 120 ms finds connectTime 0, so it only sets connectTime to
        // 120; a second connect of 80 ms finds 120, stores 80 in extraTime and then replaces
        // connectTime with 80.
        getCallStat(call)?.let { stat ->
            StatBridge.getTiming(call)?.let { timing ->
                val time = timing.connectEndTime() - timing.connectStartTime()
                // a second connect attempt goes into the extra times
                if (connectTime > 0) {
                    extraTime.setConnect(time)
                }
                connectTime = time
                stat.quicStat.quicConnectTime = time
            }
        }
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        delegate?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        listener?.onEvent(EventType.CONNECTION_FAILED, wrapCall(call), inetSocketAddress, proxy, ioe)
        quicTracker?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        StatBridge.getTiming(call)?.markConnectFailed()

        // The QUIC round-trip time is read while the protocol still holds the previous value,
        // because the next step overwrites it with this attempt's protocol, or "HTTP" when none is
        // given.
        getCallStat(call)?.let { stat ->
            stat.commonStat.targetIp = StatBridge.getTargetIp(call) ?: ""
            if (isQuicProtocol(stat.commonStat.protocol)) {
                stat.quicStat.quicRtt = StatBridge.getRtt(call) ?: 0L
            }
            stat.commonStat.protocol = protocol?.name ?: "HTTP"
            // Repeated-phase durations gathered so far are flushed with this failed attempt and
            // cleared for the next one.
            stat.httpStat.extraTimes.add(extraTime.toString())
            extraTime.reset()
            // A missing DNS type is mapped to 0 by intOrZero before it is resolved.
            statHelper?.connFailed(
                stat,
                inetSocketAddress.address?.hostAddress.stringOrEmpty(),
                DnsTypeResolver.fromValue(StatBridge.getDnsType(call).intOrZero()),
                ioe
            )
        }
    }

    /**
     * Only forwarded; no timing is marked and the sink gets no event for socket completion.
     */
    override fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectSocketEnd(call, inetSocketAddress, proxy)
        delegate?.connectSocketEnd(call, inetSocketAddress, proxy)
        quicTracker?.connectSocketEnd(call, inetSocketAddress, proxy)
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        delegate?.connectStart(call, inetSocketAddress, proxy)
        listener?.onEvent(EventType.CONNECTION_START, wrapCall(call), inetSocketAddress, proxy)
        quicTracker?.connectStart(call, inetSocketAddress, proxy)
        StatBridge.getTiming(call)?.markConnectStart()
        // Clears any round-trip time left from an earlier attempt, so connectFailed reports 0
        // unless a QUIC connection later stores its own value.
        StatBridge.setRtt(call, 0)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        delegate?.connectionAcquired(call, connection)
        // The network of the route is stored on the call before any stat work, so it is set even
        // when no CallStat is bound.
        StatBridge.setNetworkType(call, connection.route().address().network)
        listener?.onEvent(
            EventType.CONNECTION_ACQUIRED,
            wrapCall(call),
            connection.route().socketAddress() ?: ""
        )
        quicTracker?.connectionAcquired(call, connection)

        // Computed outside the stat block so ConnectionReporter at the end receives the target
        // address even for calls without a CallStat.
        val targetIp = connection.route().socketAddress().address?.hostAddress.stringOrEmpty()
        getCallStat(call)?.let { stat ->
            stat.commonStat.targetIp = targetIp
            stat.commonStat.protocol = connection.protocol()?.name.stringOrEmpty()
            stat.httpStat.extraTimes.add(extraTime.toString())
            extraTime.reset()
            // The DNS type of the route is mapped through intOrZero, so a missing value resolves
            // as 0.
            statHelper?.connAcquire(
                stat,
                connection.route().socketAddress().address?.hostAddress
                    .stringOrEmpty(),
                DnsTypeResolver.fromValue(connection.route().dnsType.intOrZero()),
                connection.route().address().network
            )

            // Only QUIC connections provide a round-trip time; it is saved both on the call and in
            // quicStat.
            if (connection is QuicConnection) {
                val rtt = connection.rtt()
                StatBridge.setRtt(call, rtt)
                stat.quicStat.quicRtt = rtt
            }

            // A host name cached with the address replaces the domain set in dnsStart; getHostString
            // never looks one up, and an address without a name keeps that domain.
            connection.route().socketAddress().let { socket ->
                socket.hostString?.takeIf { it != socket.address?.hostAddress }?.let { hostName ->
                    stat.quicStat.quicDomain = hostName
                }
            }
        }
        ConnectionReporter.recordTargetIp(call.request(), targetIp)
    }

    /**
     * Only forwarded; releasing a connection changes no timing or stats.
     */
    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        delegate?.connectionReleased(call, connection)
        listener?.onEvent(EventType.CONNECTION_RELEASED, wrapCall(call), connection)
        quicTracker?.connectionReleased(call, connection)
    }

    /**
     * Same pattern as connectEnd: a second DNS end while dnsTime is already non-zero stores the
     * new duration in extraTime before dnsTime is overwritten.
     */
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        delegate?.dnsEnd(call, domainName, inetAddressList)
        listener?.onEvent(EventType.DNS_END, wrapCall(call), domainName, inetAddressList)
        quicTracker?.dnsEnd(call, domainName, inetAddressList)
        StatBridge.getTiming(call)?.markDnsEnd()

        getCallStat(call)?.let { stat ->
            StatBridge.getTiming(call)?.let { timing ->
                val time = timing.dnsEndTime() - timing.dnsStartTime()
                if (dnsTime > 0) {
                    extraTime.setDns(time)
                }
                dnsTime = time
                stat.quicStat.quicDnsTime = time
            }
        }
    }

    /**
     * The domain stored here stays in quicDomain unless connectionAcquired later finds a cached
     * host name on the route address.
     */
    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        delegate?.dnsStart(call, domainName)
        listener?.onEvent(EventType.DNS_START, wrapCall(call), domainName)
        quicTracker?.dnsStart(call, domainName)
        StatBridge.getTiming(call)?.markDnsStart()
        getCallStat(call)?.let { stat ->
            stat.quicStat.quicDomain = domainName
        }
    }

    /**
     * Runs before the next attempt's events, so the previous attempt's durations must still be in
     * the fields.
     */
    override fun newSteam(call: Call) {
        super.newSteam(call)
        delegate?.newSteam(call)
        quicTracker?.newSteam(call)
        getCallStat(call)?.let { stat ->
            // a retry over another protocol: flush the times of the previous attempt
            if (stat.commonStat.protocols.size > 1) {
                // recordTimes must run before resetTimes, which zeroes the fields it reads.
                recordTimes(stat)
                resetTimes(stat)
            }
        }
    }

    /**
     * Request-body events only mark timing; no duration is derived from them in this class.
     */
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        delegate?.requestBodyEnd(call, byteCount)
        listener?.onEvent(EventType.REQUEST_BODY_END, wrapCall(call), byteCount)
        quicTracker?.requestBodyEnd(call, byteCount)
        StatBridge.getTiming(call)?.markRequestBodyEnd()
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        delegate?.requestBodyStart(call)
        listener?.onEvent(EventType.REQUEST_BODY_START, wrapCall(call))
        quicTracker?.requestBodyStart(call)
        StatBridge.getTiming(call)?.markRequestBodyStart()
    }

    /**
     * Only forwarded; the sink gets no event and no timing is marked.
     */
    override fun requestEnd(call: Call, success: Boolean) {
        super.requestEnd(call, success)
        delegate?.requestEnd(call, success)
        quicTracker?.requestEnd(call, success)
    }

    /**
     * The headers-end mark is set here, but the durations in this class measure from the
     * request-headers start.
     */
    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        delegate?.requestHeadersEnd(call, request)
        listener?.onEvent(EventType.REQUEST_HEADER_END, wrapCall(call), request)
        quicTracker?.requestHeadersEnd(call, request)
        StatBridge.getTiming(call)?.markRequestHeadersEnd()
    }

    /**
     * This mark is the common start for requestTime in responseHeadersStart and callFailed and for
     * the header times in responseHeadersEnd.
     */
    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        delegate?.requestHeadersStart(call)
        listener?.onEvent(EventType.REQUEST_HEADER_START, wrapCall(call))
        quicTracker?.requestHeadersStart(call)
        StatBridge.getTiming(call)?.markRequestHeadersStart()
    }

    /**
     * The response-body marks set here and in responseBodyStart are turned into body time only in
     * callEnd.
     */
    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        delegate?.responseBodyEnd(call, byteCount)
        listener?.onEvent(EventType.RESPONSE_BODY_END, wrapCall(call), byteCount)
        quicTracker?.responseBodyEnd(call, byteCount)
        StatBridge.getTiming(call)?.markResponseBodyEnd()
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        delegate?.responseBodyStart(call)
        listener?.onEvent(EventType.RESPONSE_BODY_START, wrapCall(call))
        quicTracker?.responseBodyStart(call)
        StatBridge.getTiming(call)?.markResponseBodyStart()
    }

    /**
     * Only forwarded; the response outcome itself is handled in responseHeadersEnd and callEnd.
     */
    override fun responseEnd(call: Call, success: Boolean, response: Response?) {
        super.responseEnd(call, success, response)
        delegate?.responseEnd(call, success, response)
        quicTracker?.responseEnd(call, success, response)
    }

    /**
     * The response code is recorded by ConnectionReporter before the stat lookup, so it is
     * recorded even for calls without a CallStat.
     */
    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        delegate?.responseHeadersEnd(call, response)
        listener?.onEvent(EventType.RESPONSE_HEADER_END, wrapCall(call), response)
        quicTracker?.responseHeadersEnd(call, response)
        StatBridge.getTiming(call)?.markResponseHeadersEnd()
        ConnectionReporter.recordResponseCode(call.request(), response.code.intOrZero())

        getCallStat(call)?.let { stat ->
            val code = response.code.intOrZero()
            statHelper?.callResponseHeadersEnd(stat, code)
            StatBridge.getTiming(call)?.let { timing ->
                if (isQuicProtocol(stat.commonStat.protocol)) {
                    // QUIC header time spans from request-headers start to response-headers end;
                    // the same value becomes responseHeaderTime for every protocol.
                    stat.quicStat.quicHeaderTime = timing.responseHeadersEndTime() - timing.requestHeadersStartTime()
                    statHelper?.callQuicEnd(stat, true)
                }
                responseHeaderTime = timing.responseHeadersEndTime() - timing.requestHeadersStartTime()
            }
            // redirects are followed by another request, so the call is not finished yet
            if (code in 300..399) return@let
            // Example: code 200 or 404 falls outside 300..399 and is flushed and reported as a
            // successful call; code 302 returns above and leaves the durations for the redirected
            // request.
            recordTimes(stat)
            statHelper?.callEnd(stat, true)
            stat.bodyException = true
        }
    }

    /**
     * Example: request headers marked at 1000 ms and response headers starting at 1250 ms give a
     * requestTime of 250 ms.
     */
    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        delegate?.responseHeadersStart(call)
        listener?.onEvent(EventType.RESPONSE_HEADER_START, wrapCall(call))
        quicTracker?.responseHeadersStart(call)
        StatBridge.getTiming(call)?.markResponseHeadersStart()
        getCallStat(call)?.let {
            StatBridge.getTiming(call)?.let { timing ->
                requestTime = timing.responseHeadersStartTime() - timing.requestHeadersStartTime()
            }
        }
    }

    /**
     * A null handshake is passed to the sink as a plain Any(), keeping the argument non-null.
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        delegate?.secureConnectEnd(call, handshake)
        listener?.onEvent(EventType.SECURE_CONNECT_END, wrapCall(call), handshake ?: Any(), call.request().url.toString())
        quicTracker?.secureConnectEnd(call, handshake)
        StatBridge.getTiming(call)?.markSecureConnectEnd()

        // TLS follows the same rule as DNS and connect: a second handshake moves its duration to
        // extraTime; unlike those, the value is not copied into quicStat.
        getCallStat(call)?.let {
            StatBridge.getTiming(call)?.let { timing ->
                val time = timing.secureConnectEndTime() - timing.secureConnectStartTime()
                if (tlsTime > 0) {
                    extraTime.setTls(time)
                }
                tlsTime = time
            }
        }
    }

    /**
     * Marks the TLS start that secureConnectEnd subtracts from its end mark.
     */
    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        delegate?.secureConnectStart(call)
        listener?.onEvent(EventType.SECURE_CONNECT_START, wrapCall(call))
        quicTracker?.secureConnectStart(call)
        StatBridge.getTiming(call)?.markSecureConnectStart()
    }
}
