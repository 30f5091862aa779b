/*
 * Wraps a single attachment id; data class equality compares only that id.
 */
package com.welnotro.app.vo

data class Attachment(
    val aid: Int
)
