/*
 * Holds exactly one Attachment, exposed read-only through the attachment field.
 */
package com.welnotro.app.vo

data class VariablesImageVo(
    val attachment: Attachment
)
