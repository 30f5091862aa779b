/*
 * Bundles three strings and a nested Extra object into one read-only value holder.
 */
package com.welnotro.app.vo

data class Parameters(
    val displayorder: String,
    val extra: Extra,
    val html: String,
    val style: String
)
