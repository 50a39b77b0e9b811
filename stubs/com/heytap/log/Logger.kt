/*
 * Stand-in for the network library (com.heytap.log, .logging, .baselib.utils, .nearx.net), which no
 * registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.log

typealias Logger = com.heytap.common.Logger
