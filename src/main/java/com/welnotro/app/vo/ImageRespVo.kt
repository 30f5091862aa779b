package com.welnotro.app.vo

/**
 * Property names keep their capitalised form; both values are required and non-null.
 */
data class ImageRespVo(val Message: Message, val Variables: VariablesImageVo)
