/*
 * Holds one error body; every field is non-null, and jse_info nests the memberless JseInfo class.
 */
package com.welnotro.app.vo

data class Errors(
    val code: Int,
    val expose: Boolean,
    val jse_info: JseInfo,
    val jse_shortmsg: String,
    val message: String,
    val name: String,
    val status: Int,
    val statusCode: Int
)
