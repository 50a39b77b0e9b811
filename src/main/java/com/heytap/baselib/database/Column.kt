package com.heytap.baselib.database

/** The column a field is stored in, when its name differs from the field's. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val name: String)
