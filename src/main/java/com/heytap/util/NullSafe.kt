package com.heytap.util

/**
 * Null maps to 0 or to the empty string; other values pass through unchanged.
 */
fun intOrZero(value: Int?): Int = value ?: 0

fun longOrZero(value: Long?): Long = value ?: 0L

fun stringOrEmpty(value: String?): String = value ?: ""
