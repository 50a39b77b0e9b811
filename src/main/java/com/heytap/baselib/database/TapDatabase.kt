/*
 * Stores entity objects in SQLite by reflection: createSql turns a class into a table definition,
 * values turns an object into ContentValues, and read builds an object back from a cursor row. The
 * helper creates the configured tables when the file is new. query, insert, update and delete pick
 * the table from the class, and doTransaction wraps a callback's calls in one transaction.
 */
package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.heytap.baselib.database.param.QueryParam
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * The entity classes of a DbConfig kept in SQLite. A class's table has its simple name and one
 * column per field that is neither static nor transient; values travel as parameters.
 */
class TapDatabase(context: Context, private val config: DbConfig) : ITapDatabase {

    private val helper = object : SQLiteOpenHelper(context, config.dbName, null, config.dbVersion) {
        override fun onCreate(db: SQLiteDatabase) {
            config.entities.distinct().forEach { db.execSQL(createSql(it)) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Any version change drops every configured table and creates it afresh, so stored
            // rows are lost.
            config.entities.distinct().forEach { db.execSQL("DROP TABLE IF EXISTS ${table(it)}") }
            onCreate(db)
        }
    }

    /**
     * SQLiteOpenHelper keeps the opened database, so each call gives the same one; the first call
     * creates or upgrades the tables.
     */
    private fun db(): SQLiteDatabase = helper.writableDatabase

    /** Runs the callback in a transaction, committed when it returns true. */
    fun doTransaction(callback: IDbTransactionCallback) {
        val db = db()
        db.beginTransaction()
        try {
            // The callback gets this object, so its calls reach the same database and join the
            // open transaction; returning false or throwing leaves it uncommitted and
            // endTransaction rolls it back.
            if (callback.onTransaction(this)) {
                db.setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
        }
    }

    override fun <T> query(param: QueryParam, clazz: Class<T>): List<T>? {
        // A null selection reads every row; no match gives an empty list, and use closes the
        // cursor on return.
        db().query(table(clazz), null, param.selection, param.selectionArgs, null, null, param.orderBy, param.limit)
            .use { cursor ->
                val rows = ArrayList<T>()
                while (cursor.moveToNext()) {
                    rows.add(read(cursor, clazz))
                }
                return rows
            }
    }

    override fun insert(entities: List<Any>, type: ITapDatabase.InsertType): List<Long>? {
        val conflict = if (type == ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT) {
            SQLiteDatabase.CONFLICT_REPLACE
        } else {
            SQLiteDatabase.CONFLICT_NONE
        }
        // Each entity goes to the table of its own class in a separate insert, so a list may mix
        // classes; ids come back in the list's order.
        return entities.map { db().insertWithOnConflict(table(it.javaClass), null, values(it), conflict) }
    }

    override fun update(values: ContentValues, where: String, clazz: Class<*>, whereArgs: Array<String>?): Int =
        db().update(table(clazz), values, where, whereArgs)

    override fun delete(where: String, clazz: Class<*>, whereArgs: Array<String>?): Int =
        db().delete(table(clazz), where, whereArgs)

    companion object {
        private fun table(clazz: Class<*>): String = clazz.simpleName

        private fun fields(clazz: Class<*>): List<Field> = clazz.declaredFields.filter {
            // Only fields declared on the class itself count, not inherited ones; making them
            // accessible lets private fields be read and set.
            !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic
        }.onEach { it.isAccessible = true }

        private fun column(field: Field): String = field.getAnnotation(Column::class.java)?.name ?: field.name

        private fun sqlType(type: Class<*>): String = when (type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType, Long::class.javaPrimitiveType,
            Long::class.javaObjectType, Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
            Double::class.javaPrimitiveType, Double::class.javaObjectType, Float::class.javaPrimitiveType,
            Float::class.javaObjectType -> "REAL"
            else -> "TEXT"
        }

        // For a class Note with fields int count and String title this gives CREATE TABLE IF NOT
        // EXISTS Note (_id INTEGER PRIMARY KEY AUTOINCREMENT, count INTEGER, title TEXT).
        private fun createSql(clazz: Class<*>): String =
            "CREATE TABLE IF NOT EXISTS ${table(clazz)} (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                fields(clazz).joinToString(", ") { "${column(it)} ${sqlType(it.type)}" } + ")"

        private fun values(entity: Any): ContentValues = ContentValues().apply {
            fields(entity.javaClass).forEach { field ->
                val name = column(field)
                when (val value = field.get(entity)) {
                    // A null field is stored as SQL NULL, a Boolean as 1 or 0, and a type with no
                    // put overload as its toString.
                    null -> putNull(name)
                    is Int -> put(name, value)
                    is Long -> put(name, value)
                    is Boolean -> put(name, if (value) 1 else 0)
                    is Double -> put(name, value)
                    is Float -> put(name, value)
                    else -> put(name, value.toString())
                }
            }
        }

        private fun <T> read(cursor: Cursor, clazz: Class<T>): T {
            // Needs a no-argument constructor; fields not filled below keep what it sets.
            val entity = clazz.getDeclaredConstructor().newInstance()
            fields(clazz).forEach { field ->
                val index = cursor.getColumnIndex(column(field))
                // A column absent from the cursor or holding NULL leaves the field as constructed,
                // so a primitive int stays 0.
                if (index < 0 || cursor.isNull(index)) return@forEach
                val value: Any = when (field.type) {
                    Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
                    Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
                    Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) != 0
                    Double::class.javaPrimitiveType, Double::class.javaObjectType -> cursor.getDouble(index)
                    Float::class.javaPrimitiveType, Float::class.javaObjectType -> cursor.getFloat(index)
                    else -> cursor.getString(index)
                }
                field.set(entity, value)
            }
            return entity
        }
    }
}
