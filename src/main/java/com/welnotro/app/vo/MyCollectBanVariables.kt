/*
 * Holds the count, kept as a string, with its list of collected items.
 */
package com.welnotro.app.vo

data class MyCollectBanVariables(
    val count: String,
    val list: List<MyCollectBanItemVo>
)
