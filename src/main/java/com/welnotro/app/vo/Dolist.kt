/*
 * Holds one immutable entry of eleven fields, all strings except clist, which is a list of ClistVo
 * items.
 */
package com.welnotro.app.vo

data class Dolist(
    val clist: List<ClistVo>,
    val dateline: String,
    val doid: String,
    val from: String,
    val ip: String,
    val message: String,
    val port: String,
    val replynum: String,
    val status: String,
    val uid: String,
    val username: String
)
