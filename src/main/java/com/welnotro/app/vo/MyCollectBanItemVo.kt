/*
 * Holds one item's fields; dateline is typed Long, while every other field, including id and uid,
 * is a String.
 */
package com.welnotro.app.vo

data class MyCollectBanItemVo(
    val dateline: Long,
    val description: String,
    val favid: String,
    val fid: String,
    val icon: String,
    val id: String,
    val idtype: String,
    val posts: String,
    val spaceuid: String,
    val threads: String,
    val title: String,
    val uid: String,
    val url: String,
)
