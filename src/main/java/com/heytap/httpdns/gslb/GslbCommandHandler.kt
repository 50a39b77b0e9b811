/*
 * Acts on GSLB commands that arrive in a response header and runs them on the device executor. A
 * per-host and a global version are kept in SharedPreferences, and buildHeaders reports them on
 * later requests. onGslbHeader splits the header on ';', skips a host that already has a batch
 * running, and hands the batch to handleCommands. handleCommands parses each "code,version,args"
 * entry, orders the entries with CommandOrderComparator, and lets CommandSelector choose global
 * and host commands using the stored versions. A version is saved only after its command reports
 * it was handled.
 */
package com.heytap.httpdns.gslb

import android.content.SharedPreferences
import android.net.Uri
import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.util.TimeUtil
import com.heytap.common.util.intOrZero
import com.heytap.common.util.stringOrEmpty
import com.heytap.httpdns.HttpDnsManager
import com.heytap.httpdns.env.DeviceResource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

internal class GslbCommandHandler(private val httpDnsCore: HttpDnsManager) {

    private val deviceResource: DeviceResource = httpDnsCore.getDeviceResource()
    private val logger: Logger = deviceResource.logger
    private val executor: ExecutorService = deviceResource.executor
    /**
     * Maps a host to the header value of its batch in progress; the entry is removed once
     * handleCommands finishes.
     */
    private val runningCommands: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    private val preferences = deviceResource.preferences
    /**
     * Serializes global commands, which can arrive for different hosts on different executor
     * threads.
     */
    private val lock = Any()

    private fun handleCommands(url: Uri, commands: List<String>) {
        // onGslbHeader has already returned for a null or empty host, so the non-null assertion
        // holds on that path.
        val host = url.host!!
        val forceLocalDns = preferences.getBoolean("gslb_force_local_dns_${host}", false)
        logger.debug(TAG, "origin commands is $commands")
        logger.debug(TAG, "forceLocalDns status: $forceLocalDns, hostVersion:${getHostVersion(host)}, global version:${getGlobalVersion()}")
        val selector = CommandSelector(getHostVersion(host), getGlobalVersion(), host, !forceLocalDns)

        // Entries with fewer than two fields, or a non-numeric code or version, are dropped. For
        // example, "3,12,a,b" becomes code 3, version 12 and args [a, b], while "5" is discarded.
        commands.mapNotNull { commandStr ->
            commandStr.split(",".toRegex())
                .dropLastWhile { part -> part.isEmpty() }
                .takeIf {
                    it.size >= 2
                }?.let { parts ->
                    val code = parts[0].toIntOrNull() ?: return@mapNotNull null
                    val version = parts[1].toLongOrNull() ?: return@mapNotNull null
                    val args = parts.toMutableList()
                    args.removeAt(0)
                    args.removeAt(0)
                    GslbCommand(code, version, args)
                }
        }
            .sortedWith(CommandOrderComparator())
            .forEach {
                selector.add(it)
            }
        // Global commands all run before any host command.
        val globalCommands = selector.globalCommands()
        logger.debug(TAG, "available global commands is $globalCommands")
        globalCommands.forEach {
            executeGlobalCommand(host, it)
        }

        val hostCommands = selector.hostCommands()
        logger.debug(TAG, "available host commands is $hostCommands")
        hostCommands.forEach {
            executeHostCommand(host, it)
        }
    }

    /**
     * Only CMD_RESET_DN_LIST_5 is acted on here. For any other code isHandled stays false, so its
     * version is not recorded.
     */
    private fun executeGlobalCommand(host: String, command: GslbCommand) {
        logger.debug(TAG, "execute Global Command:${command.code.commandName()} info:$command")
        synchronized(lock) {
            var isHandled = false
            when (command.code) {
                CMD_RESET_DN_LIST_5 -> {
                    isHandled = httpDnsCore.triggerDnsRefresh(true, true)
                }
            }
            if (isHandled) {
                preferences.globalVersion(command.version)
            }
        }
    }

    /**
     * Host commands are ignored for hosts outside the white list, and their versions are left
     * unchanged.
     */
    private fun executeHostCommand(host: String, command: GslbCommand) {
        val hostWhiteListed = httpDnsCore.isHostWhiteListed(host)

        if (!hostWhiteListed) {
            logger.debug(TAG, "ignore host cmd by not in the white list")
            return
        }

        var isHandled = false
        logger.debug(TAG, "will execute host cmd:${command.code.commandName()} info:$command")
        when (command.code) {
            CMD_RESET_DN_UNIT_SET_1 -> {
                isHandled = httpDnsCore.refreshHost(host, true)
            }

            CMD_FORCE_LOCAL_DNS_2 -> {
                // Codes 2 and 6 set and clear the same per-host flag, which handleCommands and
                // buildHeaders both read.
                preferences.edit().putBoolean("gslb_force_local_dns_$host", true).apply()
                isHandled = true
            }

            CMD_RESET_IP_LIST_3 -> {
                isHandled = httpDnsCore.updateHostCache(host, true)
            }

            CMD_DIRECT_DN_UNIT_SET_4 -> {
                // Needs at least three args but uses only the first as the unit set. It expires
                // one hour (3600000 ms) from now and is passed as locked.
                if (command.args?.size.intOrZero() >= 3) {
                    isHandled = httpDnsCore.updateDnSet(host, command.args!![0].stringOrEmpty(), TimeUtil.currentTimeMillis() + 3600000, DnsType.TYPE_HTTP.value.toString(), true)
                }
            }

            CMD_RESUME_HTTP_DNS_6 -> {
                preferences.edit().putBoolean("gslb_force_local_dns_$host", false).apply()
                isHandled = true
            }
        }

        if (isHandled) {
            preferences.hostVersion(host, command.version)
        }
    }

    /**
     * TAP-GSLB carries "hostVersion,globalVersion", for example "7,3", or "0,0" before any command
     * was handled. LOCAL-DNS is added only while the host's force-local flag is set.
     */
    fun buildHeaders(host: String): MutableMap<String, String> {
        val headerValues = mutableMapOf<String, String>()
        headerValues["TAP-GSLB"] = ""
        val versionInfo = "${getHostVersion(host)},${getGlobalVersion()}"
        headerValues["TAP-GSLB"] = versionInfo
        if (preferences.getBoolean("gslb_force_local_dns_$host", false)) {
            headerValues["LOCAL-DNS"] = "1"
        }
        return headerValues
    }


    /**
     * apply() writes in the background, so the new version is readable from preferences at once
     * but may not yet be on disk.
     */
    fun SharedPreferences.globalVersion(version: Long) {
        edit().putLong(globalVersionKey, version).apply()
    }

    fun SharedPreferences.hostVersion(host: String, version: Long) {
        edit().putLong(hostVersionKeyPrefix + host, version).apply()
    }

    fun onGslbHeader(url: Uri, headerValue: String) {
        val host = url.host ?: ""
        val commands = headerValue.split(";")

        if (commands.isEmpty() || host.isEmpty()) {
            logger.debug(TAG, "gslb headerValue or host is null or empty ")
            return
        }

        // A quick early exit. The putIfAbsent below decides for real, in case two headers for the
        // same host pass this check together.
        if (runningCommands.containsKey(host)) {
            val runningCommand = runningCommands[host]
            logger.debug(TAG, "$host gslb cmd:$runningCommand is running")
            return
        }

        executor.execute {
            // Only the task that inserted the entry runs the batch and later removes it; a task
            // that finds another batch's value does nothing.
            val old = runningCommands.putIfAbsent(host, headerValue)
            if (old == null || old.isEmpty()) {
                handleCommands(url, commands)
                runningCommands.remove(host)
            }
        }
    }

    /**
     * Returns 0 when no global command has been recorded.
     */
    fun getGlobalVersion(): Long {
        return preferences.getLong(globalVersionKey, 0)
    }

    /**
     * Host versions are stored under the prefix followed by the host name, and return 0 when none
     * exists.
     */
    fun getHostVersion(host: String): Long {
        return preferences.getLong(hostVersionKeyPrefix + host, 0)
    }

    companion object CommandNames {

        private const val TAG = "Glsb Command Handler"

        var globalVersionKey = "gslb_cmd_ver_global"
        var hostVersionKeyPrefix = "gslb_cmd_ver_host_"
        private const val execTimeKey = "gslb_cmd_ver_global_exec_time"

        private const val CMD_RESET_DN_UNIT_SET_1 = 1
        private const val CMD_FORCE_LOCAL_DNS_2 = 2
        private const val CMD_RESET_IP_LIST_3 = 3
        private const val CMD_DIRECT_DN_UNIT_SET_4 = 4
        const val CMD_RESET_DN_LIST_5 = 5
        const val CMD_RESUME_HTTP_DNS_6 = 6

        /**
         * Used only in logs; an unknown code is printed as its number.
         */
        private fun Int.commandName(): String {
            return when (this) {
                CMD_RESET_DN_UNIT_SET_1 -> "CMD_RESET_DN_UNIT_SET_1"
                CMD_FORCE_LOCAL_DNS_2 -> "CMD_FORCE_LOCAL_DNS_2"
                CMD_RESET_IP_LIST_3 -> "CMD_RESET_IP_LIST_3"
                CMD_DIRECT_DN_UNIT_SET_4 -> "CMD_DIRECT_DN_UNIT_SET_4"
                CMD_RESET_DN_LIST_5 -> "CMD_RESET_DN_LIST_5"
                CMD_RESUME_HTTP_DNS_6 -> "CMD_RESUME_HTTP_DNS_6"
                else -> this.toString()
            }
        }
    }
}
