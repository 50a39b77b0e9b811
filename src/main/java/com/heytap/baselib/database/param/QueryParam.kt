package com.heytap.baselib.database.param

/** Which rows a query reads; the selection's ? marks take the selectionArgs in order. */
class QueryParam(
    val selection: String? = null,
    val selectionArgs: Array<String>? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
