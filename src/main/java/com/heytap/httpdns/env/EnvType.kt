/*
 * The server environments. Only RELEASE counts as a non-test environment.
 */
package com.heytap.httpdns.env

enum class EnvType { RELEASE, TEST, DEV }
