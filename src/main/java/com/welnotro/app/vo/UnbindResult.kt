/*
 * Pairs an UnBindData payload with a message string; both fields are non-null and read-only.
 */
package com.welnotro.app.vo

data class UnbindResult(
    val data: UnBindData,
    val msg: String
)
