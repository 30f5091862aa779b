/*
 * Groups six read-only string properties into one value object with generated equality and copy.
 */
package com.welnotro.app.vo

data class Options(
    val polloptionid: String,
    val polloption: String,
    val tid: String,
    val voterids: String,
    val displayorder: String,
    val votes: String
)
