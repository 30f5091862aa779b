/*
 * Pairs a DataX value with a success flag.
 */
package com.welnotro.app.vo

data class Data(
    val data: DataX,
    val success: Boolean
)
