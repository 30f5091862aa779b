/*
 * Holds four read-only string values, with equality, hashing and copy generated from them.
 */
package com.welnotro.app.vo

data class Notice(
    val newmypost: String,
    val newpm: String,
    val newprompt: String,
    val newpush: String
)
