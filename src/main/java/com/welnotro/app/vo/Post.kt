/*
 * Holds one post as an immutable value whose twenty-six fields are all non-null strings, so
 * numeric-looking or flag-like values stay as unparsed text.
 */
package com.welnotro.app.vo

/**
 * Callers must convert id, dateline or flag strings themselves before comparing or calculating
 * with them.
 */
data class Post(
    val anonymous: String,
    val attachment: String,
    val author: String,
    val authorid: String,
    val bbcodeoff: String,
    val comment: String,
    val dateline: String,
    val fid: String,
    val first: String,
    val htmlon: String,
    val invisible: String,
    val message: String,
    val parseurloff: String,
    val pid: String,
    val port: String,
    val position: String,
    val rate: String,
    val ratetimes: String,
    val replycredit: String,
    val smileyoff: String,
    val status: String,
    val subject: String,
    val tags: String,
    val tid: String,
    val useip: String,
    val usesig: String
)
