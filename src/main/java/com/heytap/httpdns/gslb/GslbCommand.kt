package com.heytap.httpdns.gslb

import com.heytap.httpdns.gslb.GslbCommandHandler.CommandNames.CMD_RESET_DN_LIST_5
import com.heytap.httpdns.gslb.GslbCommandHandler.CommandNames.CMD_RESUME_HTTP_DNS_6

/** One command of a TAP-GSLB header: "code,version[,args...]". */
data class GslbCommand(val code: Int, val version: Long, val args: List<String>?)

/** Older commands first, so a newer one of the same code wins. */
class CommandOrderComparator : Comparator<GslbCommand> {
    override fun compare(a: GslbCommand, b: GslbCommand): Int =
        compareValuesBy(a, b, { it.version }, { it.code })
}

/**
 * Keeps the commands newer than the versions already run, the newest per code: code 5 is global,
 * the rest are for the host. While the host is sent to the system resolver, only the command
 * that resumes HTTP DNS (6) is kept for it.
 */
class CommandSelector(
    private val hostVersion: Long,
    private val globalVersion: Long,
    private val host: String,
    private val hostCommandsEnabled: Boolean
) {
    private val global = LinkedHashMap<Int, GslbCommand>()
    private val hostCommands = LinkedHashMap<Int, GslbCommand>()

    fun add(command: GslbCommand) {
        if (command.code == CMD_RESET_DN_LIST_5) {
            if (command.version > globalVersion) global[command.code] = command
        } else if (command.version > hostVersion && (hostCommandsEnabled || command.code == CMD_RESUME_HTTP_DNS_6)) {
            hostCommands[command.code] = command
        }
    }

    fun globalCommands(): List<GslbCommand> = global.values.toList()

    fun hostCommands(): List<GslbCommand> = hostCommands.values.toList()
}
