package com.welnotro.app.vo

/**
 * Charset and Version are plain non-null Strings; comparing versions needs parsing.
 */
data class MyRecordVo(
        val Charset: String,
        val Variables: Variables,
        val Version: String
)
