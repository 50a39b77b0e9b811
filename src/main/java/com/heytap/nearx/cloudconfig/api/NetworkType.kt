/*
 * Gives the network type string used when there is no connection.
 */
package com.heytap.nearx.cloudconfig.api

object NetworkType {
    /**
     * Matches the value network.NetworkHelper returns when disconnected.
     */
    fun noNetwork(): String = "UNKNOWN"
}
