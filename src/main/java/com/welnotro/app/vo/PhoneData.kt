/*
 * Stores area_code and uid as Int, mobile as String, and created_at as any non-null value.
 */
package com.welnotro.app.vo

data class PhoneData(
    val area_code: Int,
    val created_at: Any,
    val mobile: String,
    val uid: Int
)
