/*
 * Maps a response carrying Charset, Version and a capitalised Variables object.
 */
package com.welnotro.app.vo

import com.google.gson.annotations.SerializedName

data class MyRecordVo(
        val Charset: String,
        @SerializedName("Variables") val variables: Variables,
        val Version: String
)
