package com.heytap.nearx.cloudconfig.anotation

/** The field holds column "data<index>" of a database config. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int)
