/*
 * Turns a CoreEntity row of string columns data1 to data19 into a requested type, and rewrites
 * query maps from field names to column names. A String or primitive target is parsed from data1.
 * Any other class is instantiated and each field carrying FieldIndex is filled from the column
 * with that number. The companion factory hands out this converter only when the input type is
 * CoreEntity and defers every other pairing to the base factory.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.api.Convertible
import com.heytap.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.Converter.ConverterFactory
import com.heytap.nearx.cloudconfig.api.Converter.QueryConverter
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.util.Logger
import java.lang.annotation.Annotation
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * Converts a [CoreEntity] into the requested type: primitives and strings are read from data1,
 * other classes are filled field by field through their [FieldIndex] annotations.
 */
class EntityConverter<T>(private val type: Type,
    private val annotations: Array<Annotation>, private val cloudConfig: CloudConfig) : Converter<CoreEntity, T>,
    Convertible {

  /**
   * Only String and the Java primitive classes match these checks, so boxed or generic targets
   * fall through to object mapping; an unparsable number yields null rather than an exception.
   */
  override fun convert(value: CoreEntity): T? {
    if (type == String::class.java) {
      return value.data1 as T
    } else if (type == Short::class.javaPrimitiveType) {
      return value.data1.toShortOrNull() as T
    } else if (type == Int::class.javaPrimitiveType) {
      return value.data1.toIntOrNull() as T
    } else if (type == Long::class.javaPrimitiveType) {
      return value.data1.toLongOrNull() as T
    } else if (type == Float::class.javaPrimitiveType) {
      return value.data1.toFloatOrNull() as T
    } else if (type == Double::class.javaPrimitiveType) {
      return value.data1.toDoubleOrNull() as T
    } else if (type == Boolean::class.javaPrimitiveType) {
      // toBoolean gives true only for "true", ignoring case; any other text, "1" included, gives
      // false.
      return value.data1.toBoolean() as T
    }
    return convertToObject(value)
  }

  /**
   * Same type table as convert, but for a single field: null marks an unsupported field type or an
   * unparsable value, and the caller then leaves the field untouched.
   */
  private fun parseValue(data: String, type: Type): Any? {
    if (type == String::class.java) {
      return data
    } else if (type == Short::class.javaPrimitiveType) {
      return data.toShortOrNull()
    } else if (type == Int::class.javaPrimitiveType) {
      return data.toIntOrNull()
    } else if (type == Long::class.javaPrimitiveType) {
      return data.toLongOrNull()
    } else if (type == Float::class.javaPrimitiveType) {
      return data.toFloatOrNull()
    } else if (type == Double::class.javaPrimitiveType) {
      return data.toDoubleOrNull()
    } else if (type == Boolean::class.javaPrimitiveType) {
      return data.toBoolean()
    }
    return null
  }

  private fun convertToObject(entity: CoreEntity): T? {
    try {
      // A Type that is not a Class, such as a parameterized type, throws here; the catch below
      // logs it and null is returned.
      val clazz = type as Class<T>
      // Needs an accessible no-argument constructor; fields not annotated keep whatever that
      // constructor set.
      val result = clazz.newInstance()
      if (result != null) {
        // declaredFields covers only this class, so annotated fields of superclasses are never
        // filled.
        val fields = clazz.declaredFields
        for (field in fields) {
          val fieldIndex = field.getAnnotation(FieldIndex::class.java)
          if (fieldIndex != null) {
            var data: Any? = null
            // Example: a field marked with index 3 and of type int, with data3 equal to "42", gets
            // 42; with data3 "abc", or an index outside 1 to 19, data stays null and the field
            // keeps its default.
            when (fieldIndex.index) {
              1 -> data = parseValue(entity.data1, field.type)
              2 -> data = parseValue(entity.data2, field.type)
              3 -> data = parseValue(entity.data3, field.type)
              4 -> data = parseValue(entity.data4, field.type)
              5 -> data = parseValue(entity.data5, field.type)
              6 -> data = parseValue(entity.data6, field.type)
              7 -> data = parseValue(entity.data7, field.type)
              8 -> data = parseValue(entity.data8, field.type)
              9 -> data = parseValue(entity.data9, field.type)
              10 -> data = parseValue(entity.data10, field.type)
              11 -> data = parseValue(entity.data11, field.type)
              12 -> data = parseValue(entity.data12, field.type)
              13 -> data = parseValue(entity.data13, field.type)
              14 -> data = parseValue(entity.data14, field.type)
              15 -> data = parseValue(entity.data15, field.type)
              16 -> data = parseValue(entity.data16, field.type)
              17 -> data = parseValue(entity.data17, field.type)
              18 -> data = parseValue(entity.data18, field.type)
              19 -> data = parseValue(entity.data19, field.type)
            }
            if (data != null) {
              field.isAccessible = true
              field.set(result, data)
            }
          }
        }
      }
      return result
    } catch (e: Exception) {
      Logger.error("EntityConverterImpl", e.message ?: "convertToObjError", e)
    }
    return null
  }

  /** Maps query keys named after annotated fields to their "dataN" column names. */
  override fun convertQuery(value: Map<String, String>): Map<String, String> {
    try {
      val clazz = type as Class<*>
      // Object is assignable from every reference class but from no primitive class, so String and
      // primitive targets skip the rewrite and get the original map back.
      if (Any::class.java.isAssignableFrom(clazz) && clazz != String::class.java) {
        val result = ConcurrentHashMap<String, String>()
        val fields = clazz.declaredFields
        // Example: query {"name":"x","other":"y"} with field name annotated index 2 becomes
        // {"data2":"x"}; keys matching no annotated field are dropped.
        fields.filterTo(ArrayList()) {
          value.containsKey(it.name)
        }.forEach {
          it.getAnnotation(FieldIndex::class.java)?.let { annotation ->
            result["data${annotation.index}"] = value[it.name].toString()
          }
        }
        return result
      }
    } catch (e: Exception) {
      Logger.error("EntityConverterImpl", e.message ?: "convertQueryError", e)
    }
    // Reached for String or primitive targets and after any failure, returning the query
    // unchanged.
    return value
  }

  companion object {

    val mapConverter: QueryConverter = object : QueryConverter() {}

    val factory: ConverterFactory = object : ConverterFactory() {

      // The converter built here has no annotations.
      override fun <In, Out> createConverter(cloudConfig: CloudConfig, inType: Type,
          outType: Type): Converter<In, Out>? {
        if (inType == CoreEntity::class.java) {
          return EntityConverter<Out>(outType, emptyArray(), cloudConfig) as Converter<In, Out>
        }
        return super.createConverter(cloudConfig, inType, outType)
      }

    }
  }
}
