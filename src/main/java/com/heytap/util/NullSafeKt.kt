package com.heytap.util

/**
 * Null maps to 0 and 8: null maps to the empty string; the other values pass through unchanged.
 */
fun intOrZero(value: Int?): Int = value ?: 0

fun longOrZero(value: Long?): Long = value ?: 0L

fun stringOrEmpty(value: String?): String = value ?: ""
