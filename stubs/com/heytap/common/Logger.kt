/*
 * Stand-in for com.heytap.common, the shared code of the network library, which no registry
 * serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.common

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/** Writes to the Android log at its level and above, and hands every line to the hooks. */
class Logger(private val level: LogLevel = LogLevel.LEVEL_WARNING) {

    /** Sees every line at or above the level. */
    fun interface ILogHook {
        fun onLog(level: LogLevel, tag: String, msg: String, throwable: Throwable?)
    }

    private val hooks = CopyOnWriteArrayList<ILogHook>()

    fun addHook(hook: ILogHook) {
        hooks.add(hook)
    }

    fun log(tagName: String, msg: String) = print(LogLevel.LEVEL_INFO, tagName, msg, null)

    fun v(tagName: String, msg: String, throwable: Throwable? = null) = print(LogLevel.LEVEL_VERBOSE, tagName, msg, throwable)

    fun d(tagName: String, msg: String, throwable: Throwable? = null) = print(LogLevel.LEVEL_DEBUG, tagName, msg, throwable)

    fun i(tagName: String, msg: String, throwable: Throwable? = null) = print(LogLevel.LEVEL_INFO, tagName, msg, throwable)

    fun w(tagName: String, msg: String, throwable: Throwable? = null) = print(LogLevel.LEVEL_WARNING, tagName, msg, throwable)

    fun e(tagName: String, msg: String, throwable: Throwable? = null) = print(LogLevel.LEVEL_ERROR, tagName, msg, throwable)

    fun verbose(tagName: String, msg: String, throwable: Throwable? = null) = v(tagName, msg, throwable)

    fun debug(tagName: String, msg: String, throwable: Throwable? = null) = d(tagName, msg, throwable)

    fun info(tagName: String, msg: String, throwable: Throwable? = null) = i(tagName, msg, throwable)

    fun warn(tagName: String, msg: String, throwable: Throwable? = null) = w(tagName, msg, throwable)

    fun error(tagName: String, msg: String, throwable: Throwable? = null) = e(tagName, msg, throwable)

    private fun print(at: LogLevel, tag: String, msg: String, throwable: Throwable?) {
        if (at < level || level == LogLevel.LEVEL_NONE) return
        val priority = when (at) {
            LogLevel.LEVEL_VERBOSE -> Log.VERBOSE
            LogLevel.LEVEL_DEBUG -> Log.DEBUG
            LogLevel.LEVEL_INFO -> Log.INFO
            LogLevel.LEVEL_WARNING -> Log.WARN
            else -> Log.ERROR
        }
        try {
            Log.println(priority, tag, if (throwable == null) msg else msg + "\n" + Log.getStackTraceString(throwable))
        } catch (ignored: Throwable) {
        }
        hooks.forEach { it.onLog(at, tag, msg, throwable) }
    }
}
