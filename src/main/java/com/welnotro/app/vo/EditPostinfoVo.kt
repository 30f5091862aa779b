/*
 * Wraps a single postInfo value as the postinfo field of this record.
 */
package com.welnotro.app.vo

data class EditPostinfoVo(
    val postinfo: postInfo
)
