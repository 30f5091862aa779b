package com.qtstorm.app.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welnotro.app.CdApp

private const val SP_NAME = "chase_dream"
private val gson = Gson()

private fun sp(): SharedPreferences = CdApp.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

/** Reads a String, Int, Long, Float or Boolean; the default also gives the type expected. */
@Suppress("UNCHECKED_CAST")
fun <T> getSpValue(key: String, default: T): T {
    val value = sp().all[key]
    return if (value != null && default != null && value.javaClass == (default as Any).javaClass) value as T else default
}

/** Stores primitives as they are and anything else (lists, objects) as JSON. Null removes the key. */
fun putSpValue(key: String, value: Any?) {
    val editor = sp().edit()
    when (value) {
        null -> editor.remove(key)
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is Boolean -> editor.putBoolean(key, value)
        else -> editor.putString(key, gson.toJson(value))
    }
    editor.apply()
}

/** A list stored by putSpValue, each element read as clazz; empty when the key is unset. */
fun <T> getSpListValue(key: String, clazz: Class<T>): ArrayList<T> {
    val list = ArrayList<T>()
    val json = sp().all[key] as? String ?: return list
    try {
        JsonParser.parseString(json).asJsonArray.forEach { list.add(gson.fromJson(it, clazz)) }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return list
}

fun editSp(block: (SharedPreferences.Editor) -> Unit) {
    val editor = sp().edit()
    block(editor)
    editor.apply()
}
