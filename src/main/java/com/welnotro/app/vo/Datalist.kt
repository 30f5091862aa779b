/*
 * Pairs an order string with a content string in one immutable record.
 */
package com.welnotro.app.vo

data class Datalist(
    val order: String,
    val content: String
)
