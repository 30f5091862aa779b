/*
 * Holds one thread entry with every field as a String; only message and isRecommend can be
 * reassigned after construction.
 */
package com.welnotro.app.vo

data class Threadlist(
    val author: String,
    val authorid: String,
    val fid: String,
    val forumname: String,
    val subject: String,
    val dateline: String,
    val tid: String,
    var message: String,
    val views: String,
    var isRecommend: String,
    val replies: String
)
