package com.heytap.baselib.database

import android.content.ContentValues
import com.heytap.baselib.database.param.QueryParam

/** Rows of entity classes: each class is a table, each stored field a column. */
interface ITapDatabase {

    enum class InsertType { TYPE_INSERT, TYPE_INSERT_REPLACE_ON_CONFLICT }

    fun <T> query(param: QueryParam, clazz: Class<T>): List<T>?

    /** The new row ids, -1 for a row not written. */
    fun insert(entities: List<Any>, type: InsertType): List<Long>?

    fun update(values: ContentValues, where: String, clazz: Class<*>, whereArgs: Array<String>? = null): Int

    fun delete(where: String, clazz: Class<*>, whereArgs: Array<String>? = null): Int
}
