/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

/** The cloud config that carries the GSLB rules, known by its key. */
class GslbConfig
