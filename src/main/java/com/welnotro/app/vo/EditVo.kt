package com.welnotro.app.vo

/**
 * Outer wrapper: the post data sits one level down, under Variables.
 */
data class EditVo(
    val Variables: EditPostinfoVo
)
