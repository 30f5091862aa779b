/*
 * Holds one record of twenty-seven text fields as an immutable value, with no logic beyond what a
 * Kotlin data class generates.
 */
package com.welnotro.app.vo

/**
 * Every property is a non-null String, so values such as dateline or position compare as text and
 * must be parsed before any numeric use; generated equals, hashCode and copy cover all fields.
 */
data class postInfo(
    val pid: String,
    val fid: String,
    val tid: String,
    val first: String,
    val author: String,
    val authorid: String,
    val subject: String,
    val dateline: String,
    val message: String,
    val username: String,
    val useip: String,
    val port: String,
    val invisible: String,
    val anonymous: String,
    val usesig: String,
    val htmlon: String,
    val bbcodeoff: String,
    val smileyoff: String,
    val parseurloff: String,
    val attachment: String,
    val rate: String,
    val ratetimes: String,
    val status: String,
    val tags: String,
    val comment: String,
    val replycredit: String,
    val position: String
)
