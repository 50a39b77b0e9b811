/*
 * Stand-in for com.heytap.nearx.okhttp3, the network library's OkHttp under its own package, which no
 * registry serves. It hands on to the served OkHttp 3: its types stand in directly, and the few
 * additions the library made are small classes over them.
 */
package com.heytap.nearx.okhttp3

typealias Address = okhttp3.Address
typealias Call = okhttp3.Call
typealias Connection = okhttp3.Connection
typealias Handshake = okhttp3.Handshake
typealias HttpUrl = okhttp3.HttpUrl
typealias Protocol = okhttp3.Protocol
typealias Request = okhttp3.Request
typealias Response = okhttp3.Response
typealias Route = okhttp3.Route
