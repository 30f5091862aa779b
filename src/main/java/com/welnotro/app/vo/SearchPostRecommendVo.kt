/*
 * Carries a code and message as strings beside a list of Datalist entries.
 */
package com.welnotro.app.vo

data class SearchPostRecommendVo(
    val code: String,
    val message: String,
    val data: List<Datalist>
)
