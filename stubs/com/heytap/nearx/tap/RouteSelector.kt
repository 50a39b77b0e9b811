/*
 * Stand-in for com.heytap.nearx.tap, the network library's transport layer, which no registry
 * serves: only the members this project calls, doing the plain local work over the served OkHttp.
 */
package com.heytap.nearx.tap

import com.heytap.nearx.okhttp3.Route

class RouteSelector {
    /** The routes to try, in order. */
    class Selection(private val routes: List<Route>) {
        private var next = 0

        fun all(): List<Route> = routes

        fun hasNext(): Boolean = next < routes.size

        fun next(): Route = routes[next++]
    }
}
