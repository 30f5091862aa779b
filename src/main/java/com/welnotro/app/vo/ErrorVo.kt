/*
 * Groups a numeric code, an Errors value and a msg string in one immutable record.
 */
package com.welnotro.app.vo

data class ErrorVo(
    val code: Int,
    val errors: Errors,
    val msg: String
)
