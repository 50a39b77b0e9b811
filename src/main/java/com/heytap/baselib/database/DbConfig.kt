package com.heytap.baselib.database

/** A database file, its schema version and the entity classes it keeps, one table each. */
class DbConfig(val dbName: String, val dbVersion: Int, val entities: Array<Class<*>>)
