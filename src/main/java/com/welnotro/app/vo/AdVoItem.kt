/*
 * Holds one ad entry; as a data class, equality and hashing compare all nine fields.
 */
package com.welnotro.app.vo

data class AdVoItem(
        val advid: Int,
        val code: String,
        val displayorder: Int,
        val endtime: Int,
        val parameters: Parameters,
        val starttime: Int,
        val targets: String,
        val title: String,
        val type: String
)
