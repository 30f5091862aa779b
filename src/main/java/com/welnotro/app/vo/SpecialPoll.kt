/*
 * Bundles a poll's ten Polloptions entries with its vote flag, choice limit, voter count and
 * expiration.
 */
package com.welnotro.app.vo

data class SpecialPoll(
    val allowvote: String,
    val polloptions: Polloptions,
    val maxchoices: Int,
    val voterscount: Int,
    val expirations: Long
)
