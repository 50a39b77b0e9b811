package com.heytap.nearx.cloudconfig.annotation

/** The parameter is a country code matched against the field of that name. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class CountryCode(val fieldName: String)
