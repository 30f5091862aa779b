/*
 * Holds one immutable record of member and session fields, and exID is declared Any, so callers
 * must check its runtime type before use.
 */
package com.welnotro.app.vo

data class DataX(
    val auth: String,
    val code: Int,
    val content: String,
    val cookiepre: String,
    val exID: Any,
    val groupid: Int,
    val id: Long,
    val member_avatar: String,
    val member_email: String,
    val member_uid: Int,
    val member_username: String,
    val phone: String,
    val saltkey: String,
    val uid: Int,
    val uploadhash: String
)
