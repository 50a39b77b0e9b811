/*
 * Stand-in for com.heytap.core, the network library's event core, which no registry serves: only
 * the members this project calls.
 */
package com.heytap.core.util

fun Int?.intOrZero(): Int = this ?: 0

fun String?.stringOrEmpty(): String = this ?: ""
