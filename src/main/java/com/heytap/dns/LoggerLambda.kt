/*
 * Returns the logger of the holder's current center on each call, or null when there is no center.
 */
package com.heytap.dns

import com.heytap.common.Logger

private class LoggerLambda(private val holder: CenterHolder) : () -> Logger? {
    override fun invoke(): Logger? {
        return holder.center()?.logger
    }
}
