/*
 * Holds one collected entry; with no SerializedName annotations, each property name must match its
 * key exactly.
 */
package com.welnotro.app.vo

/**
 * Only dateline is numeric; counts such as replies and views stay strings.
 */
data class MyCollectItemVo(
    val author: String,
    val authorid: String,
    val dateline: Long,
    val description: String,
    val digest: String,
    val favid: String,
    val fid: String,
    val icon: String,
    val id: String,
    val idtype: String,
    val replies: String,
    val spaceuid: String,
    val tid: String,
    val title: String,
    val uid: String,
    val url: String,
    val views: String
)
