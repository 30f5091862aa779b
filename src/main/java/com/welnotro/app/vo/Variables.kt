/*
 * Bundles member and session strings with a Dolist list and a Notice; ismoderator is typed Any, so
 * callers must check its runtime type.
 */
package com.welnotro.app.vo

data class Variables(
    val auth: String,
    val cookiepre: String,
    val dolist: List<Dolist>,
    val formhash: String,
    val groupid: String,
    val ismoderator: Any,
    val member_avatar: String,
    val member_email: String,
    val member_uid: String,
    val member_username: String,
    val notice: Notice,
    val readaccess: String,
    val saltkey: String
)
